package com.renbenix.plugincommon;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.UserInfo;
import com.renbenix.common.c2c.RemoteSettingNotification;

import java.util.List;
import java.util.Map;

/**
 * The host's services for the plugin (implemented by the host's HostApplicationImp).
 */
public interface HostApplicationItf {
	void addIconToStatusbar();

	void addIconToStatusbar(String notificationInfo);

	void deleteIconFromStatusbar();

	void addlog(String s);

	void set_friendList(List<FriendInfo> friendList);

	List<FriendInfo> get_friendList();

	void set_selFriend(FriendInfo infor);

	FriendInfo get_selFriend();

	FriendInfo get_friendById(long userid);

	void del_friend(long friendId);

	void add_friend(FriendInfo friendinfo);

	void removeOffline(long friendId);

	void addOfflineList(String friendId);

	boolean modifyFriendInfoByid(FriendInfo mfriendInfo);

	void setAllFriendOffline();

	void setOfflineTimer(int iwait);

	void set_me(UserInfo me);

	UserInfo get_me();

	void exit();

	void restart(boolean isForce);

	MediaPlayer getMediaPlayerInstance(boolean flag);

	void releaseMediaPlayerInstance();

	void playTipSound();

	void startDeamonService();

	void keepDeamonService();

	void startTimerThread(long imicroSeconds, Handler handle_message);

	void checkTimerThread();

	boolean isBackground();

	void playMedicationSound();

	void toast(String s);

	@Deprecated
	void initBluetooth();

	@Deprecated
	void addBluetoothAction(int[] action_ids, Handler handler);

	@Deprecated
	void rmvBluetoothAction(Handler handler);

	@Deprecated
	void setMsgHandler(Handler handler);

	@Deprecated
	void startBluetooth();

	@Deprecated
	boolean bluetoothHeartbeat();

	@Deprecated
	boolean isBluetoothVal();

	@Deprecated
	void startCharging();

	@Deprecated
	void stopCharging();

	@Deprecated
	void adjAng(String strDx, String strDy, byte cmd);

	@Deprecated
	boolean writeData(byte[] data);

	void addActivity(Activity ac);

	void removeActivity(Activity ac);

	void startActivity(int requestCode);

	Map<String, Object> getGlobalMap();

	void setGlobalMessage(Handler handle);

	Handler getGlobalMessage();

	FriendInfo oneKeyRequestVideoCall();

	void setRemoteSetting(RemoteSettingNotification notification);

	/** check_main_update, cancel_update, check_plugin_version, check_plugin_update, startActivity … */
	Object hostMethod(String operation, String params, Handler callback);

	String parentFileName();

	void uploadRecordVideo();

	void uploadLog();

	void toForegrand();

	List<VideoHistory> getHistoryById(Context context, String path, String id);

	void addHistory(Context context, String path, VideoHistory history);

	RemoteSettingNotification getRemoteSetting();

	void setBatteryStatus(int batteryStatus);

	Context getApplication();
}
