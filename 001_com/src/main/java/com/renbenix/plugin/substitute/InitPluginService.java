/*
 * Starts the plugin when the service is created. It initializes the QMCoreApi core and registers
 * its message and video listeners, then registers numbered notification processors with the host
 * network interface. It copies remote timer settings into the host's global map and builds two
 * main-thread handlers. The first handler is published to the host as its global message handler.
 * It resets login state on account errors, drives the main activity's status strip and shows
 * short-lived text. The second handler hides that text five seconds later unless newer text has
 * replaced it. Behaviour branches on PluginCommon.start_mode, and state is shared through
 * global-map keys such as "main_activity", "contactview", "main_that" and "screenReceiver", and
 * through the static lastState.
 */
package com.renbenix.plugin.substitute;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.renbenix.plugin.substitute.activity.MainActivity;
import com.renbenix.plugin.substitute.activity.MainActivity2;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.connect.ble.BleConnectManager;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.message.CallEventListener;
import com.renbenix.plugin.substitute.message.IncomingMessageListener;
import com.renbenix.plugin.substitute.notification.AgencyCallProcessor;
import com.renbenix.plugin.substitute.notification.BindFailHandler;
import com.renbenix.plugin.substitute.notification.BindRequestHandler;
import com.renbenix.plugin.substitute.notification.CallResultHandler;
import com.renbenix.plugin.substitute.notification.CallViewToggleHandler;
import com.renbenix.plugin.substitute.notification.EcpNotificationProcessor;
import com.renbenix.plugin.substitute.notification.EmptyNotificationProcessor;
import com.renbenix.plugin.substitute.notification.FriendListRefreshHandler;
import com.renbenix.plugin.substitute.notification.FriendRelationProcessor;
import com.renbenix.plugin.substitute.notification.MsgReplyHandler;
import com.renbenix.plugin.substitute.notification.NewFriendRequestHandler;
import com.renbenix.plugin.substitute.notification.Notify1021Processor;
import com.renbenix.plugin.substitute.notification.Notify1022Processor;
import com.renbenix.plugin.substitute.notification.Notify1023Processor;
import com.renbenix.plugin.substitute.notification.Notify1025Processor;
import com.renbenix.plugin.substitute.notification.Notify1026Processor;
import com.renbenix.plugin.substitute.notification.Notify1027Processor;
import com.renbenix.plugin.substitute.notification.Notify1028Processor;
import com.renbenix.plugin.substitute.notification.Notify1029Processor;
import com.renbenix.plugin.substitute.notification.Notify1030Processor;
import com.renbenix.plugin.substitute.notification.Notify1035Processor;
import com.renbenix.plugin.substitute.notification.Notify1036Processor;
import com.renbenix.plugin.substitute.notification.Notify2Processor;
import com.renbenix.plugin.substitute.notification.RefuseFriendProcessor;
import com.renbenix.plugin.substitute.notification.SettingRequestProcessor;
import com.renbenix.plugin.substitute.notification.SharePhotoProcessor;
import com.renbenix.plugin.substitute.notification.UserOptionChangeHandler;
import com.renbenix.plugin.substitute.notification.UserStatusChangedHandler;
import com.renbenix.plugin.substitute.notification.VideoCtrlProcessor;
import com.renbenix.plugin.substitute.receiver.ScreenStateReceiver;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragment.CallFragment;
import com.renbenix.plugin.substitute.fragment2.ContactFragment;
import com.renbenix.plugin.substitute.fragment2.LoginFragment;
import com.renbenix.plugin.substitute.fragment3.SubContactFragment;
import com.renbenix.plugin.substitute.battery.BatteryReceiver;
import com.renbenix.plugin.substitute.battery.NetworkStateRegistrar;
import com.renbenix.plugin.substitute.bluetooth.connection.BluetoothMsgHandler;
import com.renbenix.plugin.substitute.bluetooth.connection.TimerHandler;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.util.PreferenceUtil;
import com.ryg.dynamicload.DLBasePluginService;
import com.obtenix.qmsdk.QMCoreApi;
import com.obtenix.qmsdk.notification.impl.BindRspSeccussNotificationProc;
import com.obtenix.qmsdk.notification.impl.CallBusyNotificationProc;
import com.obtenix.qmsdk.notification.impl.FriendGETOKNotificationProc;
import com.obtenix.qmsdk.notification.impl.NewMessageNotificationProc;
import com.obtenix.qmsdk.notification.impl.StuckHeartBeat;
import com.obtenix.qmsdk.notification.impl.WebRTCIINotificationImpl;
import com.obtenix.qmsdk.notification.impl.WebRtcDataNotificationProc;
import com.yyzzt.R;

