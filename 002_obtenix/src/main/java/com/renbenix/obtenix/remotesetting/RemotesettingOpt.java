package com.renbenix.obtenix.remotesetting;

import com.google.gson.Gson;
import com.renbenix.common.c2c.ExceptionRemind;
import com.renbenix.common.c2c.RemoteSettingNotification;
import com.renbenix.common.c2c.RemoteTimer;
import com.renbenix.util.PreferenceUtil;

import java.util.ArrayList;

/**
 * The remote settings the owner sent to this device, kept in the preferences as JSON. The ring
 * switch and the exception reminder period are also stored on their own, where PreferenceUtil
 * reads them (getCallringring, getExceptionStartTime/EndTime).
 */
public class RemotesettingOpt {
	private static final String KEY = "remote_setting";
	private static final Gson gson = new Gson();
	private static RemoteSettingNotification setting;

	public static synchronized void setRemoteSetting(RemoteSettingNotification notification) {
		setting = notification;
		if (notification == null) {
			PreferenceUtil.getInstance().remove(KEY);
			return;
		}
		PreferenceUtil.getInstance().setString(KEY, gson.toJson(notification));
		PreferenceUtil.getInstance().setBoolean("callringring", notification.isbCallringring() != 0);
		ExceptionRemind ex = notification.getExceptionObj();
		if (ex != null) {
			PreferenceUtil.getInstance().setString("exception_start_time", String.valueOf(ex.getStartTime()));
			PreferenceUtil.getInstance().setString("exception_end_time", String.valueOf(ex.getEndTime()));
		}
	}

	/**
	 * When none was ever set, a new device's: no timers, exception reminder off, ringing on, auto
	 * answer after 3 rings (the defaults UnbindFragment puts back). SettingRequestProcessor sends it
	 * as it is.
	 */
	public static synchronized RemoteSettingNotification getRemoteSetting() {
		if (setting == null) {
			String json = PreferenceUtil.getInstance().getString(KEY, "");
			if (!json.isEmpty()) {
				setting = gson.fromJson(json, RemoteSettingNotification.class);
			} else {
				RemoteSettingNotification fresh = new RemoteSettingNotification();
				fresh.setTimerlst(new ArrayList<RemoteTimer>());
				ExceptionRemind off = new ExceptionRemind();
				off.setIsOpen(0);
				off.setStartTime(-10800L);
				off.setEndTime(0L);
				fresh.setExceptionObj(off);
				fresh.setbCallringring(1);
				fresh.setiAutoAnswerNum(3);
				return fresh;
			}
		}
		return setting;
	}
}
