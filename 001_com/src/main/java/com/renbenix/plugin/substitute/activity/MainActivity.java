/*
 * Hosts the plugin's only activity. It sets up the call SDK, seeds settings, picks the first
 * screen by start mode and drives screen darkening. onCreate finishes at once when
 * PluginCommon.start_mode is null or empty. Otherwise it seeds preferences through loadInitConfig
 * and applyVideoParameters and sets window flags and orientation. initViews then binds the views,
 * registers this instance in the host's global map, hands it to FragmentSwitcher and shows the
 * first fragment. Key presses, activity results and new intents are routed by FragmentSwitcher's
 * current tag, and a Handler published as "blackfragmentHandler" lets other code schedule
 * updateScreenBrightness, which blanks the screen behind BlackFragment and later restores the
 * saved brightness.
 */
package com.renbenix.plugin.substitute.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.hardware.usb.UsbManager;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.UserInfo;
import com.renbenix.plugin.substitute.common.BrightnessTools;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.NfcReader;
import com.renbenix.plugin.substitute.dialog.LoadingDialog;
import com.renbenix.plugin.substitute.entity.NBFunctionCodeInfo;
import com.renbenix.plugin.substitute.fragment.BlackFragment;
import com.renbenix.plugin.substitute.fragment.CallFragment;
import com.renbenix.plugin.substitute.fragment.FirstUseFragment;
import com.renbenix.plugin.substitute.fragment2.SelectFragment;
import com.renbenix.plugin.substitute.fragment2.ServiceStaffFragment;
import com.renbenix.plugin.substitute.fragment2.ContactFragment;
import com.renbenix.plugin.substitute.fragment2.LoginFragment;
import com.renbenix.plugin.substitute.fragment3.SubContactFragment;
import com.renbenix.plugin.substitute.message.CallEventListener;
import com.renbenix.plugin.substitute.message.IncomingMessageListener;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.receiver.FragmentSwitchReceiver;
import com.renbenix.plugin.substitute.receiver.UsbReceiver;
import com.renbenix.plugin.substitute.device.DeviceStateTracker;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.util.WakeLockMgr;
import com.renbenix.wdmj.fragment.WDMJCallFragment;
import com.ryg.dynamicload.DLBasePluginActivity;
import com.obtenix.qmsdk.QMCoreApi;
import com.obtenix.qmsdk.apprtc.CallUtils;
import com.yyzzt.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screens are fragments switched by FragmentSwitcher, and its currentTag is the shared state most
 * methods here branch on. The host's global map carries flags such as "isBg" and "isBackground" to
 * other code.
 */
public class MainActivity extends DLBasePluginActivity {
	/**
	 * Status views looked up in initViews, the first three inside messageLayout. They are public
	 * so code outside this class can write to them.
	 */
	public TextView networkText;
	public TextView batteryText;
	public TextView lowBatteryText;
	public TextView showMsgText;

	private RelativeLayout masterLayout;
	private FragmentSwitchReceiver changeFragmentReceiver;
	private UsbReceiver usbReceiver;
	/**
	 * Generation counter for delayed brightness requests. Each queued message carries the value
	 * current when it was queued and acts only if nothing has raised the counter since.
	 */
	int messageCounter = 0;
	/**
	 * Brightness state captured before darkening so the restore branch of updateScreenBrightness
	 * can put it back. autoBrightness records whether automatic mode was on, and savedBrightness
	 * holds the manual level, with 0 read as unset.
	 */
	boolean autoBrightness = false;
	int savedBrightness = 0;
	public LinearLayout messageLayout;
	public static int launchCount = 0;

	/**
	 * Created once per instance in initViews and published in the global map. It turns a what=111
	 * request into a delayed, de-duplicated message to blackFragmentHandler.
	 */
	private Handler brightnessHandler; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ADJUST_PAN pans the window over the soft keyboard instead of resizing the layout.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		HostInterfaceManager.getHostApplicationItf().addlog("plugin on Create");

		// The call SDK gets its servers, context and listeners before the start-mode check, so
		// they are set even when the activity then finishes.
		QMCoreApi.initIPAddress(getResources().getString(R.string.MAIN_SERVER),
				getResources().getString(R.string.MASTSERVER_IP));
		QMCoreApi.initActivityContext(that);
		QMCoreApi.registMessageListener(new IncomingMessageListener());
		QMCoreApi.registVideoListener(new CallEventListener());

		// requestWindowFeature must run before any content is added, or Android throws;
		// setContentView comes later, inside the start-mode branch.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Every screen choice below depends on the start mode, so a null or empty value finishes
		// the activity instead.
		if (PluginCommon.start_mode != null && !PluginCommon.start_mode.isEmpty()) {
			// loadInitConfig runs first so that a seeded "screenOrientation" is already stored
			// when it is read below.
			loadInitConfig();
			// The two device-side modes also go fullscreen with hardware acceleration; the other
			// modes only dismiss the keyguard.
			if (PluginCommon.start_mode.equals("substitute.sub") || PluginCommon.start_mode.equals("obtenix.device")) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏
			} else {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			}

