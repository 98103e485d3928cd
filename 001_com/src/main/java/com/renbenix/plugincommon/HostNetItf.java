package com.renbenix.plugincommon;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.renbenix.common.Notification;

import java.io.File;

/**
 * The messaging SDK as the plugin sees it (implemented by qmsdk.plugin.HostNetImp).
 */
public interface HostNetItf {
	void login(String username, String password, ResultCallback handler);

	void autologin(String username, String password, ResultCallback handler);

	/** Server call: POST path with jsonObj as JSON under jsonName. */
	void c2s_cmd(String method, String jsonName, Object jsonObj, ResultCallback handler);

	/** Message to a peer by user id. */
	void c2c_cmd(String uid, Notification noti);

	/** Message to a peer's topic. */
	void c2c_cmd_bytopic(String topic, Notification noti);

	void addNotificationProcessor(int notify_type, NotificationProcessItf processItf);

	void setProcessor(Handler handler);

	void get_verifycode(String phoneno, ResultCallback handler);

	void reset_pwd(String phoneno, ResultCallback handler);

	void fast_regist(int type, ResultCallback handler);

	void fast_login(int type, ResultCallback handler);

	void startReconnect(boolean isreconnect);

	void closeConnetion();

	void subscribe(String topic);

	void addConnectHandler(Handler handler);

	/** Uploads a bitmap to the server path given as type. */
	void c2s_uploadFile(Bitmap qrbitmap, Handler handler, String type);

	void c2s_uploadFile(File file, ResultCallback handler);

	void c2s_getBitmap(String strURL, Handler handler, BitmapFactory.Options options);
}
