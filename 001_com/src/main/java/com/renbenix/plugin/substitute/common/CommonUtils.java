package com.renbenix.plugin.substitute.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renbenix.base.FragmentController;
import com.renbenix.common.Notification;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.MsgInfo;
import com.renbenix.common.bean.UserInfo;
import com.renbenix.plugin.substitute.avatar.LogErrorDialog;
import com.renbenix.plugin.substitute.entity.WDRecordBean;
import com.renbenix.plugin.substitute.entity.WDRecordInfo;
import com.renbenix.plugin.substitute.fragment.CallFragment;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.wdmj.fragment.WDMJCallFragment;
import com.yyzzt.R;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Shared helpers of the plugin screens. Screens live in the owner activity of the
 * FragmentController ("owner" below); resources and services come through the host's context.
 */
public class CommonUtils {

	/** Package of the home device's desktop launcher, which takes the desk broadcasts. */
	private static final String DESK_PACKAGE = "com.obtenix.home";

	/** The app's folder name on the storage (R.string.FolderName of the host). */
	public static String getAppParentFileName() {
		return HostInterfaceManager.getHostApplicationItf().parentFileName();
	}

	/** Feature flag: the ":key:" word in R.string.OEMInfo, as the host's hasProperty reads R.string.OEM. */
	public static boolean judgeFunction(String key) {
		return context().getString(R.string.OEMInfo).contains(":" + key + ":");
	}

	public static View findViewById(View root, int id) {
		return root.findViewById(id);
	}

	/** Broadcasts key=val under action to the desktop launcher. */
	public static void sendBdcastToDesk(int val, String action, String key) {
		Intent intent = new Intent(action);
		intent.setPackage(DESK_PACKAGE);
		intent.putExtra(key, val);
		context().sendBroadcast(intent);
	}

