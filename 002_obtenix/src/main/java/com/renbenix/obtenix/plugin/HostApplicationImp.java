/*
 * Host side of the plugin interface: plugins call it to reach the running application. Most
 * methods forward directly to the MyApplication.application singleton, and the deprecated
 * Bluetooth and charging calls only write a log line. startActivity launches the current plugin's
 * activity through DLPluginManager and a proxy activity. hostMethod dispatches string-named
 * operations, and it keeps the UpdateManager and Camera in fields so later calls can reach them.
 * oneKeyRequestVideoCall chooses a contact for a call, or sends an SOS SMS when none has status 2.
 */
package com.renbenix.obtenix.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.UserInfo;
import com.renbenix.common.c2c.RemoteSettingNotification;
import com.renbenix.common.c2s.SMSInfo;
import com.renbenix.plugincommon.HostApplicationItf;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.VideoHistory;
import com.renbenix.obtenix.MyApplication;
import com.renbenix.obtenix.common.Utilities;
import com.obtenix.qmsdk.database.DBOperate;
import com.renbenix.obtenix.remotesetting.RemotesettingOpt;
import com.renbenix.obtenix.ui.SendSMSRspHandler;
import com.renbenix.obtenix.ui.substitute.SafeDLProxyActivity;
import com.renbenix.obtenix.update.UpdateManager;
import com.renbenix.obtenix.util.UploadLogUtil;
import com.ryg.dynamicload.internal.DLIntent;
import com.ryg.dynamicload.internal.DLPluginManager;
import com.ryg.dynamicload.internal.DLPluginPackage;
import com.yyzzt.phone.R;

import java.util.List;
import java.util.Map;

public class HostApplicationImp implements HostApplicationItf {

	public void addIconToStatusbar(){
		// Passes the host application's own launcher icon resource id.
		MyApplication.application.addIconToStatusbar(MyApplication.application.getApplicationInfo().icon);
	}
	
	public void addIconToStatusbar(String notificationInfo){
		MyApplication.application.addIconToStatusbar(MyApplication.application.getApplicationInfo().icon,notificationInfo);
	}

	public void deleteIconFromStatusbar(){
		MyApplication.application.deleteIconFromStatusbar();
	}

	public void addlog(String s){
		MyApplication.application.addLog(s);
	}


	public void set_friendList( List<FriendInfo> friendList){
		MyApplication.application.setFriendList(friendList);
	}

	public List<FriendInfo> get_friendList(){
		return MyApplication.application.getUserListResultClone();
	}

	public void set_selFriend( FriendInfo infor){
		MyApplication.application.setSelFriend(infor);
	}

	public FriendInfo get_selFriend(){
		return MyApplication.application.getSelFriend();
	}

	public FriendInfo get_friendById(long userid){
		return MyApplication.application.getFriendById(userid);
	}

	public void del_friend(long friendId){
		MyApplication.application.deleteFriend(friendId);
	}

	public void add_friend(FriendInfo friendinfo){
		MyApplication.application.addFriend(friendinfo);
	}
	
	public void removeOffline(long friendId){
		MyApplication.application.removeOffline(friendId);
	}
	
	public void addOfflineList(String friendId){
		MyApplication.application.addOfflineList(friendId);
	}

	public boolean modifyFriendInfoByid(FriendInfo mfriendInfo){
		return MyApplication.application.modifyFriendInfoByid(mfriendInfo);
	}

	public void setAllFriendOffline(){
		MyApplication.application.setAllContactOffline();
	}

	public void setOfflineTimer(int iwait){
		MyApplication.application.setOfflineTimer(iwait);
	}

	public void set_me(UserInfo me){
		MyApplication.application.setUserMe(me);
	}

	public UserInfo get_me(){
		return MyApplication.application.getUserMe();
	}

	public void exit(){
		MyApplication.application.exit(false);
	}

	/**
	 * Both branches pass 1000 and differ only in whether the forced restart is used.
	 */
	public void restart(boolean isForce){
		MyApplication.application.addLog("plugin do restart!");
		if(isForce){
			MyApplication.application.reStartForce(1000);
		}else{
			MyApplication.application.reStart(1000);
		}
	}

	public MediaPlayer getMediaPlayerInstance(boolean flag){
		return MyApplication.application.getMediaPlayerInstance(flag);
	}

	public void releaseMediaPlayerInstance(){
		MyApplication.application.releaseMediaPlayerInstance();
	}

	public void playTipSound(){
		MyApplication.application.playTipSound();
	}

	public void startDeamonService(){
		//plugin start deamonservice
	}

	public void keepDeamonService(){
		//plugin keepdeamonservice
	}

	public void startTimerThread(long imicroSeconds, Handler handle_message){
		MyApplication.application.startTimerThread(imicroSeconds, handle_message);
	}

	public void checkTimerThread(){
		MyApplication.application.checkTimerThread();
	}

	public boolean isBackground(){
		return MyApplication.application.isBackground();
	}
	
