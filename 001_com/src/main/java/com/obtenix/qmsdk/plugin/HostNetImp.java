/*
 * Implements the host's network interface for plugins: account actions that post a request object
 * as JSON to a server path through Utilities.doPost, plus pass-throughs to the MQTT client, peer
 * messaging, notification dispatch and uploads. Each server call wraps the caller's callback in a
 * ResultHandler that reports success as what=1 and failure as the raw error code. The login and
 * register flows first run InitSessionBaseHandler.initSession() and build their request only in
 * afterInitSession, so the post always follows a session. After a login is accepted, the shared
 * MqttUtil client is reconnected if needed and subscribed to the user's own topic. The branches
 * read shared state from PreferenceUtil (identity, password, device id, IsService), from the host
 * global map ("sdkUser") and from PluginCommon.start_mode.
 */
package com.obtenix.qmsdk.plugin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renbenix.common.Notification;
import com.renbenix.common.c2s.LoginInfo;
import com.renbenix.common.c2s.PhoneNum;
import com.renbenix.common.c2s.RegistInfo;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.HostNetItf;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.MacUtil;
import com.renbenix.util.PreferenceUtil;
import com.obtenix.qmsdk.QMCoreApi;
import com.obtenix.qmsdk.common.util.App;
import com.obtenix.qmsdk.common.util.UpLoadUtil;
import com.obtenix.qmsdk.handler.InitSessionBaseHandler;
import com.obtenix.qmsdk.handler.ResultHandler;
import com.obtenix.qmsdk.mqtt.MqttUtil;
import com.obtenix.qmsdk.net.C2CMessageUtil;
import com.obtenix.qmsdk.net.Utilities;
import com.obtenix.qmsdk.notification.NotificationService;

import java.io.File;

public class HostNetImp implements HostNetItf {

	/**
	 * Sent as the PhoneNum type by get_verifycode when the host global map marks an SDK user, in
	 * place of the numeric type strings "4" or "1".
	 */
	public static final String REGIST_TYPE_SDK_PHONE="SDK USER";

