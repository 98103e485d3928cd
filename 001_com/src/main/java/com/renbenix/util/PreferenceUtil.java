package com.renbenix.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.UserInfo;

/**
 * The app's settings, one SharedPreferences file named after the app folder. Objects are kept as
 * JSON. initPreference must run first (MyApplication.onCreate).
 */
public class PreferenceUtil {
	private static PreferenceUtil instance;
	private static final Gson gson = new Gson();

	private final SharedPreferences prefs;

	private PreferenceUtil(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	public static void initPreference(Context context, String name) {
		instance = new PreferenceUtil(context.getSharedPreferences(name, Context.MODE_PRIVATE));
	}

	public static PreferenceUtil getInstance() {
		return instance;
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void setString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public void setBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public void remove(String key) {
		prefs.edit().remove(key).commit();
	}

	// 账号
	public String getIdentity() {
		return getString("identity", "");
	}

	public void setIdentify(String identity) {
		setString("identity", identity);
	}

	public String getPassword() {
		return getString("password", "");
	}

	public void setPassword(String password) {
		setString("password", password);
	}

	public boolean getIsLogin() {
		return getBoolean("isLogin", false);
	}

	public void setIsLogin(boolean isLogin) {
		setBoolean("isLogin", isLogin);
	}

	public boolean getIsFirstStart() {
		return getBoolean("isFirstStart", true);
	}

	public void setFirstStart(boolean firstStart) {
		setBoolean("isFirstStart", firstStart);
	}

	public String getDevID() {
		return getString("devID", "");
	}

	public void setDevID(String devID) {
		setString("devID", devID);
	}

	public String getDevSN() {
		return getString("devSN", "");
	}

	public void setDevSN(String devSN) {
		setString("devSN", devSN);
	}

	/** 1 phone, 2 device, 3 sub, 4 master. */
	public int getType() {
		return prefs.getInt("type", 0);
	}

	public void setType(int type) {
		prefs.edit().putInt("type", type).commit();
	}

	public UserInfo getUserMe() {
		String json = getString("userMe", "");
		return json.isEmpty() ? null : gson.fromJson(json, UserInfo.class);
	}

	/** null forgets the user. */
	public void saveUserMe(UserInfo userMe) {
		if (userMe == null) {
			remove("userMe");
		} else {
			setString("userMe", gson.toJson(userMe));
		}
	}

	public FriendInfo getSelFriend() {
		String json = getString("selFriend", "");
		return json.isEmpty() ? null : gson.fromJson(json, FriendInfo.class);
	}

	public void saveSelFriend(FriendInfo friend) {
		if (friend == null) {
			remove("selFriend");
		} else {
			setString("selFriend", gson.toJson(friend));
		}
	}

	/** The friend list as JSON (Converter). */
	public String getFriendlist() {
		return getString("friendlist", "");
	}

	public void setFriendlst(String list) {
		setString("friendlist", list);
	}

	public void setExitNomal(boolean normal) {
		setBoolean("exitNomal", normal);
	}

	// 远程设置 (written by the host's RemotesettingOpt)
	public boolean getCallringring() {
		return getBoolean("callringring", true);
	}

	/** Start of the exception reminder period, in seconds. */
	public long getExceptionStartTime() {
		return parseLong(getString("exception_start_time", "0"));
	}

	/** End of the exception reminder period, in seconds. */
	public long getExceptionEndTime() {
		return parseLong(getString("exception_end_time", "0"));
	}

	/** Fewer detections than this in a day sends the exception SMS. */
	public int getExceptionTimesNum() {
		return (int) parseLong(getString("exception_times_num", "1"));
	}

	/** Detections counted today. */
	public int getSomneoneCount() {
		return prefs.getInt("someone_count", 0);
	}

	public void setSomneoneCount(int count) {
		prefs.edit().putInt("someone_count", count).commit();
	}

	// 设备固件版本, stored with setString("VersionNum1"/"VersionNum2")
	public int getVersionNum1() {
		return (int) parseLong(getString("VersionNum1", "0"));
	}

	public int getVersionNum2() {
		return (int) parseLong(getString("VersionNum2", "0"));
	}

	/** The bound Bluetooth device, "" if none. */
	public String getBluetoothMac() {
		return getString("BluetoothMac", "");
	}

	public void removeBluetoothMac() {
		remove("BluetoothMac");
	}

	private static long parseLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