/**
 * Plugin service whose onCreate does all the setup; the handlers it builds are kept in fields so
 * later messages can reach them.
 */
public class InitPluginService extends DLBasePluginService
{
    static {
        // Runs once when the class is loaded, before any instance exists, so this line is logged
        // even if onCreate later fails.
        Log.d("sub","InitPluginService!");
    }

    public static int counter = 0;

    /**
     * Sentinel meaning that no network state has been reported yet; lastState starts here so the
     * first network-error report does not show the network warning.
     */
    static public int noState = -1;
    /**
     * Static, so it is shared by both activity branches of case 4 and survives a new service
     * instance in the same process; case 4 sets it to 0 on network ok and to 1 on network error.
     */
    static public int lastState = noState;
    /**
     * Sequence number for short-lived messages: each shown message increments it and schedules a
     * hide tagged with the new value, so hideHandler can tell stale requests from the latest one.
     */
    int msgCounter = 0;
    /**
     * Assigned in initMessageHandlers after messageHandler is built; case 5 of messageHandler
     * posts to it, so it must be set before any case-5 message is handled.
     */
    Handler hideHandler = null;
    @Override
    public void onCreate()
    {
        super.onCreate();
        // An exception stops the remaining steps in this block but not the service: the catch only
        // logs it, and the hardware-acceleration default after the catch still runs.
        try
        {
            Log.d("sub","InitPluginService onCreate!");
            HostInterfaceManager.getHostApplicationItf().addlog("InitPluginService start!");

            // Concatenating with "" turns a missing map entry into the text "null" instead of
            // throwing, so this log line is always written.
            String plugin_verion = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("plugin_verion")+"";
            HostInterfaceManager.getHostApplicationItf().addlog("plugin_verion:"+plugin_verion);
            // The core is initialized with the host Application and a directory name from
            // CommonUtils, before the listeners are registered on it.
            QMCoreApi.initXJBCore(HostInterfaceManager.getHostApplicationItf().getApplication(), CommonUtils.getAppParentFileName());
            QMCoreApi.registMessageListener(new IncomingMessageListener());
            QMCoreApi.registVideoListener(new CallEventListener());

            // Obtains the fragment switcher without an activity and calls removeAll on its shared
            // instance, before any handler below can switch fragments.
            FragmentSwitcher.getController((Activity)null);
            FragmentSwitcher.getInstance().removeAll();
            // Setup order is notification processors, then remote timers, then handlers;
            // messageHandler is handed to the host only as the last step of initMessageHandlers.
            registerNetProcessors();
            loadRemoteTimers();
            initMessageHandlers();
            Log.d("sub","PluginCommon.start_mode="+PluginCommon.start_mode);
            // Exact string match; every other mode, including master, phone and sub, goes to
            // startNormalMode, which does nothing.
            if(PluginCommon.start_mode.equals("obtenix.device"))
            {
                startDeviceServices();
            }
            else
            {
                startNormalMode();
            }
            HostInterfaceManager.getHostApplicationItf().deleteIconFromStatusbar();
            HostInterfaceManager.getHostApplicationItf().addIconToStatusbar();
            // The "searchBlue" flag is set only as the last step of a start that did not throw; an
            // exception above leaves it unset.
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("searchBlue","1");
        }
        catch (Exception ex)
        {
            // Failures are reported three ways: to the Android log with the exception, to the host
            // log with its message, and then to the host log once per stack frame below.
            Log.d("sub","onCreate error:",ex);
            HostInterfaceManager.getHostApplicationItf().addlog("InitPluginService start failed\uff1a"+ex.getMessage());
            ex.printStackTrace();
            StackTraceElement[] stackTraceElements = ex.getStackTrace();

            // Each frame is a separate addlog call, so a deep trace produces one host log entry
            // per frame.
            for (StackTraceElement ele : stackTraceElements) {
                HostInterfaceManager.getHostApplicationItf().addlog(ele.toString());
            }
        }

        // Runs outside the try, so it happens even when setup failed; only modes other than sub
        // and device get this preference defaulted.
        if(!PluginCommon.start_mode.equals("substitute.sub") &&
                !PluginCommon.start_mode.equals("obtenix.device"))
        {
            // "-1" comes back only when the key was never stored, so "0" is written on the first
            // run alone; any stored value, including "1", is kept.
            String v = PreferenceUtil.getInstance().getString("HARDWARE_ACCELERATION","-1");
            if(v.equals("-1"))
            {
                PreferenceUtil.getInstance().setString("HARDWARE_ACCELERATION","0");
            }
        }
    }