	public static boolean deskIsInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo(DESK_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void hideSoftInput() {
		Activity owner = owner();
		if (owner == null)
			return;
		InputMethodManager imm = (InputMethodManager) owner.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(owner.getWindow().getDecorView().getWindowToken(), 0);
	}

	/** Hides the navigation bar of the owner (immersive; a swipe brings it back for a while). */
	public static void hideBottomUIMenu() {
		Activity owner = owner();
		if (owner != null)
			hideNavigation(owner.getWindow().getDecorView());
	}

	public static void hideDialogUIMenu(Dialog dialog) {
		hideNavigation(dialog.getWindow().getDecorView());
	}

	private static void hideNavigation(View decor) {
		decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/** The floating back button ("FloatDragView"), when there is one. */
	public static void showAppBackBtn() {
		setBackBtnVisibility(View.VISIBLE);
	}

	public static void hideAppBackBtn() {
		setBackBtnVisibility(View.GONE);
	}

	private static void setBackBtnVisibility(int visibility) {
		Object view = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("FloatDragView");
		if (view != null)
			((ImageView) view).setVisibility(visibility);
	}

	public static boolean isEnLanguage() {
		return context().getResources().getConfiguration().locale.getLanguage().equals("en");
	}

	/** Agency (service staff) entries are kept in the global map under "agencyService". */
	public static boolean isAgencyService(FriendInfo friend) {
		return friend != null && getAgencyService(friend.getFriend_id()) != null;
	}

	public static boolean isAgencyService(long uid) {
		return getAgencyService(uid) != null;
	}

	public static FriendInfo getAgencyService(long uid) {
		List<FriendInfo> list = agencyList();
		if (list != null) {
			for (FriendInfo info : list) {
				if (info.getFriend_id() == uid)
					return info;
			}
		}
		return null;
	}

	/** Replaces the stored agency entry that has the same id. */
	public static void setAgencyService(FriendInfo friend) {
		List<FriendInfo> list = agencyList();
		if (list == null)
			return;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getFriend_id() == friend.getFriend_id()) {
				list.set(i, friend);
				return;
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static List<FriendInfo> agencyList() {
		return (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("agencyService");
	}

	/** Timers are set and shown in Beijing time. */
	public static String getBeiJingTimeZone() {
		return "GMT+08:00";
	}

	public static String getCurrentTimeZone() {
		return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
	}

	/** Logs an agency call nobody answered, from the request ("startTime") to now. */
	public static void uploadAgencyMissed() {
		Object start = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("startTime");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		HostInterfaceManager.getHostApplicationItf().addlog("agency missed:"
				+ (start instanceof Date ? format.format((Date) start) : "") + "~" + format.format(new Date()));
	}

	/** Full-width characters to half-width (the ideographic space to a space). */
	public static String QtoB(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000')
				c[i] = ' ';
			else if (c[i] >= '\uFF01' && c[i] <= '\uFF5E')
				c[i] = (char) (c[i] - 0xFEE0);
		}
		return new String(c);
	}

	/** The owner is in the background ("isBg", kept by the main activity). */
	public static boolean xjbIsBg() {
		return Boolean.TRUE.equals(HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("isBg"));
	}

	/** Back to the desktop launcher: the owner's task goes behind it. */
	public static void xjbBackToHome() {
		Activity owner = owner();
		if (owner != null)
			owner.moveTaskToBack(true);
	}

	/** A shown two-button message dialog; the caller sets the OK action. */
	public static LogErrorDialog showDialog(String message) {
		LogErrorDialog dialog = new LogErrorDialog(owner(), R.style.MyDialog, message);
		dialog.show();
		return dialog;
	}

	/**
	 * Moves the records sent from "wdlist" to "uploaded_wdlist" in the "emergencytools" cache;
	 * records added while the upload was running stay in "wdlist".
	 */
	static void markWDRecordsUploaded(SharedPreferences cache, List<WDRecordBean> sent) {
		Gson gson = new Gson();
		Type type = new TypeToken<ArrayList<WDRecordBean>>() {
		}.getType();
		List<WDRecordBean> uploaded = gson.fromJson(cache.getString("uploaded_wdlist", ""), type);
		if (uploaded == null)
			uploaded = new ArrayList<>();
		uploaded.addAll(sent);
		List<String> sentJson = new ArrayList<>();
		for (WDRecordBean bean : sent)
			sentJson.add(gson.toJson(bean));
		List<WDRecordBean> pending = gson.fromJson(cache.getString("wdlist", ""), type);
		List<WDRecordBean> rest = new ArrayList<>();
		if (pending != null) {
			for (WDRecordBean bean : pending) {
				if (!sentJson.remove(gson.toJson(bean)))
					rest.add(bean);
			}
		}
		cache.edit().putString("uploaded_wdlist", gson.toJson(uploaded))
				.putString("wdlist", rest.isEmpty() ? "" : gson.toJson(rest)).commit();
	}

	/**
	 * Uploads the emergency tool records still pending ("wdlist" in "emergencytools"), as
	 * MessageReadCommon does for a new one; once sent they move to "uploaded_wdlist".
	 */
	public static void uploadWDList() {
		UserInfo me = HostInterfaceManager.getHostApplicationItf().get_me();
		if (me == null || me.getBind_type() != 1)
			return;
		final SharedPreferences cache = context().getSharedPreferences("emergencytools", Context.MODE_PRIVATE);
		final Gson gson = new Gson();
		final Type type = new TypeToken<ArrayList<WDRecordBean>>() {
		}.getType();
		final List<WDRecordBean> list = gson.fromJson(cache.getString("wdlist", ""), type);
		if (list == null || list.isEmpty())
			return;
		WDRecordInfo info = new WDRecordInfo();
		info.setWdRecordList(list);
		ResultCallback cb = new ResultCallback() {
			@Override
			public void processMessage(String result) {
				markWDRecordsUploaded(cache, list);
				PreferenceUtil.getInstance().setString("ignoreCode", "");
			}

			@Override
			public void onError(int code) {
				PreferenceUtil.getInstance().setString("ignoreCode", "");
			}
		};
		cb.setIsFaultTolerant(true);
		PreferenceUtil.getInstance().setString("ignoreCode", "1");
		HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/uploadwdrecordlist", "wdrecordinfo", info, cb);
	}

	/** SOS: the text by SMS (the server sends it for the own number) and as a message to the family. */
	public static void sendSmsAndMsgToAnim(String text) {
		UserInfo me = HostInterfaceManager.getHostApplicationItf().get_me();
		SendSmsUtils.send(me.getUser_tel(), text, "sendsms error:");
		sendMsgToAnim(text);
	}

	/** The text as a message to every family member (friends that are no organisation). */
	public static void sendMsgToAnim(String text) {
		UserInfo me = HostInterfaceManager.getHostApplicationItf().get_me();
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		for (FriendInfo friend : getFriendWithOutOrg()) {
			final MsgInfo msg = new MsgInfo();
			msg.setMsg_content(text);
			msg.setMsg_type(1);
			msg.setTime(time);
			msg.setSender_uid(me.getId());
			msg.setReceiver_uid(friend.getFriend_id());
			HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/pushmsg", "pushinfo", msg, new ResultCallback() {
				@Override
				public void processMessage(String result) {
					Notification notification = new Notification();
					notification.setNotify_type(1024);
					C2CMethod.send(msg.getReceiver_uid() + "", notification);
				}

				@Override
				public void onError(int code) {
					HostInterfaceManager.getHostApplicationItf().addlog("pushmsg error:" + code);
				}
			});
		}
	}

	/** Sends the SOS text once, if the SOS that set "needSendText" is still unanswered. */
	public static void judgeSend(String text) {
		Map<String, Object> map = HostInterfaceManager.getHostApplicationItf().getGlobalMap();
		if (Boolean.TRUE.equals(map.get("needSendText"))) {
			map.put("needSendText", false);
			sendSmsAndMsgToAnim(text);
		}
	}

	/** The file's text, "" when it cannot be read. */
	public static String readFileData(String path) {
		File file = new File(path);
		if (!file.isFile())
			return "";
		try (FileInputStream in = new FileInputStream(file)) {
			byte[] data = new byte[(int) file.length()];
			int n = 0;
			while (n < data.length) {
				int r = in.read(data, n, data.length - n);
				if (r < 0)
					break;
				n += r;
			}
			return new String(data, 0, n, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** Four fifths of the screen width (0) or height (1), for panels on the device screens. */
	public static int getScaleWOrH(int which) {
		DisplayMetrics metrics = context().getResources().getDisplayMetrics();
		return (which == 0 ? metrics.widthPixels : metrics.heightPixels) * 4 / 5;
	}

	/** The network line of the owner's status bar. */
	public static void showOrHideNetTips(boolean show) {
		Activity owner = owner();
		View tips = owner == null ? null : owner.findViewById(R.id.tv_network);
		if (tips != null)
			tips.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/** Stops the album slideshow. */
	public static void setPhotoPlayState() {
		HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("photoPlaying", false);
	}

	/** iOS clients may be called while shown offline (they sleep in the background). */
	public static boolean isIOS(FriendInfo friend) {
		return friend.getClient_version() != null && friend.getClient_version().toLowerCase(Locale.ROOT).contains("ios");
	}

	/** A mainland mobile number: 11 digits starting with 1[3-9]. */
	public static boolean isCellPhone(String number) {
		return number != null && Pattern.matches("1[3-9]\\d{9}", number);
	}

	/** Great-circle distance in metres. */
	public static double getDistance(double lat1, double lon1, double lat2, double lon2) {
		double r1 = Math.toRadians(lat1), r2 = Math.toRadians(lat2);
		double a = Math.sin((r2 - r1) / 2), b = Math.sin(Math.toRadians(lon2 - lon1) / 2);
		return 2 * 6378137.0 * Math.asin(Math.sqrt(a * a + Math.cos(r1) * Math.cos(r2) * b * b));
	}

	/** Online payment (Alipay) is not part of this app; the donation only says so. */
	public static void payV2(String orderInfo, Double amount) {
		HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.pay_unavailable));
	}

	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Serial numbers whose motor turns the other way; none is known. */
	public static boolean inSNScope() {
		return false;
	}

	/**
	 * The friend list without organisations: the agency services and the entries standing for them
	 * (friend_id -2 / -3). Phones (user_type 1) are the device's family and stay.
	 */
	public static List<FriendInfo> getFriendWithOutOrg() {
		List<FriendInfo> result = new ArrayList<>();
		List<FriendInfo> friends = HostInterfaceManager.getHostApplicationItf().get_friendList();
		if (friends != null) {
			for (FriendInfo friend : friends) {
				if (friend.getFriend_id() > 0 && !isAgencyService(friend))
					result.add(friend);
			}
		}
		return result;
	}

	public static String base64Encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	private static Context context() {
		return HostInterfaceManager.getHostApplicationItf().getApplication();
	}

	private static Activity owner() {
		FragmentController controller = FragmentController.getInstance();
		return controller == null ? null : controller.getOwner();
	}

	/**
	 * Video call to the friend, as ContactPagerAdapter's call button does: refused while this user
	 * or the friend (unless iOS) is offline; the call screen is then shown as "call_out".
	 */
	public static void startCallFragment(FriendInfo friend) {
		UserInfo me = HostInterfaceManager.getHostApplicationItf().get_me();
		if (me != null && me.getUser_online() != 2) {
			HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.network_disconnected));
			return;
		}
		if (friend.getUser_online() != 2 && !isIOS(friend)) {
			HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.offline_wait_a_litter));
			return;
		}
		HostInterfaceManager.getHostApplicationItf().set_selFriend(friend);
		if (judgeFunction("wdmj")) {
			WDMJCallFragment fragment = WDMJCallFragment.createInstance(friend);
			if (fragment == null) {
				HostInterfaceManager.getHostApplicationItf().addlog("createInstance return null!!");
				return;
			}
			fragment.setIsCallOut(true);
		} else {
			CallFragment fragment = CallFragment.createInstance(friend);
			if (fragment == null) {
				HostInterfaceManager.getHostApplicationItf().addlog("createInstance return null!!");
				return;
			}
			fragment.setCallOut(true);
		}
		FragmentController.getInstance().chgFragment("call_out");
	}
}