	public void playMedicationSound(){
		MyApplication.application.playMedicationSound();
	}

	/**
	 * Goes through Utilities.showToast, so nothing is shown while the application singleton is
	 * null.
	 */
	public void toast(String s){
		//for plugin toast
		Utilities.showToast(s,MyApplication.application);
	}
	
	/**
	 * This and the following deprecated methods are kept for the interface; each only logs, and
	 * the boolean ones return false.
	 */
	@Deprecated
	public void initBluetooth(){
		MyApplication.application.addLog("initBluetooth already not use!");
	}
	
	@Deprecated
	public void addBluetoothAction(int[] action_ids, Handler handler){
		MyApplication.application.addLog("addBluetoothAction already not use!");
	}
	
	@Deprecated
	public void rmvBluetoothAction(Handler handler){
		MyApplication.application.addLog("rmvBluetoothAction already not use!");
	}
	
	@Deprecated
	public void setMsgHandler(Handler handler){
		MyApplication.application.addLog("setMsgHandler already not use!");
	}
	
	@Deprecated
	public void startBluetooth(){
		MyApplication.application.addLog("startBluetooth already not use!");
	}
	
	@Deprecated
	public boolean bluetoothHeartbeat(){
		MyApplication.application.addLog("bluetoothHeartbeat already not use!");
		return false;
	}
	
	@Deprecated
	public boolean isBluetoothVal(){
		MyApplication.application.addLog("isBluetoothVal already not use!");
		return false;
	}

	@Deprecated
	public void startCharging(){
		MyApplication.application.addLog("startCharging already not use!");
	}

	@Deprecated
	public void stopCharging(){
		MyApplication.application.addLog("stopCharging already not use!");
	}

	@Deprecated
	public void adjAng(String strDx, String strDy, byte cmd){
		MyApplication.application.addLog("adjAng already not use!");
	}

	@Deprecated
	public boolean writeData(byte[] data){
		MyApplication.application.addLog("writeData already not use!");
		return false;
	}
	
	public void addActivity(Activity ac)
	{
		MyApplication.application.addActivity(ac);
	}

	public void removeActivity(Activity ac)
	{
		MyApplication.application.removeActivity(ac);
	}
	