	/**
	 * 登录
	 * 
	 * @param username
	 * @param password
	 * @param handler
	 */
	public void login(final String username, final String password, final ResultCallback handler) {
		// Runs only when the server accepts the login, so identity, password and the logged-in
		// flag are stored only after success.
		final ResultHandler loginHandler =new ResultHandler(){
			@Override
			public void processMessage(String result) {
				Log.d("main", "login:" + result);

				PreferenceUtil.getInstance().setIdentify(username);
				PreferenceUtil.getInstance().setPassword(password);
				PreferenceUtil.getInstance().setIsLogin(true);

				// If MQTT is down, the user is marked online and a reconnect is started before
				// subscribing; the subscribe call runs in both cases.
				if (!MqttUtil.getInstance(HostInterfaceManager.getHostApplicationItf().getApplication()).isConnected()) {
					App.getInst().getUserMe().setUser_online(1);
					MqttUtil.startReconnect(false);
				}
				MqttUtil.getInstance(HostInterfaceManager.getHostApplicationItf().getApplication()).subscribe(App.getInst().getUserMe().getTopic_tome());
				// Unlike c2s_cmd, success reaches the caller as a bare what=1 with no response
				// body.
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onError(int error) {
				handler.sendEmptyMessage(error);
			}
		};
		
		// Session errors and login errors both reach the caller as plain error codes through the
		// same callback.
		InitSessionBaseHandler handler2=new InitSessionBaseHandler(){

			@Override
			public void onError(int msg) {
				handler.sendEmptyMessage(msg);
			}

			@Override
			public void afterInitSession() {
				LoginInfo login = new LoginInfo(App.getInst().getVersionName(), App.getInst().getPluginVersionName());
				login.setLogin_type(1);
				login.setUser_pwd(password);
				login.setUser_tel(username);
				login.setDev_id(PreferenceUtil.getInstance().getDevID());
				// User type priority: sdkUser "1" gives 5 and sends the API key as device serial;
				// otherwise IsService "1" gives 6; otherwise start_mode "substitute.master" gives
				// 4, else 1. Example: sdkUser absent, IsService "0", start_mode "substitute.sub"
				// gives type 1.
				Object sdk_Obj= HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("sdkUser");
				String isService=PreferenceUtil.getInstance().getString("IsService","0");
				// The global map value is cast to String, so a non-String value under "sdkUser"
				// throws ClassCastException here.
				if(sdk_Obj!=null&&((String)sdk_Obj).equals("1")){
					login.setUser_type(5);
					login.setDevice_serial_num(QMCoreApi.getApi_key());
				}else if(isService!=null&&isService.equals("1")){
					login.setUser_type(6);
				}
				else {
					if ((PluginCommon.start_mode.equals("substitute.master"))) {
						login.setUser_type(4);
					} else {
						login.setUser_type(1);
					}
				}
				Utilities.doPost("/app/login", "logininfo", login, loginHandler);
			}};
			// Logged before the session starts, so the entry appears even if session init then
			// fails.
			HostInterfaceManager.getHostApplicationItf().addlog("login");
			handler2.initSession();
	}

	/**
	 * 自动登录
	 * 
	 * @param username
	 * @param password
	 * @param handler
	 */
	public void autologin(final String username, final String password, final ResultCallback handler) {
		// Same flow as login except login_type is 2 and the logged-in flag is not set. Here the
		// topic is subscribed before the connection check instead of after it.
		ResultHandler loginHandler =new ResultHandler(){
			@Override
			public void processMessage(String result) {
				Log.d("main", "autologin:" + result);

				PreferenceUtil.getInstance().setIdentify(username);
				PreferenceUtil.getInstance().setPassword(password);

				MqttUtil.getInstance(HostInterfaceManager.getHostApplicationItf().getApplication()).subscribe(App.getInst().getUserMe().getTopic_tome());
				if (!MqttUtil.getInstance(HostInterfaceManager.getHostApplicationItf().getApplication()).isConnected()) {
					App.getInst().getUserMe().setUser_online(1);
					MqttUtil.startReconnect(false);
				}
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onError(int error) {
				handler.sendEmptyMessage(error);
			}
		};
		
		InitSessionBaseHandler handler2=new InitSessionBaseHandler(){

			@Override
			public void onError(int msg) {
				handler.sendEmptyMessage(msg);
			}

			@Override
			public void afterInitSession() {
				LoginInfo login = new LoginInfo(App.getInst().getVersionName(), App.getInst().getPluginVersionName());
				login.setLogin_type(2);
				login.setUser_pwd(password);
				login.setUser_tel(username);
				login.setDev_id(PreferenceUtil.getInstance().getDevID());
				Object sdk_Obj= HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("sdkUser");
				String isService=PreferenceUtil.getInstance().getString("IsService","0");
				if(sdk_Obj!=null&&((String)sdk_Obj).equals("1")){
					login.setUser_type(5);
					login.setDevice_serial_num(QMCoreApi.getApi_key());
				}else if(isService!=null&&isService.equals("1")){
					login.setUser_type(6);
				}
				else {
					if ((PluginCommon.start_mode.equals("substitute.master"))) {
						login.setUser_type(4);
					} else {
						login.setUser_type(1);
					}
				}
				Utilities.doPost("/app/login", "logininfo", login, loginHandler);
			}};
		HostInterfaceManager.getHostApplicationItf().addlog("login");
		handler2.initSession();
	}

	/**
	 * 请求并接收服务端消息
	 * 
	 * @param method
	 * @param jsonName
	 * @param jsonObj
	 * @param handler
	 */
	public void c2s_cmd(String method, String jsonName, Object jsonObj, final ResultCallback handler) {
		
		// Any exception thrown while building or posting is printed and swallowed, so the caller
		// gets no message in that case.
		try{
			ResultHandler rlst=new ResultHandler(){
				@Override
				public void processMessage(String result) {
					Message msg = new Message();
					msg.obj = result;
					msg.what = 1;
					handler.sendMessage(msg);
				}
				@Override
				public void onError(int error) {
					handler.sendEmptyMessage(error);
				}
			};
			// With a null callback, doPost gets a null result handler and the reply is ignored.
			// Otherwise the callback's fault-tolerance flag is copied onto the wrapper.
			if (handler!=null){
				rlst.setIsFaultTolerant(handler.isFaultTolerant());
			}else
				rlst=null;
			Utilities.doPost(method, jsonName, jsonObj, rlst);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 向对端发送消息
	 * 
	 * @param uid
	 * @param noti
	 */
	public void c2c_cmd(String uid, Notification noti) {
		// Delivers a notification to one peer addressed by user id; the method below addresses an
		// MQTT topic instead.
		C2CMessageUtil.sendmsgbyid(uid, noti);
	}
	public void c2c_cmd_bytopic(String topic, Notification noti) {
		C2CMessageUtil.sendmsgbytopic(topic, noti);
	}
	
	/**
	 * 添加消息回调
	 */
	public void addNotificationProcessor(int notify_type, NotificationProcessItf processItf) {
		// Registers a processor in the NotificationService singleton for one notification type.
		NotificationService.instance().addNotificationProcessor(notify_type, processItf);
	}

	/**
	 * 设置handler
	 * 
	 * @param handler
	 */
	public void setProcessor(Handler handler) {
		NotificationService.instance().setProcessor(handler);
	}

	/**
	 * 获取验证码
	 * 
	 * @param phoneno
	 * @param handler
	 */
	public void get_verifycode(final String phoneno, final ResultCallback handler) {
		
		// Used only for recovery: when the server answers with error 10, a new session is set up
		// and afterInitSession calls get_verifycode again with the same arguments, building fresh
		// handlers.
		final InitSessionBaseHandler initSessionhandler =new InitSessionBaseHandler(){

			@Override
			public void afterInitSession() {
				get_verifycode(phoneno,handler);
			}

			@Override
			public void onError(int msg) {
				handler.sendEmptyMessage(msg);
			}};
		
		ResultHandler verifyHandler =new ResultHandler(){

			@Override
			public void processMessage(String result) {
				HostInterfaceManager.getHostApplicationItf().addlog("get verify code ok");
				Message msg = new Message();
				msg.obj = result;
				msg.what = 1;
				handler.sendMessage(msg);
			}

			@Override
			public void onError(int error) {
				// Error 10 is taken to need a new session and is not forwarded; every other code
				// goes straight to the caller.
				if(error==10){
					initSessionhandler.initSession();
				}else{
					handler.sendEmptyMessage(error);
				}
				
			}};
		// phoneno must be non-null. An empty number posts nothing and the callback is never
		// invoked.
		if (!phoneno.isEmpty()) {
			PhoneNum phone = new PhoneNum();
			phone.setPhonenum(phoneno);
			Object sdk_Obj= HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("sdkUser");
			// Type selection: SDK user gives REGIST_TYPE_SDK_PHONE, master mode gives "4", any
			// other mode "1".
			if(sdk_Obj!=null&&((String)sdk_Obj).equals("1")){
				phone.setType(HostNetImp.REGIST_TYPE_SDK_PHONE);
			}else{
				if ((PluginCommon.start_mode.equals("substitute.master"))) {
					phone.setType("4");
				} else {
					phone.setType("1");
				}
			}
			Utilities.doPost("/app/verify", "phonenum", phone, verifyHandler);
		}

	}

	/**
	 * 重置密码
	 * 
	 * @param phoneno
	 * @param handler
	 */
	public void reset_pwd(final String phoneno, final ResultCallback handler) {
		
		// Same error-10 session retry as get_verifycode, re-entering reset_pwd with the same
		// arguments.
		final InitSessionBaseHandler initSessionhandler =new InitSessionBaseHandler(){

			@Override
			public void afterInitSession() {
				reset_pwd(phoneno,handler);
			}

			@Override
			public void onError(int msg) {
				handler.sendEmptyMessage(msg);
			}};
		
		ResultHandler resetHandler =new ResultHandler(){

			@Override
			public void processMessage(String result) {
				HostInterfaceManager.getHostApplicationItf().addlog("reset pwd ok!");
				Message msg = new Message();
				msg.obj = result;
				msg.what = 1;
				handler.sendMessage(msg);
			}

			@Override
			public void onError(int error) {
				if(error==10){
					initSessionhandler.initSession();
				}else{
					handler.sendEmptyMessage(error);
				}
				
			}};
		if (!phoneno.isEmpty()) {
			PhoneNum phone = new PhoneNum();
			phone.setPhonenum(phoneno);
			// Unlike get_verifycode, the sdkUser flag is not consulted; only start_mode picks "4"
			// or "1".
			if ((PluginCommon.start_mode.equals("substitute.master"))) {
				phone.setType("4");
			} else {
				phone.setType("1");
			}
			Utilities.doPost("/app/user/resetpwdrequest", "phonenum", phone, resetHandler);
		}

	}

	/**
	 * 注册
	 * 
	 * @param type
	 * @param handler
	 */
	public void fast_regist(final int type, final ResultCallback handler) {
		// The register reply handler is a field of the session handler, so it exists before
		// afterInitSession posts.
		final InitSessionBaseHandler handler2=new InitSessionBaseHandler(){
			public ResultHandler bindHandler = new ResultHandler(){

				@Override
				public void processMessage(String result) {
					HostInterfaceManager.getHostApplicationItf().addlog("regist ok");
					Message msg = new Message();
					msg.obj = result;
					msg.what = 1;
					handler.sendMessage(msg);
				}

				@Override
				public void onError(int error) {
					HostInterfaceManager.getHostApplicationItf().addlog("regist error:"+error);
					handler.sendEmptyMessage(error);
				}
			};
			
			@Override
			public void onError(int msg) {
				
				HostInterfaceManager.getHostApplicationItf().addlog("fast_regist session error:"+msg);
				handler.sendEmptyMessage(msg);
			}

			@Override
			protected void afterInitSession() {
				RegistInfo registinfo = new RegistInfo();
				registinfo.setUser_pwd(PreferenceUtil.getInstance().getPassword());
				// Device serial rule: type 3 uses the stored identity alone, other types append
				// the password. Example: identity "abc", password "xyz" gives "abc" for type 3 and
				// "abcxyz" for type 1; fast_login builds the serial with the same rule.
				if (type == 3) {
					registinfo.setDevice_serial_num(PreferenceUtil.getInstance().getIdentity());
				} else {
					registinfo.setDevice_serial_num(PreferenceUtil.getInstance().getIdentity() + PreferenceUtil.getInstance().getPassword());
				}
				registinfo.setUser_type(type);
				Utilities.doPost("/app/register", "userinfo", registinfo, bindHandler);
				HostInterfaceManager.getHostApplicationItf().addlog("start regist");
				
			}
		};
		
		HostInterfaceManager.getHostApplicationItf().addlog("fast_regist");
		// Needs a stored identity and password. In "substitute.sub" mode, missing ones are filled
		// with the device MAC and a fixed password and registration continues; in any other mode
		// the method logs and returns without calling the callback.
		if (PreferenceUtil.getInstance().getIdentity().isEmpty() || PreferenceUtil.getInstance().getPassword().isEmpty()) {
			if(PluginCommon.start_mode.equals("substitute.sub")){
				PreferenceUtil.getInstance().setIdentify(MacUtil.getMac(HostInterfaceManager.getHostApplicationItf().getApplication()));
				PreferenceUtil.getInstance().setPassword("PLACEHOLDER_PASSWORD");
			}else{
				HostInterfaceManager.getHostApplicationItf().addlog("empty id or pwd");
				return;
			}
			
		}
		
		handler2.initSession();

	}

	/**
	 * 快速登录
	 * 
	 * @param type
	 * @param handler
	 */
	public void fast_login(final int type, final ResultCallback handler) {
		// Credentials are not saved on success because fast login reads them from preferences.
		// Only the MQTT reconnect and subscribe steps run before the what=1 reply.
		ResultHandler loginHandler =new ResultHandler(){

			@Override
			public void processMessage(String result) {
				MqttUtil.getInstance(HostInterfaceManager.getHostApplicationItf().getApplication()).subscribe(App.getInst().getUserMe().getTopic_tome());
				if (!MqttUtil.getInstance(HostInterfaceManager.getHostApplicationItf().getApplication()).isConnected()) {
					App.getInst().getUserMe().setUser_online(1);
					MqttUtil.startReconnect(false);
				}
				handler.sendEmptyMessage(1);
			}
			@Override
			public void onError(int error) {
				
				handler.sendEmptyMessage(error);
			}};
		
		
		InitSessionBaseHandler handler2=new InitSessionBaseHandler(){

			@Override
			public void onError(int msg) {
				
				HostInterfaceManager.getHostApplicationItf().addlog("fast_login:session error");
				handler.sendEmptyMessage(msg);
			}

			@Override
			public void afterInitSession() {
				HostInterfaceManager.getHostApplicationItf().addlog("fast_login:afterInitSession");
				LoginInfo login = new LoginInfo(App.getInst().getVersionName(), App.getInst().getPluginVersionName());
				login.setLogin_type(1);
				login.setUser_pwd(PreferenceUtil.getInstance().getPassword());
				// Must stay in step with fast_regist so the serial sent at login matches the one
				// registered.
				if (type == 3) {
					login.setDevice_serial_num(PreferenceUtil.getInstance().getIdentity());
				} else {
					login.setDevice_serial_num(PreferenceUtil.getInstance().getIdentity() + PreferenceUtil.getInstance().getPassword());
				}
				// Both version keys, spelled as shown, must be present in the global map; a
				// missing entry throws NullPointerException on toString().
				login.setClient_version(HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("main_verion_str").toString());
				login.setPlugin_version(HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("plugin_verion_str").toString());
				login.setDev_id(PreferenceUtil.getInstance().getDevID());
				login.setUser_type(type);
				Utilities.doPost("/app/login", "logininfo", login, loginHandler);
			}};
		HostInterfaceManager.getHostApplicationItf().addlog("fast_login");
		// Same credential precondition and "substitute.sub" fallback as fast_regist, checked
		// before any session is started.
		if (PreferenceUtil.getInstance().getIdentity().isEmpty() || PreferenceUtil.getInstance().getPassword().isEmpty()) {
			if(PluginCommon.start_mode.equals("substitute.sub")){
				PreferenceUtil.getInstance().setIdentify(MacUtil.getMac(HostInterfaceManager.getHostApplicationItf().getApplication()));
				PreferenceUtil.getInstance().setPassword("PLACEHOLDER_PASSWORD");
			}else{
				HostInterfaceManager.getHostApplicationItf().addlog("empty id or pwd!");
				return;
			}
		}
		handler2.initSession();

	}

	/**
	 * 重连
	 * 
	 * @param isreconnect
	 */
	public void startReconnect(boolean isreconnect) {
		// Forwards the reconnect flag unchanged to the static MqttUtil method.
		MqttUtil.startReconnect(isreconnect);
	}

	/**
	 * 关闭
	 * 
	 */
	public void closeConnetion() {
		// getInst() is checked for null first, so with no client instance this method does
		// nothing.
		if (MqttUtil.getInst() != null) {
			MqttUtil.getInst().finish();
		}

	}

	public void subscribe(String topic) {
		MqttUtil.getInstance(HostInterfaceManager.getHostApplicationItf().getApplication()).subscribe(topic);
	}

	/**
	 * Sets the handler on the shared MQTT client, obtained with getInstance() on the host
	 * application.
	 */
	public void addConnectHandler(Handler handler) {
		MqttUtil.getInstance(HostInterfaceManager.getHostApplicationItf().getApplication()).setConHandler(handler);
	}

	/**
	 * 上传图片
	 * @param qrbitmap
	 * @param handler
	 * @param type
	 */
	public void c2s_uploadFile(final Bitmap qrbitmap, final Handler handler, String type) {
		// The wrapper is built with the app's main looper, and the caller receives a plain Handler
		// message: what=1 with the result string, or the error code.
		final ResultHandler rsHandler = new ResultHandler(App.getInst().getMainLooper()) {

			@Override
			public void processMessage(String result) {
				Message msg = new Message();
				msg.obj = result;
				msg.what = 1;
				handler.sendMessage(msg);

			}

			@Override
			public void onError(int error) {
				handler.sendEmptyMessage(error);
			}
		};
		Utilities.uploadFile(qrbitmap, rsHandler, type);
	}
	
	/**
	 * 上传文件
	 * @param file
	 * @param handler
	 */
	public void c2s_uploadFile(final File file, final ResultCallback handler){
		// Files go through UpLoadUtil rather than Utilities, but the reply uses the same what=1 /
		// error-code convention.
		UpLoadUtil.uploadFile(file, new ResultHandler() {

			@Override
			public void processMessage(String result) {
				Message msg = new Message();
				msg.obj = result;
				msg.what = 1;
				handler.sendMessage(msg);

			}

			@Override
			public void onError(int error) {
				handler.sendEmptyMessage(error);
			}
		});
	}
	
	/**
	 * 从URL下载图片
	 * @param strURL
	 * @param handler
	 * @param options
	 */
	public void c2s_getBitmap(final String strURL, final Handler handler, final BitmapFactory.Options options){
		// The caller's Handler is passed straight to Utilities with no wrapper, so the messages it
		// receives are whatever getBitmapFromURL sends.
		Utilities.getBitmapFromURL(strURL, handler, options);
	}

}