			// Any stored value other than "landscape", including a missing one, is treated as
			// portrait and written back, so the preference always ends up holding one of the two
			// words.
			String orientation = PreferenceUtil.getInstance().getString("screenOrientation", "portrait");
			if ("landscape".equals(orientation)) {
				PreferenceUtil.getInstance().setString("screenOrientation", "landscape");
				that.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				PreferenceUtil.getInstance().setString("screenOrientation", "portrait");
				that.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

			that.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
					WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

			setContentView(R.layout.activity_substitute_main);
			// FLAG_TRANSLUCENT_STATUS exists only from API 19, hence the guard.
			if (Build.VERSION.SDK_INT >= 19) {
				setTranslucentStatus(true);
			}
			WakeLockMgr.getInst(that).showScreen(5 * 1000);
			HostInterfaceManager.getHostApplicationItf().addlog("TtoR:timezone:" + CommonUtils.getCurrentTimeZone());
			initViews();
			// applyVideoParameters writes CODED_FORMAT, HARDWARE_ACCELERATION, ACOUSTIC_CODE and
			// the three BUILT_IN_ keys unconditionally, so after startup these hold the resource
			// values, not the values seeded from the file above.
			applyVideoParameters();
			// MediaProjectionManager needs API 21. When the screenrecording function is on, it is
			// stored in the global map under "mMediaProjectionManager" for other code to fetch.
			if (CommonUtils.judgeFunction("screenrecording")) {
				if (Build.VERSION.SDK_INT >= 21) {
					MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
					HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("mMediaProjectionManager", mediaProjectionManager);
				}
			}
			// Reads OEMInfo through FragmentSwitcher's owner, which initViews has just set through
			// getController.
			PreferenceUtil.getInstance().setString("OEMInfo",
					FragmentSwitcher.getInstance().getOwner().getString(R.string.OEMInfo));
		} else {
			MainActivity.this.finish();
		}
	}

	/**
	 * Seeds preferences from xjbInitialize.txt, looked for first under the app folder and then
	 * under the renbenix folder; an empty read counts as missing. A key is copied only on the
	 * first run that contains it, after which its init flag stays set, so later user changes are
	 * not overwritten. Each key has its own try, so a missing key (JSONObject.get throws) skips
	 * only that key. Unparseable JSON skips them all.
	 */
	private void loadInitConfig() {
		String jsonStr = CommonUtils.readFileData(Environment.getExternalStorageDirectory() + "/" + CommonUtils.getAppParentFileName() + "/ui/xjbInitialize.txt");
		if (jsonStr.equals("")) {
			jsonStr = CommonUtils.readFileData(Environment.getExternalStorageDirectory() + "/renbenix/ui/xjbInitialize.txt");
		}

		if (!jsonStr.equals("")) {
			JSONObject jObject = null;
			try {
				jObject = new JSONObject(jsonStr);
				try {
					// get accepts a value of any JSON type and toString turns it into text, so a
					// number is stored as its digits. An empty value stores nothing and leaves the
					// init flag clear, so a later non-empty value can still seed; the string keys
					// below behave the same way.
					String screenOrientation = jObject.get("ScreenOrientation").toString();
					if (screenOrientation != null && !screenOrientation.equals("")) {
						if (!PreferenceUtil.getInstance().getBoolean("initOrientation", false)) {
							PreferenceUtil.getInstance().setString("screenOrientation", screenOrientation);
						}
						PreferenceUtil.getInstance().setBoolean("initOrientation", true);
					}
				} catch (JSONException e) {
				}

				try {
					// getBoolean takes true or false, or the strings "true" and "false", and
					// throws otherwise. For example, a first file with true sets SpeakerphoneOn to
					// true and initSpeakerphoneOn to true; if the user later turns it off, the
					// next run sees the flag and leaves it off.
					boolean speakerphoneOn = jObject.getBoolean("SpeakerphoneOn");
					if (!PreferenceUtil.getInstance().getBoolean("initSpeakerphoneOn", false)) {
						PreferenceUtil.getInstance().setBoolean("SpeakerphoneOn", speakerphoneOn);
					}
					PreferenceUtil.getInstance().setBoolean("initSpeakerphoneOn", true);
				} catch (JSONException e) {
				}

				try {
					boolean noPopUp = jObject.getBoolean("NoPopUp");
					if (!PreferenceUtil.getInstance().getBoolean("initNoPopUp", false)) {
						PreferenceUtil.getInstance().setBoolean("NoPopUp", noPopUp);
					}
					PreferenceUtil.getInstance().setBoolean("initNoPopUp", true);
				} catch (JSONException e) {
				}


				try {
					String CODED_FORMAT = jObject.get("CODED_FORMAT").toString();
					if (CODED_FORMAT != null && !CODED_FORMAT.equals("")) {
						if (!PreferenceUtil.getInstance().getBoolean("initCODED_FORMAT", false)) {
							PreferenceUtil.getInstance().setString("CODED_FORMAT", CODED_FORMAT);
						}
						PreferenceUtil.getInstance().setBoolean("initCODED_FORMAT", true);
					}
				} catch (JSONException e) {
				}

				try {
					String HARDWARE_ACCELERATION = jObject.get("HARDWARE_ACCELERATION").toString();
					if (HARDWARE_ACCELERATION != null && !HARDWARE_ACCELERATION.equals("")) {
						if (!PreferenceUtil.getInstance().getBoolean("initHARDWARE_ACCELERATION", false)) {
							PreferenceUtil.getInstance().setString("HARDWARE_ACCELERATION", HARDWARE_ACCELERATION);
						}
						PreferenceUtil.getInstance().setBoolean("initHARDWARE_ACCELERATION", true);
					}
				} catch (JSONException e) {
				}

				try {
					String ACOUSTIC_CODE = jObject.get("ACOUSTIC_CODE").toString();
					if (ACOUSTIC_CODE != null && !ACOUSTIC_CODE.equals("")) {
						if (!PreferenceUtil.getInstance().getBoolean("initACOUSTIC_CODE", false)) {
							PreferenceUtil.getInstance().setString("ACOUSTIC_CODE", ACOUSTIC_CODE);
						}
						PreferenceUtil.getInstance().setBoolean("initACOUSTIC_CODE", true);
					}
				} catch (JSONException e) {
				}

				try {
					String BUILT_IN_AEC = jObject.get("BUILT_IN_AEC").toString();
					if (BUILT_IN_AEC != null && !BUILT_IN_AEC.equals("")) {
						if (!PreferenceUtil.getInstance().getBoolean("initBUILT_IN_AEC", false)) {
							PreferenceUtil.getInstance().setString("BUILT_IN_AEC", BUILT_IN_AEC);
						}
						PreferenceUtil.getInstance().setBoolean("initBUILT_IN_AEC", true);
					}
				} catch (JSONException e) {

				}

				try {
					String BUILT_IN_AGC = jObject.get("BUILT_IN_AGC").toString();
					if (BUILT_IN_AGC != null && !BUILT_IN_AGC.equals("")) {
						if (!PreferenceUtil.getInstance().getBoolean("initBUILT_IN_AGC", false)) {
							PreferenceUtil.getInstance().setString("BUILT_IN_AGC", BUILT_IN_AGC);
						}
						PreferenceUtil.getInstance().setBoolean("initBUILT_IN_AGC", true);
					}
				} catch (JSONException e) {

				}

				try {
					String BUILT_IN_NS = jObject.get("BUILT_IN_NS").toString();
					if (BUILT_IN_NS != null && !BUILT_IN_NS.equals("")) {
						if (!PreferenceUtil.getInstance().getBoolean("initBUILT_IN_NS", false)) {
							PreferenceUtil.getInstance().setString("BUILT_IN_NS", BUILT_IN_NS);
						}
						PreferenceUtil.getInstance().setBoolean("initBUILT_IN_NS", true);
					}
				} catch (JSONException e) {
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * VideoParameter is a comma list read by position: 0 to 5 are the codec and audio keys, 6
	 * isASAutoAnswer, 7 BundlePolicy, 8 RtcpMuxPolicy and an optional 9 OPENSLES, so it needs at
	 * least nine fields. For example, "a,b,c,d,e,f,g,h,i" sets nine keys and leaves OPENSLES as it
	 * was, while a tenth field also sets it.
	 */
	private void applyVideoParameters() {
		String videoParameter = FragmentSwitcher.getInstance().getOwner().getString(R.string.VideoParameter);
		// String.split drops trailing empty fields, so a trailing comma does not add an empty
		// tenth field.
		String[] params = videoParameter.split(",");
		PreferenceUtil.getInstance().setString("CODED_FORMAT",params[0]);
		PreferenceUtil.getInstance().setString("HARDWARE_ACCELERATION",params[1]);
		PreferenceUtil.getInstance().setString("ACOUSTIC_CODE",params[2]);
		PreferenceUtil.getInstance().setString("BUILT_IN_AEC",params[3]);
		PreferenceUtil.getInstance().setString("BUILT_IN_AGC",params[4]);
		PreferenceUtil.getInstance().setString("BUILT_IN_NS",params[5]);
		PreferenceUtil.getInstance().setString("isASAutoAnswer",params[6]);

		PreferenceUtil.getInstance().setString("BundlePolicy",params[7]);
		PreferenceUtil.getInstance().setString("RtcpMuxPolicy",params[8]);
		if(params.length>=10){
			PreferenceUtil.getInstance().setString("OPENSLES",params[9]);
		}
		// NoDisturbMode and BLEOPTION default to "1" only when unset, so stored choices survive
		// restarts; vedioModel defaults to "2" only with the "sd" function.
		if(PreferenceUtil.getInstance().getString("NoDisturbMode", "").equals(""))
			PreferenceUtil.getInstance().setString("NoDisturbMode", "1");
		if(PreferenceUtil.getInstance().getString("BLEOPTION", "").equals(""))
			PreferenceUtil.getInstance().setString("BLEOPTION", "1");

		if(CommonUtils.judgeFunction("sd"))
		{
			if(PreferenceUtil.getInstance().getString("vedioModel", "").equals("")){
				PreferenceUtil.getInstance().setString("vedioModel", "2");
			}
		}
	}

	/**
	 * forced true blanks the screen and shows BlackFragment, and forced false restores the saved
	 * brightness and steps back. Nothing else happens unless BrightscreenWay is "1", but the
	 * counter rises first, which voids any delayed request queued before this call.
	 */
	private void updateScreenBrightness(boolean forced) {
		messageCounter++; // every update, message counter increase 1

		String brightnessWay = PreferenceUtil.getInstance().getString("BrightscreenWay","0");
		if (!brightnessWay.equals("1"))
			return;
		Log.e("sub", "addorRemoveBlackFragment=" + forced + ","
				+ PreferenceUtil.getInstance().getBoolean("isGoBackground", false));

		// In forced mode, a background state recorded by onStop first marks "isBackground" true
		// and brings the host to the front. Otherwise "isBackground" is cleared, unless
		// BlackFragment is already shown.
		if (forced) {
			if (PreferenceUtil.getInstance().getBoolean("isGoBackground", false)) {
				HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("isBackground", true);
				HostInterfaceManager.getHostApplicationItf().toForegrand();
			}

			else {
				if (FragmentSwitcher.getInstance().currentTag != null
						&& !FragmentSwitcher.getInstance().currentTag.equals(BlackFragment.class.getName()))
					HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("isBackground", false);
			}

			// Calls are never blanked. State is captured only while BlackFragment is not yet up,
			// so a second forced call cannot overwrite the saved level with the 0 it set.
			if (FragmentSwitcher.getInstance().currentTag != null
					&& !FragmentSwitcher.getInstance().currentTag.equals("call_in")
					&& !FragmentSwitcher.getInstance().currentTag.equals("call_out")
					&& !FragmentSwitcher.getInstance().currentTag.equals(BlackFragment.class.getName()))
			{
				HostInterfaceManager.getHostApplicationItf().addlog("close screen");
				// In automatic mode only the flag is kept, because the restore sets 255 and then
				// re-enables automatic mode. In manual mode the current level is saved.
				if (BrightnessTools.isAutoBrightness(FragmentSwitcher.getInstance().getOwner().getContentResolver())) { // 判断是否开启了自动亮度调节
					autoBrightness = true;
					BrightnessTools.stopAutoBrightness(FragmentSwitcher.getInstance().getOwner()); // 关闭亮度自动调节
				} else {
					autoBrightness = false;
					savedBrightness = BrightnessTools.getScreenBrightness(FragmentSwitcher.getInstance().getOwner());
				}

				BrightnessTools.setBrightness(FragmentSwitcher.getInstance().getOwner(), 0);
				FragmentSwitcher.getInstance().chgFragment(BlackFragment.class.getName());
			}
		} else {

			HostInterfaceManager.getHostApplicationItf().addlog("open screen");

			// Restores only when the screen was blanked or a call is up; under any other tag the
			// unforced call changes nothing. chgFragment("back") then leaves the current fragment.
			if (FragmentSwitcher.getInstance().currentTag != null
					&& (FragmentSwitcher.getInstance().currentTag.equals(BlackFragment.class.getName())
					|| FragmentSwitcher.getInstance().currentTag.equals("call_in")
					|| FragmentSwitcher.getInstance().currentTag.equals("call_out"))) {
				if (autoBrightness) {
					BrightnessTools.setBrightness(FragmentSwitcher.getInstance().getOwner(), 255); // 强制开屏，亮度到255
					BrightnessTools.startAutoBrightness(FragmentSwitcher.getInstance().getOwner());
				} else {
					if(savedBrightness == 0)
						savedBrightness = 255; //首次或者亮度最低时，强制设置为亮度255
					BrightnessTools.setBrightness(FragmentSwitcher.getInstance().getOwner(), savedBrightness); // 设置为原来的亮度
				}
				FragmentSwitcher.getInstance().chgFragment("back");
			}
		}

	}

	/**
	 * Created lazily in brightnessHandler's callback on the application's main looper, so
	 * updateScreenBrightness always runs on the main thread.
	 */
	Handler blackFragmentHandler;

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("sub", "mainactivity:onDestroy");
		HostInterfaceManager.getHostApplicationItf().addlog("main onDestroy");
		HostInterfaceManager.getHostApplicationItf().removeActivity(that);
		// Dropping "main_that" lets the next initViews, on a new instance, pass its identity check
		// and rebuild fragments.
		HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("main_that");
		HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("main_activity");
		// Both receivers were registered on the Application context, so they are unregistered
		// there. Nulling them means a later pass skips them, since Android throws
		// IllegalArgumentException for a receiver that is not registered.
		if (usbReceiver != null) {
			HostInterfaceManager.getHostApplicationItf().getApplication().unregisterReceiver(usbReceiver);
			usbReceiver = null;
		}
		if (changeFragmentReceiver != null) {
			HostInterfaceManager.getHostApplicationItf().getApplication().unregisterReceiver(changeFragmentReceiver);
			changeFragmentReceiver = null;
		}
		((FragmentSwitcher) FragmentSwitcher.getInstance()).clearOwner();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (FragmentSwitcher.getInstance().currentTag != null && FragmentSwitcher.getInstance().currentTag.equals(BlackFragment.class.getName())) {

			WakeLockMgr.getInst(that).showScreen(0);

		}

		// The "isGoBackground" preference and the "isBg" map entry record that the activity left
		// the foreground. onResume clears both, and updateScreenBrightness reads isGoBackground.
		HostInterfaceManager.getHostApplicationItf().addlog("bg");
		PreferenceUtil.getInstance().setBoolean("isGoBackground", true);
		HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("isBg", true);
	}

	@Override
	public void onResume() {
		super.onResume();
		HostInterfaceManager.getHostApplicationItf().addlog("fg");
		PreferenceUtil.getInstance().setBoolean("isGoBackground", false);
		HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("isBg", false);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		// A fragment is chosen here only when none is current. The choice mirrors initViews,
		// without its serviceapp branch.
		if (FragmentSwitcher.getInstance().currentTag == null) {
			FragmentSwitcher.getInstance().removeAll();
			if (PluginCommon.start_mode.equals("substitute.master")
					|| PluginCommon.start_mode.equals("obtenix.phone")) {
				if (CommonUtils.judgeFunction("face2face")) {
					if (PreferenceUtil.getInstance().getIsLogin()
							&& HostInterfaceManager.getHostApplicationItf().get_me() != null) {
						FragmentSwitcher.getInstance().chgFragment(ContactFragment.class.getName());
					} else
						FragmentSwitcher.getInstance().chgFragment(LoginFragment.class.getName());
				}
				else if (PreferenceUtil.getInstance().getIsFirstStart())
				{
					// FirstUseFragment is shown at most once, because the first-start flag is
					// cleared as soon as it is chosen.
					FragmentSwitcher.getInstance().chgFragment(FirstUseFragment.class.getName());
					PreferenceUtil.getInstance().setFirstStart(false);
				}
				else {
					if (PreferenceUtil.getInstance().getIsLogin() && HostInterfaceManager.getHostApplicationItf().get_me() != null)
						FragmentSwitcher.getInstance().chgFragment(ContactFragment.class.getName());
					else
						FragmentSwitcher.getInstance().chgFragment(LoginFragment.class.getName());
				}
			} else if (PluginCommon.start_mode.equals("substitute.sub")
					|| PluginCommon.start_mode.equals("obtenix.device")) {
				FragmentSwitcher.getInstance().chgFragment(SubContactFragment.class.getName());
			} else {
				Log.d("sub", "start_mode:" + PluginCommon.start_mode);
			}
		}
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.e("sub", "keyCode=" + keyCode);
		// During an incoming or outgoing call, volume and back keys go to whichever call fragment
		// exists, the WDMJ one when "wdmj" is on. Returning false without calling super skips the
		// activity's default handling of those keys; other keys still reach super.
		if (FragmentSwitcher.getInstance().currentTag != null
				&& (FragmentSwitcher.getInstance().currentTag.equals("call_in")
				|| FragmentSwitcher.getInstance().currentTag.equals("call_out"))) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_VOLUME_UP:
				case KeyEvent.KEYCODE_VOLUME_DOWN:
				case KeyEvent.KEYCODE_BACK: {
					if (CommonUtils.judgeFunction("wdmj")) {
						if (WDMJCallFragment.getInstance() != null)
							WDMJCallFragment.getInstance().onKeyDown(keyCode, event);
					} else {
						if (CallFragment.getInstance() != null)
							CallFragment.getInstance().onKeyDown(keyCode, event);
					}
					return false;
				}
			}
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				Log.w("sub", "KEYCODE_BACK");
				// With no current fragment, back exits the host app. On ContactFragment it
				// finishes the activity.
				if (FragmentSwitcher.getInstance().currentTag == null) {
					HostInterfaceManager.getHostApplicationItf().exit();
					return false;
				}
				else if (FragmentSwitcher.getInstance().currentTag.equalsIgnoreCase(ContactFragment.class.getName())) {
					finish();
				} else if (FragmentSwitcher.getInstance().currentTag.equalsIgnoreCase(SubContactFragment.class.getName())) {
					// On SubContactFragment back needs two presses: the first sets backPressCount
					// to 1 and shows a toast, and the second reaches 2, resets it to 0 and moves
					// the task back instead of finishing.
					backPressCount++;
					if (backPressCount == 1) {
						HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.again_pressing_to_exit));
						HostInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.again_pressing_to_exit));
					} else if (backPressCount == 2) {
						backPressCount = 0;
						exitToBackground();
					}
				} else {
					// Any other fragment goes back one step, and leaving SelectFragment also drops
					// "selmap" from the global map.
					if (FragmentSwitcher.getInstance().currentTag != null
							&& FragmentSwitcher.getInstance().currentTag.equals(SelectFragment.class.getName())) {
						HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("selmap");
					}
					FragmentSwitcher.getInstance().chgFragment("back");
				}

				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * moveTaskToBack(true) sends the whole task behind other tasks while this activity stays
	 * alive.
	 */
	public void exitToBackground() {
		that.moveTaskToBack(true);
	}

	int keyCount = 0;

	// Resets the key counter when a message arrives
	Handler keyCountResetHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			keyCount = 0;
			return false;
		}
	});

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Called when an activity you launched exits, giving you the requestCode you started it with, the
	 * resultCode it returned, and any additional data from it. <br>
	 * The <var>resultCode</var> will be RESULT_CANCELED if the activity explicitly returned that, didn't return any
	 * result, or crashed during its operation.
	 * <p>
	 * You will receive this call immediately before onResume() when your activity is re-starting.
	 * </p>
	 *
	 * @param requestCode
	 *            The integer request code originally supplied to startActivityForResult(), allowing you to
	 *            identify who this result came from.
	 * @param resultCode
	 *            The integer result code returned by the child activity through its setResult().
	 * @param data
	 *            An Intent, which can return result data to the caller (various data can be attached to Intent
	 *            "extras").
	 * @see #startActivityForResult
	 * @see #createPendingResult
	 * @see #setResult(int)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The result goes to the fragment registered under the current tag. That tag must map to a
		// fragment, since the call is made on the lookup's result directly.
		FragmentSwitcher.getInstance().getFragmentByTag(FragmentSwitcher.getInstance().currentTag)
				.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// NFC intents are consumed by NfcReader and go no further, so they neither replace
		// getIntent() nor re-run initViews.
		if (NfcReader.onIntent(intent))
			return;
		setIntent(intent);
		HostInterfaceManager.getHostApplicationItf().addlog("onNewIntent");
		if (PluginCommon.start_mode != null && !PluginCommon.start_mode.isEmpty()) {
			// initViews runs again for each new intent. Its "main_that" check rebuilds fragments
			// only when this instance is not yet registered, but system UI, the font and the
			// brightness state are refreshed every time.
			initViews();

			if (CommonUtils.judgeFunction("qmcall")) {
				// The code comes from the "startIntent" stored in the global map, not from the
				// intent passed in. Its "code" query parameter is submitted as type 1 with option
				// "2", and the loading dialog shown here is closed in both callback paths.
				Intent ent = (Intent) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("startIntent");
				if (ent != null && ent.getData() != null) {
					Uri uri = ent.getData();

					String code = uri.getQueryParameter("code");
					Log.e("sub", "funcode=" + code);
					if (code != null && !code.equals("")) {

						NBFunctionCodeInfo fc = new NBFunctionCodeInfo();
						fc.setFunctionCode(code);
						fc.setCodeType(1);
						fc.setOption(String.valueOf(2));
						LoadingDialog.showLoading("");
						HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/functioncodesubmit", "codeinfo", fc,
								functionCodeCallback);

					}
				}

			}

		} else {
			MainActivity.this.finish();
		}
	}

	ResultCallback functionCodeCallback = new ResultCallback() {

		@Override
		public void processMessage(String obj) {
			LoadingDialog.dismissLoading();
			HostInterfaceManager.getHostApplicationItf().addlog("success=" + obj);
			// The reply, with quotes removed, is split on "/", and the second piece must be a
			// numeric id. For example, "a/42" gives friend id 42 and topic "a/42". Fewer than two
			// pieces, or a non-number, throws.
			String tokens[] = obj.trim().replace("\"", "").split("/");
			String usid = tokens[1];
			FriendInfo fi = new FriendInfo();
			fi.setUser_name(StringResolver.getString(R.string.shop));
			fi.setFriend_id(Long.valueOf(usid));
			fi.setTopic_tome(obj.trim().replace("\"", ""));

			// A known user whose user_online is not 2 gets only a toast, while a null user falls
			// through to the call path. The friend is stored as the selection before
			// CallFragment.createInstance, and the switch happens only if that returns an
			// instance.
			UserInfo me = HostInterfaceManager.getHostApplicationItf().get_me();
			if (me != null && me.getUser_online() != 2) {
				HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.network_disconnected));
			} else {
				HostInterfaceManager.getHostApplicationItf().set_selFriend(fi);
				if (CallFragment.createInstance(fi) == null) {
					HostInterfaceManager.getHostApplicationItf().addlog("createInstance return null!!");
				} else {
					// The outgoing flag is set before switching to "call_out", so the call screen
					// starts in outgoing mode.
					CallUtils.getInst().setIsCallOut(true);
					FragmentSwitcher.getInstance().chgFragment("call_out");
				}
			}
		}

		@Override
		public void onError(int code) {
			LoadingDialog.dismissLoading();
			HostInterfaceManager.getHostApplicationItf().addlog("error=" + code);
			HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.calling_fail));
		}
	};

	/**
	 * Only the two device-side modes hide the bars. API 12 to 18 hide navigation and go
	 * fullscreen, and 19 and up add IMMERSIVE_STICKY, so bars shown by a swipe hide again on their
	 * own; 11 and below are left unchanged.
	 */
	public void hideSystemUi() {
		if (PluginCommon.start_mode.equals("substitute.sub")
				|| PluginCommon.start_mode.equals("obtenix.device")) {
			if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
				View v = that.getWindow().getDecorView();
				v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
			} else if (Build.VERSION.SDK_INT >= 19) {
				// for new api versions.
				View decorView = that.getWindow().getDecorView();
				int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
				decorView.setSystemUiVisibility(uiOptions);
			}
		}
	}

	/**
	 * Called from onCreate and onNewIntent. messageLayout must be found first because three of the
	 * status views are looked up inside it.
	 */
	private void initViews() {
		hideSystemUi();
		HostInterfaceManager.getHostApplicationItf().addlog("enter init");

		messageLayout = (LinearLayout) findViewById(R.id.ll_message);

		masterLayout = (RelativeLayout) findViewById(R.id.rl_substitute_mastermain);

		networkText = (TextView) messageLayout.findViewById(R.id.tv_network);
		batteryText = (TextView) messageLayout.findViewById(R.id.tv_battery);
		lowBatteryText = (TextView) messageLayout.findViewById(R.id.tv_lowbattery);
		showMsgText = (TextView) that.findViewById(R.id.tv_showmsg);

		if (PluginCommon.start_mode.equals("substitute.sub")) {

		} else if (PluginCommon.start_mode.equals("obtenix.device")) {

		}
		// An instance counts as set up once "main_that" holds it. On the first call, or for a new
		// instance after onDestroy, this registers it, binds FragmentSwitcher through
		// getController and clears old fragments before choosing one.
		if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("main_that") == null
				|| !HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("main_that").equals(that)) {
			HostInterfaceManager.getHostApplicationItf().addActivity(that);
			HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("main_that", that);
			HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("main_activity", this);
			FragmentSwitcher.getController(that);
			FragmentSwitcher.getInstance().removeAll();
			// In the phone-side modes, a logged-in user with a non-null get_me goes to
			// ServiceStaffFragment when serviceapp is on and to ContactFragment otherwise; anyone
			// else goes to LoginFragment. On first start without face2face, serviceapp skips
			// FirstUseFragment and opens LoginFragment, and the flag is cleared on both paths.
			if (PluginCommon.start_mode.equals("substitute.master")
					|| PluginCommon.start_mode.equals("obtenix.phone"))
			{
				if (CommonUtils.judgeFunction("face2face")) {
					if (PreferenceUtil.getInstance().getIsLogin()
							&& HostInterfaceManager.getHostApplicationItf().get_me() != null) {
						if (CommonUtils.judgeFunction("serviceapp"))
							FragmentSwitcher.getInstance().chgFragment(ServiceStaffFragment.class.getName());
						else
							FragmentSwitcher.getInstance().chgFragment(ContactFragment.class.getName());
					}

					else
						FragmentSwitcher.getInstance().chgFragment(LoginFragment.class.getName());
				}else if (PreferenceUtil.getInstance().getIsFirstStart()) {
					if(CommonUtils.judgeFunction("serviceapp")) {
						PreferenceUtil.getInstance().setFirstStart(false);
						FragmentSwitcher.getInstance().chgFragment(LoginFragment.class.getName());
					}else{
						FragmentSwitcher.getInstance().chgFragment(FirstUseFragment.class.getName());
						PreferenceUtil.getInstance().setFirstStart(false);
					}
				}
				else {
					if (PreferenceUtil.getInstance().getIsLogin()
							&& HostInterfaceManager.getHostApplicationItf().get_me() != null) {
						if (CommonUtils.judgeFunction("serviceapp"))
							FragmentSwitcher.getInstance().chgFragment(ServiceStaffFragment.class.getName());
						else
							FragmentSwitcher.getInstance().chgFragment(ContactFragment.class.getName());
					}
					else
						FragmentSwitcher.getInstance().chgFragment(LoginFragment.class.getName());
				}

			} else if (PluginCommon.start_mode.equals("obtenix.device")) {
				// Only obtenix.device registers the USB and fragment-switch receivers and starts
				// DeviceStateTracker here; substitute.sub reaches the log branch and gets no
				// fragment from this method.
				registerFragmentReceiver();

				DeviceStateTracker.getInstance().start();

				FragmentSwitcher.getInstance().chgFragment(SubContactFragment.class.getName());
			} else {
				Log.d("sub", "start_mode:" + PluginCommon.start_mode);
			}

			// A "change_tag" extra on the stored start intent then replaces the fragment just
			// chosen, passing its bundle. For "call_in", a CallFragment that reports landscape
			// first forces landscape.
			Intent startIntent = (Intent) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("startIntent");
			if (startIntent != null && startIntent.getStringExtra("change_tag") != null) {
				if (startIntent.getStringExtra("change_tag").equals("call_in")) {
					if (CallFragment.getInstance() != null && CallFragment.getInstance().isLandscape()) {
						that.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
				}
				FragmentSwitcher.getInstance().chgFragment(startIntent.getStringExtra("change_tag"),
						startIntent.getBundleExtra("change_tag_bundle"));
			}
		}
		HostInterfaceManager.getHostApplicationItf().addlog("init finished");

		// The custom font is applied only when the language is English.
		if (CommonUtils.isEnLanguage()) {
			applyTypeface((ViewGroup) getWindow().getDecorView());
		}
		/**
		 * handler that schedules delayed screen brightness updates
		 */


		if (brightnessHandler == null) {

			brightnessHandler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					// A request has what 111, and its arg1 is both the delay in milliseconds and
					// the mode: 0 restores brightness at once, and any other value blanks the
					// screen after arg1 ms. For example, a blank request with arg1 30000 is
					// stamped 5, then a restore at 10 s is stamped 6 and runs at once;
					// updateScreenBrightness raises the counter to 7, so stamp 5 no longer matches
					// at 30 s and is dropped.
					if (msg.what == 111) {
						messageCounter++;
						Message viewMsg = new Message();
						if (msg.arg1 == 0) {
							viewMsg.arg1 = 0;
						} else
							viewMsg.arg1 = 1;
						viewMsg.what = messageCounter;

						if (blackFragmentHandler == null) {
							blackFragmentHandler = new Handler(HostInterfaceManager.getHostApplicationItf().getApplication().getMainLooper(), new Handler.Callback() {
								@Override
								public boolean handleMessage(Message msg) {
									HostInterfaceManager.getHostApplicationItf().addlog("blackfragmentHandler");
									Log.e("sub", "msg.what=" + msg.what + "," + messageCounter + "--" + msg.arg1);

									String brightnessWay = PreferenceUtil.getInstance().getString("BrightscreenWay","0");
									// BrightscreenWay is checked again at delivery, so turning it
									// off while a request waits cancels that request.
									if (brightnessWay.equals("1")) {
										if (msg.what == messageCounter) {
											if (msg.arg1 == 1) // forced to wakeup screen
												updateScreenBrightness(true);
											else
												// check if need to adjust screen bright based on keep light mode
												updateScreenBrightness(false);
										}
									}

									return false;
								}
							});
						}

						blackFragmentHandler.sendMessageDelayed(viewMsg, msg.arg1);
					}
					return false;
				}
			});
		}
		// Published on every call, so other code always finds this instance's handler.
		HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("blackfragmentHandler", brightnessHandler);
		// Captures the brightness state on every call made while BlackFragment is not shown, so a
		// later restore has a starting value. The manual level is re-applied as read.
		if (BlackFragment.class.getName().equals(FragmentSwitcher.getInstance().currentTag)) {
			// Keep the state captured before the screen was darkened.
		} else if (BrightnessTools.isAutoBrightness(FragmentSwitcher.getInstance().getOwner().getContentResolver())) {
			// 判断是否开启了自动亮度调节
			autoBrightness = true;
		} else {
			autoBrightness = false;
			savedBrightness = BrightnessTools.getScreenBrightness(FragmentSwitcher.getInstance().getOwner());
			Log.e("sub", "curBright=" + savedBrightness);
			BrightnessTools.setBrightness(FragmentSwitcher.getInstance().getOwner(), savedBrightness);
		}

	}

	/**
	 * 递归修改字体
	 *
	 */
	protected void applyTypeface(ViewGroup viewTree) {
		// Walks the view tree depth first and sets the asset font on each Button or TextView.
		// Button is tested first because it is a TextView subclass, and only children that match
		// none of the text types are descended into.
		Typeface tf = Typeface.createFromAsset(FragmentSwitcher.getInstance().getOwner().getAssets(),
				"fonts/SegoeUI-Regular.ttf");
		for (int i = 0; i < viewTree.getChildCount(); i++) {
			View child = viewTree.getChildAt(i);
			if (child instanceof Button) {
				((Button) child).setTypeface(tf);
			} else if (child instanceof TextView) {
				((TextView) child).setTypeface(tf);
			} else if (child instanceof EditText) {
				((EditText) child).setTypeface(tf);
			} else if (child instanceof ViewGroup) {
				applyTypeface((ViewGroup) child);
			}
		}
	}

	/**
	 * Both receivers are registered on the Application context, where onDestroy unregisters them.
	 * From API 33 the "com.renbenix.change.fragment" receiver uses RECEIVER_NOT_EXPORTED, so it
	 * takes broadcasts only from the same app and the system.
	 */
	private void registerFragmentReceiver() {
		// usb状态接收 (as MainActivity2 registers it)
		IntentFilter usbFilter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		usbReceiver = new UsbReceiver();
		HostInterfaceManager.getHostApplicationItf().getApplication().registerReceiver(usbReceiver, usbFilter);
		IntentFilter intentFilter = new IntentFilter();
		changeFragmentReceiver = new FragmentSwitchReceiver(that);// 切换fragment广播
		intentFilter.addAction("com.renbenix.change.fragment");
		if (Build.VERSION.SDK_INT >= 33) {
			HostInterfaceManager.getHostApplicationItf().getApplication().registerReceiver(changeFragmentReceiver, intentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			HostInterfaceManager.getHostApplicationItf().getApplication().registerReceiver(changeFragmentReceiver, intentFilter);
		}
	}

	private boolean flagUnused = false;
	/**
	 * 按两次返回键返回桌面*
	 */
	private int backPressCount = 0;
}