	/**
	 * The target is the plugin package named by getPluginPakageName. An empty name throws
	 * NullPointerException, and a package not known to DLPluginManager makes the method return
	 * without starting anything.
	 */
	public void startActivity( int requestCode)
	{
		DLIntent intent = new DLIntent(MyApplication.application.getPluginPakageName());
		final String packageName = intent.getPluginPackage();
		if (TextUtils.isEmpty(packageName)) {
			throw new NullPointerException("disallow null packageName.");
		}
		final DLPluginPackage pluginPackage = DLPluginManager.getInstance(MyApplication.application).getPackage(packageName);
		if (pluginPackage != null) {

			// The plugin activity's class and package travel as "extra.class" and "extra.package",
			// while the intent itself targets SafeDLProxyActivity, which hosts the plugin
			// activity.
			final String className = DLPluginManager.getInstance(MyApplication.application).getPluginActivityFullPath(intent, pluginPackage);

			intent.putExtra("extra.class", className);
			intent.putExtra("extra.package", packageName);

			intent.setClass(MyApplication.application, SafeDLProxyActivity.class);
			// NEW_TASK is needed because the activity is started from the application context
			// rather than from an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}else
		{
			return;
		}
		Log.d("main", "performStartActivityForResult");
		DLPluginManager.getInstance(MyApplication.application).performStartActivityForResult(MyApplication.application, intent, requestCode);
	}
	
	public Map<String,Object> getGlobalMap(){
		return MyApplication.application.getGlobalMap();
	}
	
	public void setGlobalMessage( Handler handle ){
		MyApplication.application.setGlobal_message(handle);
	}
	
	public Handler getGlobalMessage(){
		return MyApplication.application.getGlobal_message();
	}

	/**
	 * The owner is returned at once when its status is 2. A null owner returns null without any
	 * SMS.
	 */
	public FriendInfo oneKeyRequestVideoCall()
	{
		FriendInfo _friendInfo = MyApplication.application.getOwner();
		if(_friendInfo == null)
		{
			return null;
		}
		else if(_friendInfo.getUser_online() == 2)
			return _friendInfo;

		//get online qjali list
		List<FriendInfo> _tempFriendInfoList = MyApplication.application.getUserListResultClone();

		try {

			_friendInfo = findOnlineContactFirst(_tempFriendInfoList);
			if(_friendInfo != null){
				return _friendInfo;
			}

			toast(MyApplication.application.getString(R.string.no_online_contactors));
			MyApplication.application.addLog("no online friend send sms");

			SendSMSRspHandler _handler = new SendSMSRspHandler();
			SMSInfo _sms = new SMSInfo();
			// The text is the pre_sos_sms string, then the current user's name, then the
			// suffix_sos_sms string.
			_sms.setContent(MyApplication.application.getString(R.string.pre_sos_sms)
					+ MyApplication.application.getUserMe().getUser_name()
					+ MyApplication.application.getString(R.string.suffix_sos_sms));
			// The phone number comes from the current user's own record. The request goes to
			// "/app/user/sendsms", and SendSMSRspHandler handles the reply.
			_sms.setPhonenum(MyApplication.application.getUserMe().getUser_tel());
			HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/sendsms", "smsinfo", _sms, _handler);

		}
		finally {
			// Runs on every path out of the try, including the early return of an online contact.
			if(_tempFriendInfoList != null)
				_tempFriendInfoList.clear();
		}

		MyApplication.application.addLog("oneKeyRequestVideoCall");
		// The SMS path also ends here with null, so callers see no contact for the call.
		return null;
	}

	public void setRemoteSetting( RemoteSettingNotification notification){
		RemotesettingOpt.setRemoteSetting(notification);
	}

	/**
	 * Set by "check_main_update". "cancel_update" does nothing until one has been created, and it
	 * reaches only the most recent one.
	 */
	UpdateManager manager;
	// "get_camera": kept open, since the torch goes off when the camera is released
	Camera camera;
	/**
	 * Returns "error" when there is no current activity for a main update, a value object for the
	 * getter operations, "done" for startActivity, and the cached camera for "get_camera". Every
	 * other operation, including an unknown one, returns "ok".
	 */
	public Object hostMethod(String operation, String params, Handler callback){
		if( operation.equals("check_plugin_update")){
			MyApplication.application.checkPluginUpdate();
		}else if( operation.equals("check_main_update")){
			Activity ac = MyApplication.application.getCurrent();
			if( ac == null)
				return "error";

			manager = new UpdateManager(ac,null,callback);
			manager.checkUpdate();

		}else if( operation.equals("check_plugin_version")){
			MyApplication.application.checkPluginVersion(callback);
		}else if( operation.equals("cancel_update")){
			if(manager != null)
				manager.setCancel(true);
		}else if( operation.equals("startWatchDog")){
			MyApplication.application.startWatchDog();
		}else if( operation.equals("resetWatchDog")){
			MyApplication.application.resetWatchDog();
		}else if( operation.equals("getStartIntent")){
			return MyApplication.application.getStartIntent();
		}else if( operation.equals("getDefaultIcon")){
			// Names the contact photo drawable by its full resource name inside the host package.
			Intent.ShortcutIconResource bp = new Intent.ShortcutIconResource();
			bp.packageName = MyApplication.application.getPackageName();
			bp.resourceName = MyApplication.application.getResources().getResourceName(R.drawable.pic_contact_photo_onlie);
			return bp;
		}else if( operation.equals("get_app_name")){
			return MyApplication.application.getString(R.string.app_name);
		}else if( operation.equals("startActivity")){
			// Passes requestCode -1.
			startActivity(-1);
			return "done";
		}else if( operation.equals("get_camera")){
			// VideoCtrlProcessor switches the torch on it; null when there is no camera to open
			if (camera == null) {
				// Once opened, the same Camera is returned on every later call. A RuntimeException
				// leaves the field null, so the next call tries to open it again.
				try {
					camera = Camera.open();
				} catch (RuntimeException e) {
				}
			}
			return camera;
		}
		
		return "ok";
	}

	public String parentFileName(){
		return MyApplication.getParentFileName();
	}
	
	public void uploadRecordVideo()
	{
		MyApplication.uploadRecordVideo();
	}
	
	public void uploadLog() {
		UploadLogUtil.uploadLog(null);
	}
	
	public void toForegrand(){
		MyApplication.application.toForegrand();
	}
	
	public List<VideoHistory> getHistoryById(Context context, String path,String id){
		// A new DBOperate is created for each call; no database object is cached.
		DBOperate dbop = new DBOperate();
		return dbop.getHistoryById(context, path, id);
	}
	
	public void addHistory(Context context,String path, VideoHistory history){
		DBOperate dbop = new DBOperate();
		dbop.addHistory(context, path, history);
	}

	public RemoteSettingNotification getRemoteSetting() {
		return RemotesettingOpt.getRemoteSetting();
	}

	//-----------------------------------------------------------------------------private functions--
	private FriendInfo findOnlineContactFirst(List<FriendInfo> tempfriendList)
	{
		// Returns the first non-null entry with status 2, in list order, or null for a null list,
		// an empty list or no match.
		if(tempfriendList == null || tempfriendList.isEmpty())
			return null;
		for(FriendInfo _info : tempfriendList)
		{
			if(_info != null && _info.getUser_online() == 2)
				return _info;

		}

		return null;
	}

	@Override
	public void setBatteryStatus(int batteryStatus) {
		// 1 = low (under 15 %): the low-battery line on the plugin's home bar; 0 and 2 hide it
		MyApplication.application.actionChanged(batteryStatus == 1 ? 4 : 5);
	}

	@Override
	public Context getApplication() {
		// Returns the singleton as a Context, which is null until the application has set it.
		return MyApplication.application;
	}

}
