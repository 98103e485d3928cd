/*
 * Hosts the plugin's main screen. It sets up the window and the call SDK, then chooses the first
 * fragment from PluginCommon.start_mode, the login state and feature switches, and passes later
 * screen changes to the FragmentSwitcher singleton, which initMain binds to this activity. It also
 * runs a black-screen mode: callers take blackFragmentHandler from the host's global map and send
 * message 111, which is posted again with a sequence number so that only the latest request dims
 * the screen to BlackFragment or restores it. State is shared through that global map (main_that,
 * main_activity, isBg, isBackground) and through PreferenceUtil keys such as isGoBackground and
 * screenOrientation. onCreate calls initMain, which binds FragmentSwitcher, before onResume or any
 * key event can switch fragments.
 */
package com.renbenix.plugin.substitute.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.UserInfo;
import com.renbenix.plugin.substitute.common.BrightnessTools;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.NfcReader;
import com.renbenix.plugin.substitute.device.DeviceStateTracker;
import com.renbenix.plugin.substitute.dialog.LoadingDialog;
import com.renbenix.plugin.substitute.entity.NBFunctionCodeInfo;
import com.renbenix.plugin.substitute.fragment.BlackFragment;
import com.renbenix.plugin.substitute.fragment.CallFragment;
import com.renbenix.plugin.substitute.fragment.FirstUseFragment;
import com.renbenix.plugin.substitute.fragment2.ServiceStaffFragment;
import com.renbenix.plugin.substitute.fragment2.ContactFragment;
import com.renbenix.plugin.substitute.fragment2.LoginFragment;
import com.renbenix.plugin.substitute.fragment3.SubContactFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.message.CallEventListener;
import com.renbenix.plugin.substitute.message.IncomingMessageListener;
import com.renbenix.plugin.substitute.receiver.FragmentSwitchReceiver;
import com.renbenix.plugin.substitute.receiver.UsbReceiver;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.util.WakeLockMgr;
import com.ryg.dynamicload.DLBasePluginActivity;
import com.obtenix.qmsdk.QMCoreApi;
import com.obtenix.qmsdk.apprtc.CallUtils;
import com.yyzzt.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity2 extends DLBasePluginActivity {
    /**
     * Sequence number for black-screen requests. Each message 111 and each applyScreenState call
     * increments it, and a delayed request acts only if its what still equals this value, so any
     * newer request or direct call cancels older pending ones. Example: requests stamped 4 and
     * then 5 are pending; when 4 arrives the counter is 5, so only 5 acts.
     */
    int blackScreenSeq = 0;
    /**
     * Created lazily on the application's main looper by blackFragmentHandler; it delivers the
     * sequence-stamped screen requests after their delay.
     */
    Handler delayedHandler;
    
    /**
     * Receives message 111 from any code that reads it from the global map under the key
     * blackfragmentHandler; built once per instance in initMain.
     */
    private Handler blackFragmentHandler;
    
    private boolean launchFlag = false;
    
    // 按返回键时的层数
    private int backPressCount = 0;
    
    /**
     * Registered in registerReceivers only in sub or device mode and null otherwise, which is why
     * onDestroy checks it before unregistering.
     */
    private FragmentSwitchReceiver fragmentReceiver;
    
    /**
     * Watches USB attach and detach broadcasts; it has the same lifetime as fragmentReceiver.
     */
    private UsbReceiver usbReceiver;
    
    /**
     * Turns the black screen on or off, and does nothing unless preference BrightscreenWay is "1".
     * Turning on records whether brightness was automatic, or otherwise its current level, then
     * sets brightness to 0 and shows BlackFragment. Turning off restores that mode or level and
     * switches back from BlackFragment. Callers usually reach it through delayedHandler.
     */
    private void applyScreenState(boolean on) {
        // Bumping the counter here voids any delayed request still queued, so a direct call wins
        // over an older timed one.
        blackScreenSeq++;
        if (PreferenceUtil.getInstance().getString("BrightscreenWay", "0").equals("1")) {
            Log.e("sub", "addorRemoveBlackFragment=" + on + "," + PreferenceUtil.getInstance().getBoolean("isGoBackground", false));
            if (on) {
                // If the app was sent to the background (set in onStop, cleared in onResume), it
                // marks isBackground and asks the host to bring the app forward before blanking;
                // otherwise isBackground is cleared unless the black screen is already up.
                if (PreferenceUtil.getInstance().getBoolean("isGoBackground", false)) {
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("isBackground", true);
                    HostInterfaceManager.getHostApplicationItf().toForegrand();
                }
                else if (FragmentSwitcher.getInstance().currentTag != null && !FragmentSwitcher.getInstance().currentTag.equals(BlackFragment.class.getName())) {
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("isBackground", false);
                }
                // Blanking is skipped during an incoming or outgoing call, when the screen is
                // already black, and when no fragment is shown yet (currentTag null); in those
                // cases brightness is left untouched.
                if (FragmentSwitcher.getInstance().currentTag != null && !FragmentSwitcher.getInstance().currentTag.equals("call_in") && !FragmentSwitcher.getInstance().currentTag.equals("call_out") && !FragmentSwitcher.getInstance().currentTag.equals(BlackFragment.class.getName())) {
                    
                    HostInterfaceManager.getHostApplicationItf().addlog("close screen");
                    // The mode and level saved here are what the off branch restores. They are
                    // read before brightness is set to 0, so the saved level is the one in use
                    // before blanking.
                    if (BrightnessTools.isAutoBrightness(FragmentSwitcher.getInstance().getOwner().getContentResolver()))
                    {
                        wasAutoBrightness = true;
                        BrightnessTools.stopAutoBrightness(FragmentSwitcher.getInstance().getOwner());
                    }
                    else
                    {
                        wasAutoBrightness = false;
                        savedBrightness = BrightnessTools.getScreenBrightness(FragmentSwitcher.getInstance().getOwner());
                    }
                    BrightnessTools.setBrightness(FragmentSwitcher.getInstance().getOwner(), 0);
                    FragmentSwitcher.getInstance().chgFragment(BlackFragment.class.getName());
                }
                
            }
            else {
                HostInterfaceManager.getHostApplicationItf().addlog("open screen");
                // Automatic mode is restored by first writing full brightness 255 and then turning
                // auto back on.
                if (wasAutoBrightness)
                {
                    BrightnessTools.setBrightness(FragmentSwitcher.getInstance().getOwner(), 255);
                    BrightnessTools.startAutoBrightness(FragmentSwitcher.getInstance().getOwner());
                }
                else
                {
                    
                    // A saved level of 0, whether nothing was recorded or the reading was 0, would
                    // leave the screen dark, so it falls back to full brightness 255.
                    if (savedBrightness == 0) savedBrightness = 255;
                    
                    BrightnessTools.setBrightness(FragmentSwitcher.getInstance().getOwner(), savedBrightness);
                }
                
                // This branch leaves only BlackFragment. If another fragment was switched in
                // meanwhile, restoring brightness is all it does.
                if (FragmentSwitcher.getInstance().currentTag != null && FragmentSwitcher.getInstance().currentTag.equals(BlackFragment.class.getName())) {
                    
                    FragmentSwitcher.getInstance().chgFragment("back");
                }
            }
        }
    }
    
    /**
     * Wires up the call SDK, then finishes at once if no start mode was set. Otherwise it picks
     * window flags and orientation by mode, inflates the layout and runs initMain. The server
     * addresses and listeners are registered before the start-mode check, so they are set up even
     * when the activity finishes right away.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        
        HostInterfaceManager.getHostApplicationItf().addlog("plugin on Create");
        QMCoreApi.initIPAddress(this.getResources().getString(R.string.MAIN_SERVER), this.getResources().getString(R.string.MASTSERVER_IP));
        QMCoreApi.initActivityContext(this);
        QMCoreApi.registMessageListener(new IncomingMessageListener());
        QMCoreApi.registVideoListener(new CallEventListener());
        // 请求没有标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (PluginCommon.start_mode == null || PluginCommon.start_mode.isEmpty()) {
            finish();
        }
        else {
            // Device modes (substitute.sub, obtenix.device) run fullscreen over the keyguard and
            // may take defaults from an init file on external storage; the other modes only
            // dismiss the keyguard.
            if (PluginCommon.start_mode.equals("substitute.sub") || PluginCommon.start_mode.equals("obtenix.device")) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // An empty result skips parsing. Text that is not a JSON object is caught by the
                // outer catch and leaves the preferences as they were.
                String xjbStr = CommonUtils.readFileData(Environment.getExternalStorageDirectory() + "/" + CommonUtils.getAppParentFileName() + "/ui/xjbInitialize.txt");
                if (!xjbStr.equals("")) {
                    try {
                        JSONObject dataJson = new JSONObject(xjbStr);
                        try {
                            // Each key sits in its own try, so a missing key only skips that key.
                            // The file value is copied once: the init flag set after it makes
                            // later launches keep whatever preferences hold, even if the file
                            // changes. An empty orientation value sets neither.
                            Object screenOrientation = dataJson.get("ScreenOrientation");
                            if (screenOrientation != null && !screenOrientation.toString().equals("")) {
                                
                                if (!PreferenceUtil.getInstance().getBoolean("initOrientation", false))
                                    PreferenceUtil.getInstance().setString("screenOrientation", screenOrientation.toString());
                                PreferenceUtil.getInstance().setBoolean("initOrientation", true);
                            }
                            
                        }
                        catch (JSONException e) {
                        }
                        
                        try {
                            // getBoolean throws JSONException when the key is missing or not a
                            // boolean. That skips both the copy and the init flag, so a later
                            // launch with a corrected file still applies the value.
                            boolean SpeakerphoneOn = dataJson.getBoolean("SpeakerphoneOn");
                            if (!PreferenceUtil.getInstance().getBoolean("initSpeakerphoneOn", false))
                                PreferenceUtil.getInstance().setBoolean("SpeakerphoneOn", SpeakerphoneOn);
                            PreferenceUtil.getInstance().setBoolean("initSpeakerphoneOn", true);
                        }
                        catch (JSONException e) {
                        }
                        try {
                            boolean NoPopUp = dataJson.getBoolean("NoPopUp");
                            if (!PreferenceUtil.getInstance().getBoolean("initNoPopUp", false))
                                PreferenceUtil.getInstance().setBoolean("NoPopUp", NoPopUp);
                            PreferenceUtil.getInstance().setBoolean("initNoPopUp", true);
                        }
                        catch (JSONException e) {
                        }
                        
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Any stored value other than "landscape", including the default, is rewritten as
                // "portrait", so the preference always ends up holding one of the two.
                if ("landscape".equals(PreferenceUtil.getInstance().getString("screenOrientation", "portrait"))) {
                    PreferenceUtil.getInstance().setString("screenOrientation", "landscape");
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                else {
                    PreferenceUtil.getInstance().setString("screenOrientation", "portrait");
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                
            }
            else {
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                if ("landscape".equals(PreferenceUtil.getInstance().getString("screenOrientation", "portrait"))) {
                    PreferenceUtil.getInstance().setString("screenOrientation", "landscape");
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                else {
                    PreferenceUtil.getInstance().setString("screenOrientation", "portrait");
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
            // The layout must be set before initMain, which looks up ll_message and the status
            // views inside it.
            setContentView(R.layout.activity_substitute_main);
            if (Build.VERSION.SDK_INT >= 19) {
                /** 透明状态栏 **/
                this.setTranslucentStatus(true);
            }
            
            WakeLockMgr.getInst(this).showScreen(5000);
            
            HostInterfaceManager.getHostApplicationItf().addlog("TtoR:timezone:" + CommonUtils.getCurrentTimeZone());
            initMain();
        }
        
    }
    
    /**
     * Undoes what initMain registered. It removes this activity from the host list and from the
     * global map, unregisters both receivers from the application context, and releases
     * FragmentSwitcher's owner. The receivers are null in phone modes, where registerReceivers
     * never ran.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("sub", "mainactivity:onDestroy");
        HostInterfaceManager.getHostApplicationItf().addlog("main onDestroy");
        HostInterfaceManager.getHostApplicationItf().removeActivity(this);
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("main_that");
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("main_activity");
        if (usbReceiver != null) {
            HostInterfaceManager.getHostApplicationItf().getApplication().unregisterReceiver(usbReceiver);
            usbReceiver = null;
        }
        if (fragmentReceiver != null) {
            HostInterfaceManager.getHostApplicationItf().getApplication().unregisterReceiver(fragmentReceiver);
            fragmentReceiver = null;
        }
        ((FragmentSwitcher) FragmentSwitcher.getInstance()).clearOwner();
    }
    
    /**
     * Marks the app as foreground in preferences and the global map; onStop sets the same flags
     * the other way. When FragmentSwitcher has no current fragment, it rebuilds the first screen
     * by start mode, face2face, first start and login, without consulting the serviceapp switch
     * that initMain uses.
     */
    @Override
    public void onResume() {
        super.onResume();
        HostInterfaceManager.getHostApplicationItf().addlog("fg");
        PreferenceUtil.getInstance().setBoolean("isGoBackground", false);
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("isBg", false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        
        if (FragmentSwitcher.getInstance().currentTag == null) {
            FragmentSwitcher.getInstance().removeAll();
            if (PluginCommon.start_mode.equals("substitute.master") || PluginCommon.start_mode.equals("obtenix.phone")) {
                if (CommonUtils.judgeFunction("face2face")) {
                    if (PreferenceUtil.getInstance().getIsLogin() && HostInterfaceManager.getHostApplicationItf().get_me() != null) {
                        FragmentSwitcher.getInstance().chgFragment(ContactFragment.class.getName());
                    }
                    else {
                        FragmentSwitcher.getInstance().chgFragment(LoginFragment.class.getName());
                    }
                }
                else {
                    // First start shows FirstUseFragment once and clears the flag, so later
                    // resumes go to contacts or login.
                    if (PreferenceUtil.getInstance().getIsFirstStart()) {
                        FragmentSwitcher.getInstance().chgFragment(FirstUseFragment.class.getName());
                        PreferenceUtil.getInstance().setFirstStart(false);
                    }
                    else {
                        if (PreferenceUtil.getInstance().getIsLogin() && HostInterfaceManager.getHostApplicationItf().get_me() != null) {
                            FragmentSwitcher.getInstance().chgFragment(ContactFragment.class.getName());
                        }
                        else {
                            FragmentSwitcher.getInstance().chgFragment(LoginFragment.class.getName());
                        }
                    }
                }
                
            }
            else if (PluginCommon.start_mode.equals("substitute.sub") || PluginCommon.start_mode.equals("obtenix.device")) {
                
                FragmentSwitcher.getInstance().chgFragment(SubContactFragment.class.getName());
            }
            else {
                Log.d("sub", "start_mode:" + PluginCommon.start_mode);
            }
        }
        
    }
    
    /**
     * If the black screen is showing when the activity stops, showScreen(0) is called. It then
     * sets isGoBackground, which applyScreenState checks so it can bring the app forward before
     * blanking, and isBg in the global map; onResume clears both.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (FragmentSwitcher.getInstance().currentTag != null && FragmentSwitcher.getInstance().currentTag.equals(BlackFragment.class.getName())) {
            WakeLockMgr.getInst(this).showScreen(0);
        }
        HostInterfaceManager.getHostApplicationItf().addlog("bg");
        PreferenceUtil.getInstance().setBoolean("isGoBackground", true);
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("isBg", true);
    }
    
    /**
     * Sets or clears FLAG_TRANSLUCENT_STATUS in the window attributes and leaves every other flag
     * bit as it is: OR adds the bit, and AND with its complement removes it.
     */
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        }
        else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
    
    /**
     * During a call (tag call_in or call_out), the volume keys and back go to CallFragment and not
     * to super.onKeyDown. Outside a call, back moves through the fragments and, on the two first
     * screens, finishes the activity or hides the app. Every key handled here returns false; other
     * keys return whatever super gives.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue = false;
        if (FragmentSwitcher.getInstance().currentTag != null && (FragmentSwitcher.getInstance().currentTag.equals("call_in") || FragmentSwitcher.getInstance().currentTag.equals("call_out"))) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_BACK:
                    if (CallFragment.getInstance() != null) {
                        CallFragment.getInstance().onKeyDown(keyCode, event);
                    }
                    break;
                default:
                    returnValue = super.onKeyDown(keyCode, event);
                    break;
                
            }
        }
        else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    Log.w("sub", "KEYCODE_BACK");
                    // With no fragment shown, back exits the host app; on ContactFragment, back
                    // finishes this activity.
                    if (FragmentSwitcher.getInstance().currentTag == null) {
                        HostInterfaceManager.getHostApplicationItf().exit();
                    }
                    else if (FragmentSwitcher.getInstance().currentTag.equalsIgnoreCase(ContactFragment.class.getName())) {
                        this.finish();
                    }
                    else if (FragmentSwitcher.getInstance().currentTag.equalsIgnoreCase(SubContactFragment.class.getName())) {
                        // SubContactFragment needs two presses. The first shows a toast, and the
                        // second sends the task to the back and resets the count. Example: presses
                        // 1 and 2 move the task back, and press 3 shows the toast again. The count
                        // is not tied to time, so two presses far apart still count.
                        backPressCount++;
                        if (backPressCount == 1) {
                            
                            HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.again_pressing_to_exit));
                            HostInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.again_pressing_to_exit));
                        }
                        else if (backPressCount == 2) {
                            backPressCount = 0;
                            moveToBack();
                        }
                    }
                    else {
                        // Any other fragment asks FragmentSwitcher for its "back" switch.
                        FragmentSwitcher.getInstance().chgFragment("back");
                    }
                    break;
                default:
                    returnValue = super.onKeyDown(keyCode, event);
                    break;
            }
            
        }
        return returnValue;
        
    }
    
    /**
     * Moves the whole task behind other apps without finishing it, so the activity and its
     * fragments stay as they are.
     */
    public void moveToBack() {
        this.moveTaskToBack(true);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }
    
    /**
     * Forwards results to the current fragment only, without calling super. It expects currentTag
     * to name a fragment that getFragmentByTag can return.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FragmentSwitcher.getInstance().getFragmentByTag(FragmentSwitcher.getInstance().currentTag).onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * NFC intents consumed by NfcReader stop here and do not replace the activity's intent.
     * Otherwise the new intent becomes the activity's intent and initMain runs again. On the same
     * instance its guarded block is skipped, so only the views, typeface, handler publication and
     * brightness baseline are refreshed.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (NfcReader.onIntent(intent))
            return;
        setIntent(intent);
        HostInterfaceManager.getHostApplicationItf().addlog("onNewIntent");
        if (PluginCommon.start_mode == null || PluginCommon.start_mode.isEmpty()) {
            finish();
        }
        else {
            initMain();
            if (CommonUtils.judgeFunction("qmcall")) {
                // The function code comes from the startIntent stored in the global map, not from
                // the intent passed in. The code query parameter of its data URI is submitted with
                // code type 1 and option "2", and functionCodeCallback handles the reply.
                Intent intent1 = (Intent) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("startIntent");
                if (intent1 != null && intent1.getData() != null) {
                    String code = intent1.getData().getQueryParameter("code");
                    Log.e("sub", "funcode=" + code);
                    if (code != null && !code.equals("")) {
                        NBFunctionCodeInfo info = new NBFunctionCodeInfo();
                        info.setFunctionCode(code);
                        info.setCodeType(1);
                        info.setOption("2");
                        // Both callback paths, success and error, dismiss the loading dialog shown
                        // here.
                        LoadingDialog.show("");
                        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/functioncodesubmit", "codeinfo", info, functionCodeCallback);
                    }
                }
                
            }
        }
    }
    
    /**
     * Whether auto brightness was on when last recorded; it decides how applyScreenState restores
     * the screen.
     */
    boolean wasAutoBrightness = false;
    
    /**
     * Last manual brightness level recorded by initMain or applyScreenState. 0 means none was
     * recorded, and restoring replaces it with 255.
     */
    int savedBrightness = 0;
    
    int delayCount = 0;
    
    /**
     * Built without a looper argument, so it uses the looper of the thread that constructs the
     * activity. Any message it receives zeroes delayCount.
     */
    Handler resetHandler = new Handler(new Handler.Callback() {
        
        @Override
        public boolean handleMessage(Message msg) {
            delayCount = 0;
            return false;
        }
    });
    
    /**
     * Public status views, bound by initMain from activity_substitute_main. The network, battery
     * and low-battery texts are found inside messageLayout, and all stay null until initMain runs.
     */
    public TextView networkText;
    
    public LinearLayout messageLayout;
    
    public TextView batteryText;
    
    public TextView lowBatteryText;
    
    public TextView messageText;
    
    /**
     * Binds the status views. Only the first time for this instance (main_that not yet this
     * activity), it registers with the host, binds FragmentSwitcher, clears it and shows the first
     * fragment for the start mode. The rest runs on every call: the typeface for English, the
     * black-screen handler, and recording the current brightness.
     */
    private void initMain() {
        HostInterfaceManager.getHostApplicationItf().addlog("enter init");
        
        messageLayout = (LinearLayout) findViewById(R.id.ll_message);
        networkText = (TextView) messageLayout.findViewById(R.id.tv_network);
        batteryText = (TextView) messageLayout.findViewById(R.id.tv_battery);
        lowBatteryText = (TextView) messageLayout.findViewById(R.id.tv_lowbattery);
        messageText = (TextView) findViewById(R.id.tv_showmsg);
        
        // The global map holds the current main activity. Comparing it with this makes the repeat
        // call from onNewIntent skip setup, while a new instance replaces the old entry.
        if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("main_that") == null || !HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("main_that").equals(this)) {
            HostInterfaceManager.getHostApplicationItf().addActivity(this);
            
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("main_that", this);
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("main_activity", this);
            
            FragmentSwitcher.getController(this);
            
            // removeAll runs before any chgFragment, so the first screen starts from an empty
            // switcher.
            FragmentSwitcher.getInstance().removeAll();
            if (PluginCommon.start_mode.equals("substitute.master") || PluginCommon.start_mode.equals("obtenix.phone")) {
                // With face2face, a login with a known user goes to ServiceStaffFragment when
                // serviceapp is on and to ContactFragment otherwise; anyone else goes to
                // LoginFragment. Without face2face, a first start goes to LoginFragment
                // (serviceapp) or FirstUseFragment and clears the first-start flag; later starts
                // use the same login rule.
                if (CommonUtils.judgeFunction("face2face")) {
                    if (PreferenceUtil.getInstance().getIsLogin() && HostInterfaceManager.getHostApplicationItf().get_me() != null) {
                        if (CommonUtils.judgeFunction("serviceapp")) {
                            FragmentSwitcher.getInstance().chgFragment(ServiceStaffFragment.class.getName());
                        }
                        else {
                            FragmentSwitcher.getInstance().chgFragment(ContactFragment.class.getName());
                        }
                    }
                    else {
                        FragmentSwitcher.getInstance().chgFragment(LoginFragment.class.getName());
                    }
                }
                else {
                    if (PreferenceUtil.getInstance().getIsFirstStart()) {
                        if (CommonUtils.judgeFunction("serviceapp")) {
                            PreferenceUtil.getInstance().setFirstStart(false);
                            FragmentSwitcher.getInstance().chgFragment(LoginFragment.class.getName());
                        }
                        else {
                            FragmentSwitcher.getInstance().chgFragment(FirstUseFragment.class.getName());
                            PreferenceUtil.getInstance().setFirstStart(false);
                        }
                    }
                    else {
                        if (PreferenceUtil.getInstance().getIsLogin() && HostInterfaceManager.getHostApplicationItf().get_me() != null) {
                            if (CommonUtils.judgeFunction("serviceapp")) {
                                FragmentSwitcher.getInstance().chgFragment(ServiceStaffFragment.class.getName());
                            }
                            else {
                                FragmentSwitcher.getInstance().chgFragment(ContactFragment.class.getName());
                            }
                        }
                        else {
                            FragmentSwitcher.getInstance().chgFragment(LoginFragment.class.getName());
                        }
                    }
                }
                
            }
            else if (PluginCommon.start_mode.equals("substitute.sub") || PluginCommon.start_mode.equals("obtenix.device")) {
                // usb状态检测
                registerReceivers();
                // A background thread calls DeviceStateTracker.update three times with 5000 ms
                // sleeps between them, so updates come at about 0, 5 and 10 s and the thread ends
                // near 15 s. An interrupt only cuts one sleep short.
                new Thread(new Runnable() {
                    
                    @Override
                    public void run() {
                        // update the device state three times, 5 seconds apart
                        for (int i = 0; i < 3; i++) {
                            DeviceStateTracker.getInstance().update();
                            try {
                                Thread.sleep(5000L);
                            }
                            catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
                
                FragmentSwitcher.getInstance().chgFragment(SubContactFragment.class.getName());
            }
            else {
                Log.d("sub", "start_mode:" + PluginCommon.start_mode);
            }
            
            // A startIntent carrying change_tag jumps straight to that fragment with its
            // change_tag_bundle, after the default screen. For an incoming call whose CallFragment
            // is landscape, the orientation is forced to landscape first.
            Intent intent = (Intent) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("startIntent");
            if (intent != null && intent.getStringExtra("change_tag") != null) {
                if (intent.getStringExtra("change_tag").equals("call_in") && CallFragment.getInstance() != null && CallFragment.getInstance().isLandscape()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                FragmentSwitcher.getInstance().chgFragment(intent.getStringExtra("change_tag"), intent.getBundleExtra("change_tag_bundle"));
            }
        }
        HostInterfaceManager.getHostApplicationItf().addlog("init finished");
        if (CommonUtils.isEnLanguage()) {
            
            applyTypeface((ViewGroup) getWindow().getDecorView());
        }
        // Created once per instance on the thread running initMain; later calls publish the same
        // handler again. Message 111 uses arg1 both as the direction and as the delay: 0 means
        // restore now, and any other value means blank after arg1 ms. Other what values are
        // ignored.
        if (blackFragmentHandler == null) {
            blackFragmentHandler = new Handler(new Handler.Callback() {
                
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == 111) {
                        blackScreenSeq++;
                        Message msg1 = new Message();
                        if (msg.arg1 == 0) {
                            msg1.arg1 = 0;
                        }
                        else {
                            msg1.arg1 = 1;
                        }
                        // The request is posted again, stamped with the incremented sequence
                        // number. Example: arg1 = 30000 with blackScreenSeq at 7 posts what 8 and
                        // arg1 1 after 30000 ms; if nothing bumps the counter first,
                        // applyScreenState(true) runs then.
                        msg1.what = blackScreenSeq;
                        if (delayedHandler == null) {
                            // Bound to the application's main looper, so the screen change runs on
                            // the UI thread.
                            delayedHandler = new Handler(HostInterfaceManager.getHostApplicationItf().getApplication().getMainLooper(), new Handler.Callback() {
                                
                                @Override
                                public boolean handleMessage(Message msg) {
                                    HostInterfaceManager.getHostApplicationItf().addlog("blackfragmentHandler");
                                    Log.e("sub", "msg.what=" + msg.what + "," + blackScreenSeq + "--" + msg.arg1);
                                    if (PreferenceUtil.getInstance().getString("BrightscreenWay", "0").equals("1")) {
                                        // Requests whose stamp no longer matches are dropped.
                                        // BrightscreenWay is checked again because it may have
                                        // changed during the delay.
                                        if (msg.what == blackScreenSeq) {
                                            if (msg.arg1 == 1) {
                                                applyScreenState(true);
                                            }
                                            else {
                                                applyScreenState(false);
                                            }
                                        }
                                    }
                                    return false;
                                }
                            });
                        }
                        delayedHandler.sendMessageDelayed(msg1, msg.arg1);
                    }
                    return false;
                }
            });
        }
        // Published on every call, so code outside this class can reach it by the key
        // blackfragmentHandler.
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("blackfragmentHandler", blackFragmentHandler);
        
        // Records the current brightness mode as the baseline that applyScreenState restores; a
        // manual level is read and written back unchanged through BrightnessTools.
        if (BrightnessTools.isAutoBrightness(FragmentSwitcher.getInstance().getOwner().getContentResolver()))
        {
            wasAutoBrightness = true;
        }
        else
        {
            wasAutoBrightness = false;
            savedBrightness = BrightnessTools.getScreenBrightness(FragmentSwitcher.getInstance().getOwner());
            Log.e("sub", "curBright=" + savedBrightness);
            BrightnessTools.setBrightness(FragmentSwitcher.getInstance().getOwner(), savedBrightness);
        }
    }
    
    /**
     * Walks the view tree depth-first and sets the SegoeUI face on every text view, loading it
     * from the owner's assets on each call, including recursive ones. Button and EditText both
     * extend TextView, so every text view is handled by the first two branches, and only
     * ViewGroups that are not text views are descended into.
     */
    protected void applyTypeface(ViewGroup parent) {
        Typeface face = Typeface.createFromAsset(FragmentSwitcher.getInstance().getOwner().getAssets(), "fonts/SegoeUI-Regular.ttf");
        for (int i = 0; i < parent.getChildCount(); ++i) {
            View child = parent.getChildAt(i);
            if (child instanceof Button) {
                Button button = (Button) child;
                button.setTypeface(face);
            }
            else if (child instanceof TextView) {
                TextView text = (TextView) child;
                text.setTypeface(face);
            }
            else if (child instanceof EditText) {
                EditText editText = (EditText) child;
                editText.setTypeface(face);
            }
            else if (child instanceof ViewGroup) {
                applyTypeface((ViewGroup) child);
            }
        }
    }
    
    /**
     * Handles the server reply to the function-code submit made in onNewIntent.
     */
    ResultCallback functionCodeCallback = new ResultCallback() {
        
        @Override
        public void processMessage(String strMessage) {
            LoadingDialog.dismiss();
            HostInterfaceManager.getHostApplicationItf().addlog("success=" + strMessage);
            // The reply, with quotes stripped, must contain a "/" and a numeric second segment.
            // For example, "a/123" gives friend id 123. With no "/", or a non-numeric segment, an
            // exception is thrown here. The whole reply, with quotes stripped, becomes the topic.
            String[] tempString = strMessage.trim().replace("\"", "").split("/");
            String friendId = tempString[1];
            
            FriendInfo friend = new FriendInfo();
            friend.setUser_name(StringResolver.getString(R.string.shop));
            friend.setFriend_id(Long.valueOf(friendId));
            String superior_id = strMessage.trim().replace("\"", "");
            
            friend.setTopic_tome(superior_id);
            UserInfo me = HostInterfaceManager.getHostApplicationItf().get_me();
            // A known user whose online state is not 2 gets a network-disconnected toast and no
            // call; when get_me returns null, the call still goes ahead.
            if (me != null && me.getUser_online() != 2) {
                HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.network_disconnected));
                return;
            }
            else {
                HostInterfaceManager.getHostApplicationItf().set_selFriend(friend);
                // The friend is set as selected before the CallFragment is made; a null instance
                // logs and stops without switching fragments.
                if (CallFragment.createInstance(friend) == null) {
                    HostInterfaceManager.getHostApplicationItf().addlog("createInstance return null!!");
                    return;
                }
                // Marks the call as outgoing before switching to call_out, a tag that onKeyDown
                // and applyScreenState treat as in-call.
                CallUtils.getInst().setIsCallOut(true);
                
                FragmentSwitcher.getInstance().chgFragment("call_out");
                
            }
        }
        
        @Override
        public void onError(int errorCode) {
            // Every error code gives the same calling-failed toast; the code itself is only
            // logged.
            LoadingDialog.dismiss();
            HostInterfaceManager.getHostApplicationItf().addlog("error=" + errorCode);
            HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.calling_fail));
        }
    };
    
    private void registerReceivers()
    {
        // usb状态接收
        IntentFilter usbFilter = new IntentFilter();
        // Broadcast actions for USB device attach and detach, which UsbReceiver receives.
        usbFilter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
        usbFilter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
        // Both receivers are registered on the application context, and onDestroy unregisters
        // them. This only runs once per instance,
        // inside the guarded block of initMain.
        usbReceiver = new UsbReceiver();
        HostInterfaceManager.getHostApplicationItf().getApplication().registerReceiver(usbReceiver, usbFilter);
        
        // FragmentSwitchReceiver is given this activity and listens for the custom action
        // com.renbenix.change.fragment.
        IntentFilter fragmentFilter = new IntentFilter();
        fragmentReceiver = new FragmentSwitchReceiver(this);
        fragmentFilter.addAction("com.renbenix.change.fragment");
        HostInterfaceManager.getHostApplicationItf().getApplication().registerReceiver(fragmentReceiver, fragmentFilter);
    }
    
}