    /**
     * Does nothing; the non-device modes get only the shared setup in onCreate.
     */
    private void startNormalMode()
    {
    }

    /**
     * Runs only in obtenix.device mode.
     */
    private void startDeviceServices() {


        //start timertask
        HostInterfaceManager.getHostApplicationItf().startTimerThread(15l, TimerHandler.getTimerHandler());
        //setup bluetooth
        BleConnectManager.getInstance().setMsgHandler2(BluetoothMsgHandler.bind(null));

        // Battery and network registration are delegated to their own classes, each given the
        // Application.
        BatteryReceiver.register(that.getApplication());

        NetworkStateRegistrar.register(that.getApplication());

        // The receiver object is kept in the host's global map, and a non-null entry means one is
        // already registered, so running onCreate again does not register a second screen
        // receiver.
        if(HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("screenReceiver") == null) {
            // Only the screen-off and screen-on broadcasts are delivered to ScreenStateReceiver.
            IntentFilter screenFilter = new IntentFilter();
            screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
            screenFilter.addAction(Intent.ACTION_SCREEN_ON);
            ScreenStateReceiver screenReceiver = new ScreenStateReceiver();
            that.registerReceiver(screenReceiver, screenFilter);
            // Stored after registering so that the guard above finds it next time; without this
            // entry every start would register another receiver.
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("screenReceiver", screenReceiver);
        }
    }

    /**
     * Copies the remote timer list into the global map under "remotetimerlst"; when there is no
     * remote setting the key is left as it was, not cleared.
     */
    private void loadRemoteTimers()
    {
        if(HostInterfaceManager.getHostApplicationItf().getRemoteSetting()!=null)
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("remotetimerlst",
                    HostInterfaceManager.getHostApplicationItf().getRemoteSetting().getTimerlst());
    }

    /**
     * Builds the two handlers on the host Application's main looper, so their view changes run on
     * the UI thread whichever thread posts the messages.
     */
    private void initMessageHandlers()
    {
        messageHandler = new Handler(HostInterfaceManager.getHostApplicationItf().getApplication().getMainLooper(),
                new Handler.Callback()
                {

                    @Override
                    public boolean handleMessage(Message message)
                    {
                        // Dispatch on message.what: 1 is the kicked-off case, 2 user-not-exist, 3
                        // invalid password (going by their log text), 4 a status-strip action with
                        // an Integer in obj, and 5 a text to show with a String in obj; any other
                        // value is ignored.
                        switch(message.what)
                        {
                            case 1:
                            {
                                HostInterfaceManager.getHostApplicationItf().addlog("be kicked off!");
                                // Master and phone modes return to the login screen; every other
                                // mode either logs in again or wipes the stored account and
                                // restarts the host, depending on the BLE state.
                                if(PluginCommon.start_mode.equals("substitute.master") ||
                                        PluginCommon.start_mode.equals("obtenix.phone"))
                                {
                                    Log.e("sub", "main_that=" + HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("main_that"));
                                    // The reset happens only when "main_that" is in the global
                                    // map; without it these modes do nothing beyond the log lines.
                                    if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("main_that") != null)
                                    {
                                        // Calls are ended with byeAll only when the call fragment
                                        // is the current one; currentTag is checked for null first
                                        // because no fragment may be showing.
                                        if (FragmentSwitcher.getInstance().currentTag!= null && FragmentSwitcher.getInstance().currentTag.equals(CallFragment.class.getName()))
                                        {
                                            QMCoreApi.byeAll();
                                        }
                                        // After that the fragments are removed and "contactview"
                                        // is dropped from the map, so later lookups in cases 1 and
                                        // 2 get null; then login is shown and the connection
                                        // closed.
                                        FragmentSwitcher.getInstance().removeAll();
                                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("contactview");
                                        FragmentSwitcher.getInstance().chgFragment(LoginFragment.class.getName());
                                        HostInterfaceManager.getHostNetItf().closeConnetion();
                                    }
                                }
                                else
                                {
                                    // Only BLE state 3 leads to a fresh login through the cached
                                    // contact view; if none is cached, nothing else happens in
                                    // that state.
                                    if(BleConnectManager.getInstance().getBleState() == 3)
                                    {
                                        SubContactFragment contactview = (SubContactFragment)HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview");
                                        if(contactview!=null) {
                                            contactview.login();
                                        }
                                    }
                                    else
                                    {
                                        // In any other BLE state, identity, password, device
                                        // serial, saved user, friend list and selected friend are
                                        // all cleared before the host restart, so the restart
                                        // begins with no saved account.
                                        PreferenceUtil.getInstance().setIdentify("");
                                        PreferenceUtil.getInstance().setPassword("");
                                        PreferenceUtil.getInstance().setDevSN("");
                                        PreferenceUtil.getInstance().saveUserMe(null);
                                        PreferenceUtil.getInstance().setFriendlst("");
                                        PreferenceUtil.getInstance().saveSelFriend(null);
                                        HostInterfaceManager.getHostApplicationItf().restart(true);
                                    }
                                }

                            }
                            break;

                            case 2:
                            {
                                HostInterfaceManager.getHostApplicationItf().addlog("user not exist?");
                                // The current user is cleared in every mode before the
                                // mode-specific handling below.
                                HostInterfaceManager.getHostApplicationItf().set_me(null);
                                // Master and phone modes show a toast, wipe the same stored
                                // account data as case 1 and close the connection; other modes
                                // keep identity, password and serial.
                                if(PluginCommon.start_mode.equals("substitute.master") ||
                                        PluginCommon.start_mode.equals("obtenix.phone"))
                                {
                                    HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.user_not_exist));

                                    PreferenceUtil.getInstance().setIdentify("");
                                    PreferenceUtil.getInstance().setPassword("");
                                    PreferenceUtil.getInstance().setDevSN("");
                                    PreferenceUtil.getInstance().saveUserMe(null);
                                    PreferenceUtil.getInstance().setFriendlst("");
                                    PreferenceUtil.getInstance().saveSelFriend(null);
                                    HostInterfaceManager.getHostNetItf().closeConnetion();
                                }
                                else
                                {
                                    // Only the saved user is dropped here; registerDevice is then
                                    // called on the cached contact view, and if none is cached
                                    // nothing more happens.
                                    PreferenceUtil.getInstance().saveUserMe(null);
                                    SubContactFragment contactview = (SubContactFragment)HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview");
                                    if(contactview!=null) {
                                        contactview.registerDevice();
                                    }
                                }
                            }
                            break;

                            case 3:
                                // In both branches the stored credentials are left untouched; only
                                // master and phone modes close the connection, while other modes
                                // just show a different toast.
                                HostInterfaceManager.getHostApplicationItf().addlog("invalid password?");
                                if(PluginCommon.start_mode.equals("substitute.master") ||
                                        PluginCommon.start_mode.equals("obtenix.phone"))
                                {
                                    HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.account_or_password_error));
                                    HostInterfaceManager.getHostNetItf().closeConnetion();
                                }
                                else
                                {
                                    HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.check_machine_true));
                                }

                                break;

                            case 4:
                            {
                                // obj must hold an Integer action code, from -1 to 6 below; any
                                // other code changes no indicator but still runs the collapse
                                // check.
                                int action = (Integer)message.obj;
                                // The action applies only when "main_activity" is a MainActivity
                                // or a MainActivity2; any other activity, or none, is ignored.
                                if(HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("main_activity")!=null)
                                {
                                    Activity main_activity = (Activity) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("main_activity");
                                    // The strip is made visible first, then the action toggles one
                                    // indicator, then the check below hides the strip again if all
                                    // four of its texts are gone. For example, action 3 while the
                                    // network, low-battery and message texts are already gone
                                    // hides the battery text and then the whole layout.
                                    if(main_activity instanceof MainActivity) {
                                        ((MainActivity)main_activity).messageLayout.setVisibility(View.VISIBLE);
                                        Log.w("sub","G_ACTION_MSG:" + action);
                                        switch (action)
                                        {
                                            // Hides the layout directly; the collapse check
                                            // afterwards leaves it hidden.
                                            case -1: // hide
                                                ((MainActivity) main_activity).messageLayout.setVisibility(View.GONE);
                                                break;
                                            case 0: // network ok
                                                ((MainActivity) main_activity).networkText.setVisibility(View.GONE);
                                                // When the contact fragment is the current one,
                                                // onShow is called on it, for both network ok and
                                                // network error.
                                                if(FragmentSwitcher.getInstance().currentTag!= null &&
                                                        FragmentSwitcher.getInstance().currentTag.equals(ContactFragment.class.getName())) {
                                                    BaseFragment fragment = (BaseFragment)FragmentSwitcher.getInstance().getFragmentByTag(ContactFragment.class.getName());
                                                    if(fragment!=null)
                                                    {
                                                        fragment.onShow();
                                                    }
                                                }
                                                lastState = 0;
                                                break;
                                            case 1: // network error
                                                // The warning is shown only if some network state
                                                // was reported earlier. For example, at start
                                                // lastState is -1, so a first error report leaves
                                                // networkText hidden but sets lastState to 1, and
                                                // the next error report shows it.
                                                if(lastState!=noState) {
                                                    ((MainActivity) main_activity).networkText.setVisibility(View.VISIBLE);
                                                }
                                                if(FragmentSwitcher.getInstance().currentTag!= null &&
                                                        FragmentSwitcher.getInstance().currentTag.equals(ContactFragment.class.getName())) {
                                                    BaseFragment fragment = (BaseFragment)FragmentSwitcher.getInstance().getFragmentByTag(ContactFragment.class.getName());
                                                    if(fragment!=null)
                                                    {
                                                        fragment.onShow();
                                                    }
                                                }
                                                lastState = 1;
                                                break;
                                            case 2: // battery charging
                                                ((MainActivity) main_activity).batteryText.setVisibility(View.VISIBLE);
                                                break;

                                            case 3: // battery not charging
                                                ((MainActivity) main_activity).batteryText.setVisibility(View.GONE);
                                                break;

                                            case 4: // battery low
                                                ((MainActivity) main_activity).lowBatteryText.setVisibility(View.VISIBLE);
                                                break;
                                            case 5: // battery normal
                                                ((MainActivity) main_activity).lowBatteryText.setVisibility(View.GONE);
                                                break;
                                            // Only makes the layout visible again; if all four
                                            // texts are gone, the collapse check right after hides
                                            // it once more.
                                            case 6: // new message
                                                ((MainActivity) main_activity).messageLayout.setVisibility(View.VISIBLE);
                                                break;
                                        }
                                        // This check uses showMsgText, the view case 5 fills for
                                        // MainActivity; the MainActivity2 branch uses messageText
                                        // instead.
                                        if(((MainActivity) main_activity).batteryText.getVisibility()==View.GONE &&
                                                ((MainActivity) main_activity).lowBatteryText.getVisibility()==View.GONE &&
                                                ((MainActivity) main_activity).networkText.getVisibility()==View.GONE &&
                                                ((MainActivity) main_activity).showMsgText.getVisibility()==View.GONE){
                                            ((MainActivity) main_activity).messageLayout.setVisibility(View.GONE);
                                        }
                                    }
                                    else if(main_activity instanceof MainActivity2)
                                    {
                                        ((MainActivity2) main_activity).messageLayout.setVisibility(View.VISIBLE);
                                        // Same action codes and steps as the MainActivity branch,
                                        // applied to MainActivity2's own fields.
                                        Log.w("sub","G_ACTION_MSG:" + action);
                                        switch (action)
                                        {
                                            case -1: // hide
                                                ((MainActivity2) main_activity).messageLayout.setVisibility(View.GONE);
                                                break;
                                            case 0: // network ok
                                                ((MainActivity2) main_activity).networkText.setVisibility(View.GONE);
                                                if(FragmentSwitcher.getInstance().currentTag!= null &&
                                                        FragmentSwitcher.getInstance().currentTag.equals(ContactFragment.class.getName())) {
                                                    BaseFragment fragment = (BaseFragment)FragmentSwitcher.getInstance().getFragmentByTag(ContactFragment.class.getName());
                                                    if(fragment!=null)
                                                    {
                                                        fragment.onShow();
                                                    }
                                                }
                                                lastState = 0;
                                                break;
                                            case 1: // network error
                                                if(lastState!=noState) {
                                                    ((MainActivity2) main_activity).networkText.setVisibility(View.VISIBLE);
                                                }
                                                if(FragmentSwitcher.getInstance().currentTag!= null &&
                                                        FragmentSwitcher.getInstance().currentTag.equals(ContactFragment.class.getName())) {
                                                    BaseFragment fragment = (BaseFragment)FragmentSwitcher.getInstance().getFragmentByTag(ContactFragment.class.getName());
                                                    if(fragment!=null)
                                                    {
                                                        fragment.onShow();
                                                    }
                                                }
                                                lastState = 1;
                                                break;
                                            case 2: // battery charging
                                                ((MainActivity2) main_activity).batteryText.setVisibility(View.VISIBLE);
                                                break;

                                            case 3: // battery not charging
                                                ((MainActivity2) main_activity).batteryText.setVisibility(View.GONE);
                                                break;

                                            case 4: // battery low
                                                ((MainActivity2) main_activity).lowBatteryText.setVisibility(View.VISIBLE);
                                                break;
                                            case 5: // battery normal
                                                ((MainActivity2) main_activity).lowBatteryText.setVisibility(View.GONE);
                                                break;
                                            case 6: // new message
                                                ((MainActivity2) main_activity).messageLayout.setVisibility(View.VISIBLE);
                                                break;
                                        }
                                        // For MainActivity2 the fourth text checked is
                                        // messageText, the view that case 5 fills for this
                                        // activity type.
                                        if(((MainActivity2) main_activity).batteryText.getVisibility()==View.GONE &&
                                                ((MainActivity2) main_activity).lowBatteryText.getVisibility()==View.GONE &&
                                                ((MainActivity2) main_activity).networkText.getVisibility()==View.GONE &&
                                                ((MainActivity2) main_activity).messageText.getVisibility()==View.GONE){
                                            ((MainActivity2) main_activity).messageLayout.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }
                            break;

                            case 5:
                            {
                                // obj must hold the String to show.
                                String show_msg = (String)message.obj;
                                if(HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("main_activity")!=null)
                                {
                                    Activity main_activity = (Activity) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("main_activity");
                                    if(main_activity instanceof MainActivity)
                                    {
                                        // A message equal to the current network text is dropped;
                                        // this break leaves the whole switch, so msgCounter is not
                                        // incremented and no hide is scheduled.
                                        if(show_msg.equals(((MainActivity)main_activity).networkText.getText().toString()))
                                            break;

                                        Log.w("sub","G_SHOWMSG_MSG:" + show_msg+":"+((MainActivity)main_activity).networkText.getText().toString());
                                        // While the network warning is visible, the service-busy
                                        // text is also dropped without scheduling a hide.
                                        if(((MainActivity) main_activity).networkText.getVisibility() == View.VISIBLE &&
                                                show_msg.equals(StringResolver.getString(R.string.service_busy_try_again_later)))
                                            break;
                                        // An ignoreCode of "1" is used up by the next message that
                                        // is not whole_service_busy: the flag is cleared and the
                                        // text is written but not made visible. A
                                        // whole_service_busy message still shows and leaves the
                                        // flag set.
                                        if(PreferenceUtil.getInstance().getString("ignoreCode","").equals("1") &&
                                                !show_msg.equals(StringResolver.getString(R.string.whole_service_busy)))
                                        {
                                            PreferenceUtil.getInstance().setString("ignoreCode","");
                                        }
                                        else
                                        {
                                            ((MainActivity) main_activity).showMsgText.setVisibility(View.VISIBLE);
                                        }
                                        ((MainActivity) main_activity).showMsgText.setText(show_msg);
                                        // Sub and device modes use text size 30; all other modes
                                        // use 20.
                                        if(PluginCommon.start_mode.equals("substitute.sub") ||
                                                PluginCommon.start_mode.equals("obtenix.device"))
                                            ((MainActivity) main_activity).showMsgText.setTextSize(30);
                                        else
                                            ((MainActivity) main_activity).showMsgText.setTextSize(20);
                                    }
                                    else if(main_activity instanceof MainActivity2)
                                    {
                                        if(show_msg.equals(((MainActivity2)main_activity).networkText.getText().toString()))
                                            break;

                                        Log.w("sub","G_SHOWMSG_MSG:" + show_msg+":"+((MainActivity2)main_activity).networkText.getText().toString());
                                        if(((MainActivity2) main_activity).networkText.getVisibility() == View.VISIBLE &&
                                                show_msg.equals(StringResolver.getString(R.string.service_busy_try_again_later)))
                                            break;
                                        // Unlike the MainActivity branch, here ignoreCode "1"
                                        // suppresses any message, whole_service_busy included, and
                                        // clears the flag.
                                        if(PreferenceUtil.getInstance().getString("ignoreCode","").equals("1"))
                                        {
                                            PreferenceUtil.getInstance().setString("ignoreCode","");
                                        }
                                        else
                                        {
                                            ((MainActivity2) main_activity).messageText.setVisibility(View.VISIBLE);
                                        }
                                        ((MainActivity2) main_activity).messageText.setText(show_msg);
                                        if(PluginCommon.start_mode.equals("substitute.sub") ||
                                                PluginCommon.start_mode.equals("obtenix.device"))
                                            ((MainActivity2) main_activity).messageText.setTextSize(30);
                                        else
                                            ((MainActivity2) main_activity).messageText.setTextSize(20);
                                    }
                                    // Runs whenever "main_activity" is set, even if it is neither
                                    // activity type. Example: text A at 0 s makes msgCounter 1
                                    // with a hide at 5 s; text B at 3 s makes it 2 with a hide at
                                    // 8 s. At 5 s the hide with what 1 does not match 2 and is
                                    // ignored, and at 8 s B is hidden.
                                    msgCounter = msgCounter + 1;
                                    hideHandler.sendEmptyMessageDelayed(msgCounter,5000);
                                }
                            }
                            break;

                            default:break;
                        }
                        // Returning false lets the Handler's own handleMessage run too; a plain
                        // Handler does nothing there.
                        return false;
                    }
                }
        );
        // Both handlers run on the main looper, so the increment in messageHandler and the
        // comparison here happen on one thread, one message at a time.
        hideHandler = new Handler(HostInterfaceManager.getHostApplicationItf().getApplication().getMainLooper(),
                new Handler.Callback()
                {

                    @Override
                    public boolean handleMessage(Message message)
                    {
                        // only the most recently scheduled hide request takes effect
                        if(message.what == msgCounter)
                        {
                            // The hide clears only the short-lived text; the strip is collapsed
                            // only if the battery, low-battery and network texts are gone as well,
                            // so visible indicators keep it shown.
                            if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("main_activity") != null) {
                                Activity main_activity = (Activity) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("main_activity");
                                if(main_activity instanceof MainActivity)
                                {
                                    ((MainActivity) main_activity).showMsgText.setVisibility(View.GONE);
                                    if(((MainActivity) main_activity).batteryText.getVisibility()==View.GONE &&
                                            ((MainActivity) main_activity).lowBatteryText.getVisibility()==View.GONE &&
                                            ((MainActivity) main_activity).networkText.getVisibility()==View.GONE &&
                                            ((MainActivity) main_activity).showMsgText.getVisibility()==View.GONE){
                                        ((MainActivity) main_activity).messageLayout.setVisibility(View.GONE);
                                    }
                                }
                                else if(main_activity instanceof MainActivity2)
                                {
                                    ((MainActivity2) main_activity).messageText.setVisibility(View.GONE);
                                    if(((MainActivity2) main_activity).batteryText.getVisibility()==View.GONE &&
                                            ((MainActivity2) main_activity).lowBatteryText.getVisibility()==View.GONE &&
                                            ((MainActivity2) main_activity).networkText.getVisibility()==View.GONE &&
                                            ((MainActivity2) main_activity).messageText.getVisibility()==View.GONE){
                                        ((MainActivity2) main_activity).messageLayout.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                        return false;
                    }
                }
        );
        // Handed to the host only now, when hideHandler already exists, so a case-5 message posted
        // through the host finds it set.
        HostInterfaceManager.getHostApplicationItf().setGlobalMessage(messageHandler);

    }
    /**
     * Static and public, so it is reached through the class; each run of initMessageHandlers
     * replaces it with a new handler.
     */
    public static Handler messageHandler;



    /**
     * Maps numeric notification codes to processor objects on the host network interface, mixing
     * plugin classes with QM SDK implementations. In this list each code is registered once. It is
     * static, so it can run without a service instance.
     */
    public static void registerNetProcessors()
    {
        // new Handler() with no looper binds to the calling thread's Looper and throws if that
        // thread has none, so this method must be called from a thread with a Looper.
        HostInterfaceManager.getHostNetItf().setProcessor(new Handler());
        HostInterfaceManager.getHostNetItf().addNotificationProcessor(1007, new BindRequestHandler());
        // Implementation from the QM SDK rather than the plugin's notification package.
        HostInterfaceManager.getHostNetItf().addNotificationProcessor(1009, new BindRspSeccussNotificationProc());
        HostInterfaceManager.getHostNetItf().addNotificationProcessor(1010,new BindFailHandler());
        HostInterfaceManager.getHostNetItf().addNotificationProcessor(6, new EmptyNotificationProcessor());
        HostInterfaceManager.getHostNetItf().addNotificationProcessor(7, new RefuseFriendProcessor());
        HostInterfaceManager.getHostNetItf().addNotificationProcessor(3, new UserStatusChangedHandler());
        HostInterfaceManager.getHostNetItf().addNotificationProcessor(4, new NewFriendRequestHandler());
        HostInterfaceManager.getHostNetItf().addNotificationProcessor(5, new FriendListRefreshHandler());
        HostInterfaceManager.getHostNetItf().addNotificationProcessor(2, new Notify2Processor());

        HostInterfaceManager.getHostNetItf().addNotificationProcessor(1008, new SharePhotoProcessor());
        HostInterfaceManager.getHostNetItf().addNotificationProcessor(1012, new FriendRelationProcessor());
        HostInterfaceManager.getHostNetItf().addNotificationProcessor(1013, new AgencyCallProcessor());
        HostInterfaceManager.getHostNetItf().addNotificationProcessor(1021, new Notify1021Processor());
        HostInterfaceManager.getHostNetItf().addNotificationProcessor(1019,new SettingRequestProcessor());
        HostInterfaceManager.getHostNetItf().addNotificationProcessor(1020, new EcpNotificationProcessor());
        HostInterfaceManager.getHostNetItf().addNotificationProcessor(1022, new Notify1022Processor());
        HostInterfaceManager.getHostNetItf().addNotificationProcessor(1023, new Notify1023Processor());
        HostInterfaceManager.getHostNetItf().addNotificationProcessor(1025,new Notify1025Processor());
        HostInterfaceManager.getHostNetItf().addNotificationProcessor(1026,new Notify1026Processor());
        HostInterfaceManager.getHostNetItf().addNotificationProcessor(1027,new Notify1027Processor());
        HostInterfaceManager.getHostNetItf().addNotificationProcessor(1028,new Notify1028Processor());
        HostInterfaceManager.getHostNetItf().addNotificationProcessor(1029,new Notify1029Processor());
        HostInterfaceManager.getHostNetItf().addNotificationProcessor(1030,new Notify1030Processor());

        HostInterfaceManager.getHostNetItf().addNotificationProcessor(2002,new VideoCtrlProcessor());

        // The codes from here through 1011 are handled by QM SDK implementations.
        HostInterfaceManager.getHostNetItf().addNotificationProcessor(2001,new WebRTCIINotificationImpl());
        HostInterfaceManager.getHostNetItf().addNotificationProcessor(1005,new CallBusyNotificationProc());


        HostInterfaceManager.getHostNetItf().addNotificationProcessor(1015,new StuckHeartBeat());
        HostInterfaceManager.getHostNetItf().addNotificationProcessor(1024,new NewMessageNotificationProc());

        HostInterfaceManager.getHostNetItf().addNotificationProcessor(1031,new FriendGETOKNotificationProc());
        HostInterfaceManager.getHostNetItf().addNotificationProcessor(1011, new WebRtcDataNotificationProc());

        // The remaining codes are handled by processors from the plugin's notification package.
        HostInterfaceManager.getHostNetItf().addNotificationProcessor(1035,new Notify1035Processor());
        HostInterfaceManager.getHostNetItf().addNotificationProcessor(1036,new Notify1036Processor());
        HostInterfaceManager.getHostNetItf().addNotificationProcessor(2012,new CallViewToggleHandler());
        HostInterfaceManager.getHostNetItf().addNotificationProcessor(4010,new CallResultHandler());
        HostInterfaceManager.getHostNetItf().addNotificationProcessor(12,new UserOptionChangeHandler());
        HostInterfaceManager.getHostNetItf().addNotificationProcessor(13, new MsgReplyHandler());
    }
}
