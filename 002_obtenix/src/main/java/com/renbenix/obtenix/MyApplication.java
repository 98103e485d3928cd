/*
 * Acts as the process-wide hub of the app: it is created in every process, but only a process
 * whose name does not end in ":daemon" sets the static instance, opens the daily log file, picks
 * the start mode from the package name and the OEM string, restores the cached contact list and
 * starts MainService. Other components call back into it for contacts, the current user, sounds,
 * status-bar icons, plugin updates and restart or exit. Shared state is guarded by separate locks:
 * the contact list by userListLock, the pending offline ids by offlineLock, and the log writer by
 * logLock, while the global map is a concurrent map. Restart and exit both tear down services and
 * activities and end by killing the process. PreferenceUtil is initialised in onCreate, so
 * preference-backed getters depend on onCreate having run in that process.
 */
package com.renbenix.obtenix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.renbenix.common.IceServer;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.UserInfo;
import com.renbenix.plugincommon.ContactListUIItf;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.util.Converter;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.util.ServiceUtil;
import com.renbenix.obtenix.common.CrashHandler;
import com.renbenix.obtenix.common.FolderGetter;
import com.renbenix.obtenix.common.PackageUtils;
import com.renbenix.obtenix.common.Utilities;
import com.renbenix.util.Tea;
import com.renbenix.obtenix.plugin.HostApplicationImp;
import com.renbenix.obtenix.receiver.BootUpReceiver;
import com.renbenix.obtenix.service.DaemonService;
import com.renbenix.obtenix.service.MainService;
import com.renbenix.obtenix.service.PlayMedicationService;
import com.renbenix.obtenix.service.StrongService;
import com.renbenix.obtenix.ui.LogoActivity;
import com.renbenix.obtenix.ui.substitute.SafeDLProxyActivity;
import com.renbenix.obtenix.ui.substitute.SubstituteStart;
import com.renbenix.obtenix.update.ParseXmlService;
import com.renbenix.obtenix.util.Ftp;
import com.tencent.bugly.crashreport.CrashReport;
import com.yyzzt.phone.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class MyApplication extends Application {
	// Values of Message.what for the handler registered with setGlobal_message, used by
	// actionChanged and showMsg.
	private static final int G_ACTION_MSG = 4;
	private static final int G_SHOWMSG_MSG = 5;
	// Because this is true, addLog writes to the log file as well as to logcat whenever a writer
	// is open.
	public static final boolean isNeedLog = true;
	// APP_STARTED and APP_STOPED are written under the key "APPSTATUS" both to the multi-process
	// preferences and to the broadcast intent; APP_STOPED also serves as the what of the
	// ten-second check posted in onCreate.
	private static final int APP_STARTED = 1;
	private static final int APP_STOPED = 0;
	// Assigned only in onCreate of a non-daemon process; in a ":daemon" process it stays null, so
	// static helpers that read it there, such as getParentFileName, fall back or fail.
	public static MyApplication application;
	Handler global_message;
	// Activities register themselves through addActivity; finishAll, exit, nativeRestart and
	// getCurrent walk this list.
	public List<Activity> activityList = new LinkedList<Activity>();
	public boolean isInHeartBeatThread = false;
	private UserInfo userMe = null;
	private FriendInfo selFriend = null;
	// In-memory contact list, restored from preferences in onCreate and replaced by setFriendList;
	// every access takes userListLock, and the getters hand out clones.
	private List<FriendInfo> userListResult = new ArrayList<FriendInfo>();
	private Lock userListLock = new ReentrantLock();
	// Friend ids stored as decimal strings by addOfflineList; they are drained by the offline
	// timer, which parses each one with Long.parseLong.
	private Set<String> offlineList = new HashSet<String>();
	private Lock offlineLock = new ReentrantLock();
	// One intent is reused for every APPSTATUS broadcast; putExtra overwrites the previous value,
	// so each broadcast carries only the latest status.
	private Intent intent = new Intent("com.renbenix.service.action");
	// Created lazily by playMedicationSound and stopped by exit and nativeRestart when it is set.
	Intent playMedicationService;
	private String TAG = "main";
	// Generation counter for setOfflineTimer; it stays -1 until the first call creates the handler
	// and resets it to 0.
	int offlineTimercount = -1;
	private Handler offlinetimer;
	// onCreate posts a message here ten seconds after start; when it arrives and still no activity
	// has registered, only a log line is written.
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (activityList == null || activityList.size() == 0) {
				application.addLog("no activity after 10");
			}
		};
	};

	// Debounces offline processing: each call bumps offlineTimercount and posts a message whose
	// what is the new count, and the handler acts only when what equals the current count, so only
	// the last of overlapping calls runs. Example: calls at 0 ms and 500 ms with iwait 2000 post
	// what 1 and 2; message 1 at 2000 ms is ignored, and message 2 at 2500 ms processes the list.
	public void setOfflineTimer(int iwait) {
		if (offlinetimer == null) {
			offlineTimercount = 0;
			// Bound to the main looper, so the list update and the UI refresh below run on the
			// main thread whatever thread called setOfflineTimer.
			offlinetimer = new Handler(getMainLooper()) {
				public void handleMessage(android.os.Message in) {
					if (in.what == offlineTimercount) {
						// offlineLock is taken before userListLock; any new code needing both must
						// use the same order to avoid a deadlock with this handler.
						offlineLock.lock();
						userListLock.lock();
						try {
						if (offlineList.size() > 0) {

							// Each queued id is matched against every contact, so a contact listed
							// more than once is updated for every entry.
							for (String uid : offlineList) {
								for (FriendInfo friendInfo : userListResult) {
									if (friendInfo.getFriend_id() == Long
											.parseLong(uid)) {
										friendInfo.setUser_online(1);
									}
								}
							}
							// Clearing after the pass means each queued id is applied once; ids
							// added later wait for the next timer.
							offlineList.clear();
						}
						} finally {
							userListLock.unlock();
							offlineLock.unlock();
						}
						// The refresh runs after both locks are released, so the contact view can
						// read the list through the locking getters without blocking.
						if (getGlobalMap().get("contactview") != null
								&& getGlobalMap().get("contactview") instanceof ContactListUIItf) {
							((ContactListUIItf) getGlobalMap().get("contactview"))
									.changeListOnly();
						}
					}

				}
			};
		}
		offlineTimercount++;
		offlinetimer.sendEmptyMessageDelayed(offlineTimercount, iwait);
	}

	// Loads from preferences on first use and caches the result; while the stored value is null,
	// each call reads the preferences again.
	public FriendInfo getSelFriend() {
		if (selFriend == null) {
			selFriend = PreferenceUtil.getInstance().getSelFriend();
		}
		return selFriend;
	}
	
	// Persists before caching, so a later process start sees the same selection through the lazy
	// load in getSelFriend.
	public void setSelFriend(FriendInfo selFriend) {
		PreferenceUtil.getInstance().saveSelFriend(selFriend);
		this.selFriend = selFriend;
	}

	// Reads the type that initStartMod wrote at startup: 1 phone, 2 device, 3 substitute.sub, 4
	// substitute.master.
	public int getType() {
		return PreferenceUtil.getInstance().getType();
	}

	// On first load, the username and password of every ICE server are replaced with their
	// Tea.encrypt form, so the cached user carries encrypted credentials while the preference copy
	// keeps the form saved by setUserMe.
	public UserInfo getUserMe() {
		if (userMe == null) {
			userMe = PreferenceUtil.getInstance().getUserMe();
			if (userMe != null) {
				LinkedList<IceServer> servers = userMe
						.getIceServers();
				LinkedList<IceServer> tea_servers = new LinkedList<IceServer>();
				// The loop replaces the whole server list, so the preference copy's IceServer
				// objects are not modified in place.
				for (IceServer s : servers) {
					IceServer iceServer = new IceServer(s.getUri(),
							Tea.encrypt(s.getUsername()),
							Tea.encrypt(s.password));
					tea_servers.add(iceServer);
				}
				userMe.setIceServers(tea_servers);
			}
		}

		return userMe;
	}

	// Normalises the ICE credentials before saving: a username longer than 12 characters is taken
	// as already encrypted and decrypted, and the server is kept only when the decrypted name is
	// null or at most 12 characters; shorter names are kept unchanged. The stored copy therefore
	// holds the short form, and the in-memory copy is encrypted again to match getUserMe.
	public void setUserMe(UserInfo userMe) {

		if (userMe != null) {
			LinkedList<IceServer> servers = userMe
					.getIceServers();
			LinkedList<IceServer> tea_servers = new LinkedList<IceServer>();
			for (IceServer s : servers) {
				// A server whose decrypted username is still longer than 12 characters reaches
				// neither branch's add and is dropped from the list.
				if (s.getUsername() != null && s.getUsername().length() > 12) {
					IceServer iceServer = new IceServer(s.getUri(),
							Tea.decrypt(s.getUsername()), Tea.decrypt(s.password));
					if (iceServer.getUsername() == null
							|| iceServer.getUsername().length() <= 12)
					{
						tea_servers.add(iceServer);
						continue;
					} else
					{
						continue;
					}
				}

				tea_servers.add(s);

			}

			userMe.setIceServers(tea_servers);
			// Saving happens between the two passes, so preferences get the decrypted form and not
			// the re-encrypted one built below.
			PreferenceUtil.getInstance().saveUserMe(userMe);

			// Re-encrypts every remaining server so the cached object has the same shape as one
			// produced by getUserMe.
			servers = userMe.getIceServers();
			tea_servers = new LinkedList<IceServer>();
			for (IceServer s : servers) {

				IceServer iceServer = new IceServer(s.getUri(),
						Tea.encrypt(s.getUsername()), Tea.encrypt(s.password));
				tea_servers.add(iceServer);
			}

			userMe.setIceServers(tea_servers);
		}
		// Also runs for null, which clears the cache so the next getUserMe reloads from
		// preferences.
		this.userMe = userMe;

	}

	// Finds this process's name by matching its pid among the running app processes, returning an
	// empty string when none matches; onCreate uses the name to skip all setup in the ":daemon"
	// process.
	public String getCurProcessName(Context context) {

		int pid = android.os.Process.myPid();

		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
				.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}

		return "";
	}

	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "getCurProcessName:" + getCurProcessName(this));
		// The special name "print service" makes isServiceWork log every running service's class
		// name, which is used here purely for the startup log.
		isServiceWork(this,"print service");
		// The Application object is created again in each process of the app, so this check keeps
		// the daemon process from repeating logging, preference and service setup.
		if (!getCurProcessName(this).endsWith(":daemon")) {
			application = this;
			// The writer must exist before the first addLog, or early startup lines reach only
			// logcat.
			createLogPrintWriter();
			CrashReport.initCrashReport(getApplicationContext(),
					"YOUR_BUGLY_APP_ID", false);
			// Preferences must be ready before initStartMod, initUUID and getUserMe below, all of
			// which read or write through PreferenceUtil.
			PreferenceUtil.initPreference(this, getParentFileName());
			addLog("app start!");
			startTime = System.currentTimeMillis();
			initStartMod();
			CrashHandler crashHandler = new CrashHandler(this);
			// Installed for every thread of the process, so uncaught exceptions anywhere go to
			// CrashHandler.
			Thread.setDefaultUncaughtExceptionHandler(crashHandler);
			Utilities.init();
			// Left false for the whole run; only exit and nativeRestart set it back to true, so it
			// stays false when the process ends any other way.
			PreferenceUtil.getInstance().setExitNomal(false);
			PreferenceUtil.getInstance().setBoolean("is_new_plugin", false);
			HostInterfaceManager.setHostApplicationItf(new HostApplicationImp());
			initUUID();
			if (getUserMe() != null) {
				getUserMe().setUser_online(1);
			}

			SubstituteStart.init(this);
			// Seeds the shared message list once, so readers of "new_msg_list" find a list even
			// before any message arrives.
			if (getGlobalMap().get("new_msg_list") == null) {
				getGlobalMap().put("new_msg_list", new ArrayList<Object>());
			}
			isInHeartBeatThread = false;

			isuploading.set(false);
			// Hourly task, first run one hour after start; during the hour that reads 0 in GMT+8
			// it closes and reopens the writer, and the new file takes its name from today's date
			// in the device's default time zone.
			timerForLog = new Timer();
			timerForLog.schedule(new TimerTask() {

				@Override
				public void run() {

					Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
					if (now.get(Calendar.HOUR_OF_DAY) == 0) {

						// Rotation holds logLock so addLog never prints to a writer that is being
						// closed.
						synchronized (logLock) {

							if (printWriter != null) {
								printWriter.close();
								printWriter = null;
							}
							createLogPrintWriter();

						}
					}

				}
			}, 3600000, 3600000);
			// Only OEM strings containing ":amhg" get the video upload task, which runs every five
			// minutes starting five minutes after launch.
			if (isamhg()) {
				timerForLog = new Timer();
				timerForLog.schedule(new TimerTask() {

					@Override
					public void run() {
						uploadRecordVideo();
					}
				}, 300000, 300000);
			}
			// Restores the serialised contact list saved by setFriendList; when parsing throws,
			// the list keeps its initial empty value.
			String liststr = PreferenceUtil.getInstance().getFriendlist();
			try {
				userListResult = Converter.String2ContactList(liststr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			PackageManager pm = this.getPackageManager();

			try {
				PackageInfo info = pm.getPackageInfo(this.getPackageName(), 0);

				addLog(info.packageName + ":" + info.versionName);

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// The handler checks ten seconds from now whether any activity has registered.
			handler.sendEmptyMessageDelayed(APP_STOPED, 10000);
			// Started only when MainService's class name is missing from the first 40 running
			// services.
			if (!isServiceWork(this, MainService.class.getName())) {
				startService(new Intent(this, MainService.class));
			}

		}
	}
	
	// Substring test on the OEM resource string; unlike hasProperty it does not require a trailing
	// colon.
	private boolean isamhg()
	{
		return application.getString(R.string.OEM).contains(":amhg");
	}
	// With OEM "false" the package suffix decides: ".substitute" gives substitute.master and type
	// 4, ".sub" substitute.sub and 3, ".phone" obtenix.phone and 1, ".home" obtenix.device and 2,
	// and any other suffix leaves the mode and type unchanged. With any other OEM value, ".device"
	// or ".home" gives obtenix.device and 2, and everything else obtenix.phone and 1. Example: a
	// package ending ".home" under OEM "false" gets obtenix.device with type 2.
	private void initStartMod() {

		// Resets the boot receiver to its manifest default on every start, undoing the disable
		// that exit applies in phone mode.
		PackageUtils.setComponentDefault(application, BootUpReceiver.class.getName());
		if (application.getString(R.string.OEM).equalsIgnoreCase("false")) {
			if (getPackageName().endsWith(".substitute")) {

				PluginCommon.start_mode = "substitute.master";
				PreferenceUtil.getInstance().setType(4);

			} else if (getPackageName().endsWith(".sub")) {
				PluginCommon.start_mode = "substitute.sub";
				PreferenceUtil.getInstance().setType(3);
			} else if (getPackageName().endsWith(".phone")) {
				PluginCommon.start_mode = "obtenix.phone";
				PreferenceUtil.getInstance().setType(1);
			} else if (getPackageName().endsWith(".home")) {
				PluginCommon.start_mode = "obtenix.device";
				PreferenceUtil.getInstance().setType(2);
			}
		}else
		{
			if(getPackageName().endsWith(".device")||getPackageName().endsWith(".home"))
			{
			PluginCommon.start_mode = "obtenix.device";
			PreferenceUtil.getInstance().setType(2);
			}else
			{
			PluginCommon.start_mode = "obtenix.phone";
			PreferenceUtil.getInstance().setType(1);	
			}
		}
		application.addLog("start mod:" + PluginCommon.start_mode);

	}

	// Scans at most 40 running services for an exact class-name match; an empty list returns false
	// without a scan.
	public boolean isServiceWork(Context mContext, String serviceName) {
		boolean isWork = false;
		ActivityManager myAM = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> myList = myAM
				.getRunningServices(40);
		if (myList.size() > 0) {
			boolean isPrint = false;
			if (serviceName.equals("print service")) {
				isPrint = true;
			}
			for (int i = 0; i < myList.size(); i++) {
				String mName = myList.get(i).service.getClassName().toString();
				if (isPrint) {
					Log.w(TAG, "service list:" + mName);
				}
				if (mName.equals(serviceName)) {
					isWork = true;
					break;
				}
			}
		}
		return isWork;
	}

	// Reports to the handler: 0 when no local plugin version is known, when the request throws or
	// when the XML values cannot be read, and 1 when an update is allowed. A non-200 reply, a null
	// or unparsable XML map, or a plugin that is not newer sends no message at all. Example: app
	// versionCode 30, min_version 25, plugin_version 8 and a known version of 7 give 1.
	public void checkPluginVersion(final Handler handler) {
		if (handler != null) {

			if (application.getGlobalMap().get("plugin_verion") == null) {
				handler.sendEmptyMessage(0);
			} else {
				// The HTTP request runs on a new thread because network calls are not allowed on
				// the main thread, and the handler brings the result back to its own thread.
				new Thread() {
					public void run() {
						// The cast requires "plugin_verion" to have been stored as an Integer; any
						// other type throws here on the worker thread, outside the try block.
						int versionCode = (Integer) application.getGlobalMap()
								.get("plugin_verion");
						HttpGet httpGet = new HttpGet(
								Utilities.getIPAddress()
										+ application
												.getString(R.string.VERSIONFILE));

						try {
							DefaultHttpClient defaultHttpClient = new DefaultHttpClient();

							HttpConnectionParams.setConnectionTimeout(
									defaultHttpClient.getParams(), 10000);
							HttpConnectionParams.setSoTimeout(
									defaultHttpClient.getParams(), 10000);

							HttpResponse httpResponse = defaultHttpClient
									.execute(httpGet);
							if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								InputStream inStream = httpResponse
										.getEntity().getContent();
								ParseXmlService service = new ParseXmlService();
								HashMap<String, String> mHashMap;
								try {
									mHashMap = service.parseXml(inStream);
									if (null == mHashMap) {
										return;
									}

								} catch (Exception e1) {

									return;
								}

								try {

									int pluginCode = Integer.valueOf(mHashMap
											.get("plugin_version"));
									int minVer = Integer.valueOf(mHashMap
											.get("min_version"));
									int mainVer = application
											.getPackageManager()
											.getPackageInfo(
													application
															.getPackageName(),
													0).versionCode;
									// An update is offered only when the installed app meets the
									// plugin's minimum version and the server's plugin number is
									// strictly greater than the known one.
									if (mainVer >= minVer
											&& pluginCode > versionCode) {
										addLog("found new plugin version!!!!");
										handler.sendEmptyMessage(1);

									}

								} catch (Exception e1) {
									handler.sendEmptyMessage(0);
								}

							}
						} catch (Exception e) {
							handler.sendEmptyMessage(0);

						}

					}

				}.start();
			}
		}
	}

	// Same version check as checkPluginVersion, but with no callback: it downloads directly and
	// swallows every failure. It does nothing for a ".phone" package whose SERVICEAPP resource is
	// "true", or when no plugin version is known.
	public void checkPluginUpdate() {
		if (application.getPackageName().endsWith(".phone")
				&& application.getString(R.string.SERVICEAPP).equalsIgnoreCase(
						"true")) {
		} else {
			if (application.getGlobalMap().get("plugin_verion") != null) {
				new Thread() {
					public void run() {
						int versionCode = (Integer) application.getGlobalMap()
								.get("plugin_verion");
						HttpGet httpGet = new HttpGet(
								Utilities.getIPAddress()
										+ application
												.getString(R.string.VERSIONFILE));

						try {
							DefaultHttpClient defaultHttpClient = new DefaultHttpClient();

							HttpConnectionParams.setConnectionTimeout(
									defaultHttpClient.getParams(), 10000);
							HttpConnectionParams.setSoTimeout(
									defaultHttpClient.getParams(), 10000);

							HttpResponse httpResponse = defaultHttpClient
									.execute(httpGet);
							if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								InputStream inStream = httpResponse
										.getEntity().getContent();
								ParseXmlService service = new ParseXmlService();
								HashMap<String, String> mHashMap;
								try {
									mHashMap = service.parseXml(inStream);
									if (null == mHashMap) {
										return;
									}

								} catch (Exception e1) {

									return;
								}

								try {

									int pluginCode = Integer.valueOf(mHashMap
											.get("plugin_version"));
									int minVer = Integer.valueOf(mHashMap
											.get("min_version"));
									int mainVer = application
											.getPackageManager()
											.getPackageInfo(
													application
															.getPackageName(),
													0).versionCode;
									Log.e("sub", "mainVer=" + mainVer
											+ "minVer=" + minVer + "pluginCode="
											+ pluginCode + "versionCode="
											+ versionCode);
									// Example: with the app at versionCode 30, min_version 31
									// blocks the download even when plugin_version is newer.
									if (mainVer >= minVer
											&& pluginCode > versionCode) {
										addLog("new plugin version!!!!downloading");
										downloadPlugin(mHashMap);
									}

								} catch (Exception e) {

									return;
								}

							} else {
								return;
							}
						} catch (Exception e) {
							return;

						}

					}

				}.start();
			}
		}
	}

	// Downloads the plugin named in the XML into the plugin folder and restarts the app so the new
	// file is loaded; any exception, including one from the path check, ends the method silently.
	private void downloadPlugin(HashMap<String, String> mHashMap) {

		try {

			String fileName = "temp.apk";

			// Asks FolderGetter for a plugin folder with 5242880 bytes (5 MiB); an empty path
			// means none was returned, so nothing is downloaded.
			String pluginFolder = FolderGetter.getPluginFolder(5242880);

			if (pluginFolder.isEmpty()) {
				addLog("no mem for plugin!");
				return;
			}
			// Rejects a plugin_name that resolves outside the folder, such as one starting with
			// "../", before any file is written.
			if (!isInsideFolder(new File(pluginFolder), new File(pluginFolder,
					mHashMap.get("plugin_name")))) {
				addLog("invalid plugin name!");
				return;
			}
			// The body is written to temp.apk first, so the current plugin file is replaced only
			// after the download has finished.
			File apkFile = new File(pluginFolder, fileName);
			FileOutputStream fos = new FileOutputStream(apkFile);
			InputStream is = null;
			try {
			String url = mHashMap.get("plugin_url");

			HttpGet httpGet = new HttpGet(url);

			DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(
					defaultHttpClient.getParams(), 10000);
			HttpConnectionParams.setSoTimeout(defaultHttpClient.getParams(),
					10000);
			HttpResponse httpResponse = defaultHttpClient.execute(httpGet);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				is = httpResponse.getEntity().getContent();

				int count = 0;

				byte buf[] = new byte[1024];

				// Copies 1024-byte chunks until the stream ends or at least 50,000,000 bytes have
				// been written; a larger body is cut off at the first chunk boundary that reaches
				// that count.
				do {

					int numread = is.read(buf);
					if (numread <= 0) {
						break;
					}
					count += numread;
					fos.write(buf, 0, numread);

				} while (count < 50000000);
				fos.close();

				is.close();
				// The current plugin is moved aside as bak.apk, then temp.apk takes its name.
				File file = new File(pluginFolder,
						mHashMap.get("plugin_name"));
				File temp = new File(pluginFolder, "bak.apk");
				file.renameTo(temp);
				file = new File(pluginFolder,
						mHashMap.get("plugin_name"));
				apkFile.renameTo(file);

				Utilities.showToast(application
						.getString(R.string.new_plugin_downloaded),
						application);
				// Restarts the process after one second so the new plugin file is picked up on the
				// next launch.
				reStartForce(1000);
			} else {
				return;
			}
			} finally {
				fos.close();
				if (is != null) {
					is.close();
				}
			}
		} catch (Exception e) {
			return;
		}

	}

	// Canonical paths resolve ".." and symbolic links before the prefix test, and the trailing
	// separator keeps a sibling folder from passing. Example: for folder /a/plugins, the file
	// /a/plugins2/x gives "/a/plugins2/x", which does not start with "/a/plugins/".
	private static boolean isInsideFolder(File folder, File file)
			throws IOException {
		String base = folder.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	// Generates the device id once; later starts find it in preferences and keep it.
	private void initUUID() {
		if (PreferenceUtil.getInstance().getDevID().isEmpty()) {
			String uuid = UUID.randomUUID().toString();
			PreferenceUtil.getInstance().setDevID(uuid);
		}
	}

	// Compares with equals, so registering the same activity twice leaves one entry.
	public void addActivity(Activity activity) {
		for (Activity ac : activityList) {
			if (ac.equals(activity)) {
				return;
			}
		}
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	// Only asks each activity to finish; entries stay in the list until removeActivity is called
	// for them.
	public void finishAll() {
		for (Activity activity : activityList) {
			activity.finish();
		}
	}

	public List getActivityList() {
		return activityList;
	}

	// Makes sure the daemon process is up first, then runs nativeRestart on a new thread;
	// nativeRestart ends by killing this process, so nothing after a call to this method can rely
	// on the process surviving.
	public void reStartForce(final long time) {
		keepService();
		new Thread(new Runnable() {

			@Override
			public void run() {

				nativeRestart(time);

			}
		}).start();

	}

	// A fixed process name, so keepService looks only for this exact name, whereas
	// keepDeamonService builds the name from the current package.
	private String Service_Name = "com.renbenix.obtenix.home:daemon";

	// Starts DaemonService with startService, not bindService, when no process with Service_Name
	// is found.
	private void keepService() {

		boolean isRun = ServiceUtil.isProessRunning(this, Service_Name);

		if (isRun == false) {// 判断服务是否开启
			Log.i(TAG, "MainService:重新启动 DaemonService");

			Intent i1 = new Intent(getBaseContext(), DaemonService.class);
			getBaseContext().startService(i1);
		}
	}

	// Schedules LogoActivity with an RTC alarm for now plus time, then stops services, finishes
	// activities and closes the log before killing the process in finally, so the alarm is what
	// brings the app back. Unlike exit, it neither broadcasts APPSTATUS nor touches the boot
	// receiver.
	private void nativeRestart(long time) {
		try {
			addLog("reStartForce");

			Intent intent = new Intent(application.getApplicationContext(),
					LogoActivity.class);

			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so repeated
			// restarts keep a single pending alarm target.
			PendingIntent restartIntent = PendingIntent.getActivity(
					application.getApplicationContext(), 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			AlarmManager mgr = (AlarmManager) application
					.getSystemService(Context.ALARM_SERVICE);
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + time,
					restartIntent);

			SubstituteStart.stop(this);
			stopService(new Intent(this, MainService.class));
			try {

				for (Activity activity : activityList) {
					activity.finish();
				}

			} catch (Exception e) {
				addLog("activity.finish error!e:"
						+ (e == null ? "null" : e.getMessage()));
			}
			Log.e(TAG, "exit");
			addLog("exit");
			// Marks an orderly shutdown, matching the false written in onCreate.
			PreferenceUtil.getInstance().setExitNomal(true);
			// After the writer is closed, addLog reaches logcat only.
			synchronized (logLock) {

				if (printWriter != null) {
					printWriter.close();
					printWriter = null;
				}
			}
			if (playMedicationService != null) {
				stopService(playMedicationService);
			}

		} catch (Exception e) {
		} finally {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	// Restart path that goes through exit(true): the alarm is set first, then exit tears down and
	// kills the process while leaving APPSTATUS and the boot receiver as they are.
	public void reStart(long time) {

		addLog("reStart");

		Intent intent = new Intent(application.getApplicationContext(),
				LogoActivity.class);

		PendingIntent restartIntent = PendingIntent.getActivity(
				application.getApplicationContext(), 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager mgr = (AlarmManager) application
				.getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + time,
				restartIntent);

		application.exit(true);

	}

	// With isRestart false it first announces APP_STOPED by broadcast and in the multi-process
	// preferences, and in phone mode it disables the boot receiver; both paths then stop services
	// and activities, cancel the timer, close the log, remove the status-bar icon and kill the
	// process in finally.
	public void exit(boolean isRestart) {
		try {

			if (!isRestart) {
				intent.putExtra("APPSTATUS", APP_STOPED);
				sendBroadcast(intent);

				// MODE_MULTI_PROCESS lets other processes of the app see the status written here.
				SharedPreferences sharedPreference = getSharedPreferences(
						"renbenix.service", Context.MODE_MULTI_PROCESS);
				SharedPreferences.Editor edit = sharedPreference.edit();
				edit.putInt("APPSTATUS", APP_STOPED);
				edit.commit();
				if (PluginCommon.start_mode.equals("obtenix.phone")) {

					PackageUtils.setComponentDisable(application,
							BootUpReceiver.class.getName());
				}
			}

			SubstituteStart.stop(this);
			stopService(new Intent(this, MainService.class));
			try {

				for (Activity activity : activityList) {
					activity.finish();
				}

			} catch (Exception e) {
				addLog("activity.finish error!e:"
						+ (e == null ? "null" : e.getMessage()));
			}
			// Cancels whichever Timer timerForLog refers to at this point.
			if (timerForLog != null) {

				timerForLog.cancel();

			}

			Log.e(TAG, "exit");
			addLog("exit");
			synchronized (logLock) {

				if (printWriter != null) {
					printWriter.close();
					printWriter = null;
				}
			}
			// Cancels the notification with id R.string.app_name, the id used by both
			// addIconToStatusbar variants.
			deleteIconFromStatusbar();
			// Only a ".phone" package closes the host network connection before the process ends.
			if (application.getPackageName().endsWith(".phone")) {
				HostInterfaceManager.getHostNetItf().closeConnetion();
			}
			PreferenceUtil.getInstance().setExitNomal(true);
			if (playMedicationService != null) {
				stopService(playMedicationService);
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception:" + e.getMessage());
		} finally {
			// The process is killed even when a teardown step throws, so exit never returns
			// normally.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	@Deprecated
	private void cleanBlueInstance() {
	}

	// Reuses one intent; calling startService again on a running service delivers another start
	// request instead of creating a second instance.
	public void playMedicationSound() {
		Log.e("sub", "play Sound");

		if (playMedicationService == null) {
			playMedicationService = new Intent(this, PlayMedicationService.class);
		}
		startService(playMedicationService);

	}
	
	// Static version of isServiceWork that scans at most 30 running services and does no logging.
	public static boolean isServiceRunning(Context mContext, String className) {  
        boolean isRunning = false;  
        ActivityManager activityManager = (ActivityManager)  
                mContext.getSystemService(Context.ACTIVITY_SERVICE);  
        List<ActivityManager.RunningServiceInfo> serviceList  
                = activityManager.getRunningServices(30);  
        if (!(serviceList.size()>0)) {  
            return false;  
        }  
        for (int i=0; i<serviceList.size(); i++) {  
            if (serviceList.get(i).service.getClassName().equals(className) == true) {  
                isRunning = true;  
                break;  
            }  
        }  
        return isRunning;  
    }  

	// Builds a new one-shot player for each call and releases it in the completion callback; setup
	// errors are only printed and start is still called.
	public void playTipSound() {

		Uri tipSound = Uri.parse("android.resource://" + this.getPackageName()
				+ "/2131099651");
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(this, tipSound);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The stream type is chosen before prepare, since MediaPlayer takes a stream type only
		// before it is prepared.
		if (PreferenceUtil.getInstance().getBoolean("SpeakerphoneOn", false)) {
			player.setAudioStreamType(AudioManager.STREAM_RING);
		}
		player.setLooping(false);
		try {
			player.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		player.start();
	}

	// Shared looping player handed out by getMediaPlayerInstance and freed by
	// releaseMediaPlayerInstance.
	private MediaPlayer player;

	// isCreator selects which of two raw resources is played. Any existing player is released and
	// a new one is built on every call, so the returned player is prepared, looping and not
	// started; callers start it themselves and call releaseMediaPlayerInstance when done.
	public MediaPlayer getMediaPlayerInstance(boolean isCreator) {
		if (isCreator) {
			if (player == null) {
				Uri alert = Uri.parse("android.resource://"
						+ this.getPackageName() + "/2131099649");
				player = new MediaPlayer();
				try {
					player.reset();
					player.setDataSource(this, alert);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					Log.e("main", "getMediaPlayerInstance:" + e.getMessage());
				} catch (SecurityException e) {
					e.printStackTrace();
					Log.e("main", "getMediaPlayerInstance:" + e.getMessage());
				} catch (IllegalStateException e) {
					e.printStackTrace();
					Log.e("main", "getMediaPlayerInstance:" + e.getMessage());
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("main", "getMediaPlayerInstance:" + e.getMessage());
				}

				if (PreferenceUtil.getInstance().getBoolean("SpeakerphoneOn",
						false)) {
					player.setAudioStreamType(AudioManager.STREAM_RING);
				}
				player.setLooping(true);
				try {
					player.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
					Log.e("main", "getMediaPlayerInstance:" + e.getMessage());
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("main", "getMediaPlayerInstance:" + e.getMessage());
				}
			} else {
				// An earlier caller's player is released here, so a reference kept from a previous
				// call must not be used after this call.
				player.release();
				Uri alert = Uri.parse("android.resource://"
						+ this.getPackageName() + "/2131099649");
				player = new MediaPlayer();
				try {
					player.reset();
					player.setDataSource(this, alert);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					Log.e("main", "getMediaPlayerInstance:" + e.getMessage());
				} catch (SecurityException e) {
					e.printStackTrace();
					Log.e("main", "getMediaPlayerInstance:" + e.getMessage());
				} catch (IllegalStateException e) {
					e.printStackTrace();
					Log.e("main", "getMediaPlayerInstance:" + e.getMessage());
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("main", "getMediaPlayerInstance:" + e.getMessage());
				}

				if (PreferenceUtil.getInstance().getBoolean("SpeakerphoneOn",
						false)) {
					player.setAudioStreamType(AudioManager.STREAM_RING);
				}
				player.setLooping(true);
				try {
					player.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
					Log.e("main", "getMediaPlayerInstance:" + e.getMessage());
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("main", "getMediaPlayerInstance:" + e.getMessage());
				}

			}
		} else {
			if (player == null) {
				Uri alert = Uri.parse("android.resource://"
						+ this.getPackageName() + "/2131099648");
				player = new MediaPlayer();
				try {
					player.reset();
					player.setDataSource(this, alert);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					Log.e("main", "getMediaPlayerInstance:" + e.getMessage());
				} catch (SecurityException e) {
					e.printStackTrace();
					Log.e("main", "getMediaPlayerInstance:" + e.getMessage());
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("main", "getMediaPlayerInstance:" + e.getMessage());
				}

				if (PreferenceUtil.getInstance().getBoolean("SpeakerphoneOn",
						false)) {
					player.setAudioStreamType(AudioManager.STREAM_RING);
				}
				player.setLooping(true);
				try {
					player.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
					Log.e("main", "getMediaPlayerInstance:" + e.getMessage());
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("main", "getMediaPlayerInstance:" + e.getMessage());
				}
			} else {
				player.release();
				Uri alert = Uri.parse("android.resource://"
						+ this.getPackageName() + "/2131099648");
				player = new MediaPlayer();
				try {
					player.reset();
					player.setDataSource(this, alert);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					Log.e("main", "getMediaPlayerInstance:" + e.getMessage());
				} catch (SecurityException e) {
					e.printStackTrace();
					Log.e("main", "getMediaPlayerInstance:" + e.getMessage());
				} catch (IllegalStateException e) {
					e.printStackTrace();
					Log.e("main", "getMediaPlayerInstance:" + e.getMessage());
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("main", "getMediaPlayerInstance:" + e.getMessage());
				}

				if (PreferenceUtil.getInstance().getBoolean("SpeakerphoneOn",
						false)) {
					player.setAudioStreamType(AudioManager.STREAM_RING);
				}
				player.setLooping(true);
				try {
					player.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
					Log.e("main", "getMediaPlayerInstance:" + e.getMessage());
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("main", "getMediaPlayerInstance:" + e.getMessage());
				}
			}
		}

		return player;
	}

	// Stops first when playing, then releases and clears the field so the next
	// getMediaPlayerInstance builds a new player.
	public void releaseMediaPlayerInstance() {
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();
			player = null;
		}
	}

	// Sets user_online to 1 on every cached contact under the list lock.
	public void setAllContactOffline() {
		userListLock.lock();
		try {
			for (int i = 0; i < userListResult.size(); i++) {
				userListResult.get(i).setUser_online(1);
			}
		} finally {
			userListLock.unlock();
		}

	}
	// Opens today's yyyyMMdd.log in append mode after pruning old files; when opening fails,
	// printWriter keeps its previous value and addLog writes nothing to a file while it is null.
	public void createLogPrintWriter() {

		File fileDir = getLogFileDir();

		Date today = new Date();

		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");

		String fileName = formatter.format(today) + ".log";

		deleteOldFiles(fileDir, today);

		File logfile = new File(fileDir, fileName);
		try {

			printWriter = new PrintWriter(new FileWriter(logfile, true));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Returns the FolderName resource, or "renbenix" when the lookup throws or the string is null
	// or empty; the same name is used for the preferences in onCreate and for the log folder.
	public static String getParentFileName() {
		String parentFile = null;
		try {
			parentFile = application.getString(R.string.FolderName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (parentFile == null || parentFile.equals("")) {
			parentFile = "renbenix";
		}

		return parentFile;
	}

	// Prefers external storage when it is mounted, otherwise the app's internal files directory,
	// creating the folder in either case.
	public File getLogFileDir() {
		File fileDir;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			fileDir = new File(Environment.getExternalStorageDirectory(), "/"
					+ getParentFileName() + "/logfile");

			if (!fileDir.exists())
				fileDir.mkdirs();
		} else {
			fileDir = new File(this.getFilesDir().getAbsolutePath(), "/"
					+ getParentFileName() + "/logfile");

			if (!fileDir.exists())
				fileDir.mkdirs();
		}
		return fileDir;
	}

	// The cutoff is now minus three days, and each file name up to its first dot is parsed as
	// yyyyMMdd, which gives midnight of that day. The file for day D is therefore deleted once
	// today is D+3 or later, which keeps today's file and the two before it; names that do not
	// parse are logged and kept.
	public void deleteOldFiles(File fileDir, Date today) {

		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");

		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(today);
		gc.add(GregorianCalendar.DATE, -3);

		Date oldDay = gc.getTime();

		if (fileDir.listFiles() != null) {
			for (File file : fileDir.listFiles()) {
				String tempFileName = file.getName();
				String strCreateTime = tempFileName.substring(0,
						tempFileName.indexOf('.'));
				try {
					Date createTime = formatter.parse(strCreateTime);
					if (createTime.getTime() <= oldDay.getTime()) {

						file.delete();
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// Fixed to GMT+8 for the timestamps in addLog and only touched under logLock, since Calendar
	// is not thread-safe.
	Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));

	// Zero-length array used only as a monitor guarding printWriter and calendar.
	byte[] logLock = new byte[0];

	private PrintWriter printWriter;

	private Timer timerForLog;
	private Timer timerForUploadVideo;

	// Prevents overlapping runs of uploadRecordVideo; set before the worker thread starts and
	// cleared in its finally block.
	public static AtomicBoolean isuploading=new AtomicBoolean();
	// Each file line has the form month-day hour:minute:second>text followed by CRLF, with
	// unpadded fields and the month shifted from Calendar's zero base, so a single-digit minute
	// prints as one digit. Flushing after each line keeps the file current if the process is
	// killed.
	public void addLog(String log) {
		Log.w("main", log);

		if (isNeedLog) {
			synchronized (logLock) {

				if (printWriter != null) {
					calendar.setTimeInMillis(System.currentTimeMillis());
					String s = Integer
							.toString(calendar.get(Calendar.MONTH) + 1);
					String s1 = Integer.toString(calendar
							.get(Calendar.DAY_OF_MONTH));
					String s2 = Integer.toString(calendar
							.get(Calendar.HOUR_OF_DAY));
					String s3 = Integer.toString(calendar.get(Calendar.MINUTE));
					String s4 = Integer.toString(calendar.get(Calendar.SECOND));// 秒

					printWriter.print(s + "-" + s1 + " " + s2 + ":" + s3 + ":"
							+ s4 + ">" + log + "\r\n");
					printWriter.flush();
				}
			}
		}
	}

	// Reads the "isBg" flag from the host's global map through HostInterfaceManager; a missing
	// entry counts as foreground.
	public static boolean isApplicationBroughtToBackground(final Context context) {
		Object object = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("isBg");
		return object != null && (Boolean) object;
	}

	// Reads the hidden processState field by reflection and returns the name of the first
	// foreground-importance process whose state equals 2, or null when none matches. This is a
	// process name, which may differ from a package name; when the field cannot be found, getInt
	// throws, the exception is caught, and state stays null, so nothing matches.
	public static String getCurrentPkgName(Context context) {
		String pkgName = null;
		ActivityManager.RunningAppProcessInfo currentInfo = null;
		Field field = null;
		int START_TASK_TO_FRONT = 2;
		try {
			field = ActivityManager.RunningAppProcessInfo.class
					.getDeclaredField("processState");
		} catch (Exception e) {
			e.printStackTrace();
		}
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appList = am
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo app : appList) {
			if (app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				Integer state = null;
				try {
					state = field.getInt(app);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (state != null && state == START_TASK_TO_FRONT) {
					currentInfo = app;
					break;
				}
			}
		}
		if (currentInfo != null) {
			pkgName = currentInfo.processName;
		}
		return pkgName;
	};

	public boolean isBackground() {
		return isApplicationBroughtToBackground(application);
	}

	// Takes the top activity of the first running task and searches the registered activities from
	// newest to oldest for the same component, returning null when none is registered.
	public Activity getCurrent() {
		ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName cn = ((ActivityManager.RunningTaskInfo) mActivityManager
				.getRunningTasks(1).get(0)).topActivity;
		for (int i = activityList.size() - 1; i >= 0; i--) {
			if (activityList.get(i).getComponentName().equals(cn)) {
				return activityList.get(i);
			}

		}

		return null;
	}

	// Removal matches the decimal string form, which is the format the offline timer expects when
	// it parses the ids.
	public void removeOffline(long uid) {
		offlineLock.lock();
		try {
			offlineList.remove("" + uid);
		} finally {
			offlineLock.unlock();
		}

	}

	long timerThread_interval = 1;
	Handler timerThread_handler = null;

	// Each call replaces the handler that receives the ticks, but the thread is started only once.
	public void startTimerThread(long interval, Handler handler) {
		timerThread_interval = interval;
		timerThread_handler = handler;
		if (!timerThread.isAlive()) {
			addLog("startTimerThread!");
			timerThread.start();
		}

	}

	// Sends a message carrying System.currentTimeMillis() about once a second to whichever handler
	// was last registered; the loop never ends, so the thread stays alive for the life of the
	// process.
	Thread timerThread = new Thread(new Runnable() {

		@Override
		public void run() {
			while (true) {

				if (timerThread_handler != null) {
					Message message = new Message();
					message.obj = System.currentTimeMillis();
					timerThread_handler.sendMessage(message);
				}

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}

		}
	});

	// Acts only below API level 18; the ongoing notification always uses id R.string.app_name, so
	// each call replaces the previous icon, and tapping it opens SafeDLProxyActivity.
	public void addIconToStatusbar(int resId, String msg) {

		if (Integer.parseInt(Build.VERSION.SDK) < 18) {
			NotificationManager nm;
			nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			Intent intent = new Intent(getApplicationContext(),
					SafeDLProxyActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(
					getApplicationContext(), 0, intent,
					Intent.FLAG_ACTIVITY_NEW_TASK);
			Notification.Builder builder = new Notification.Builder(this)
					.setAutoCancel(true)
					.setContentTitle("")
					.setContentText(msg)
					// 设置显示的内容
					.setContentIntent(pendingIntent)
					.setSmallIcon(resId) // 设置小图标
					.setWhen(System.currentTimeMillis())
					.setOngoing(true);

			Notification n = builder.getNotification(); // 获取一个Notification
			nm.notify(R.string.app_name, n); // 显示通知

		}
	}

	// Same as the variant above, but the text is the app name and auto-cancel is off.
	public void addIconToStatusbar(int resId) {

		if (Integer.parseInt(Build.VERSION.SDK) < 18) {
			NotificationManager nm;
			nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			Intent intent = new Intent(getApplicationContext(),
					SafeDLProxyActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(
					getApplicationContext(), 0, intent,
					Intent.FLAG_ACTIVITY_NEW_TASK);
			Notification.Builder builder = new Notification.Builder(this)
					.setAutoCancel(false)
					.setContentTitle("")
					.setContentText(getResources().getString(R.string.app_name))
					// 设置显示的内容
					.setContentIntent(pendingIntent)
					.setSmallIcon(resId) // 设置小图标
					.setWhen(System.currentTimeMillis())
					.setOngoing(true);

			Notification n = builder.getNotification(); // 获取一个Notification
			nm.notify(R.string.app_name, n); // 显示通知

		}
	}

	public void deleteIconFromStatusbar() {
		NotificationManager nm;
		nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(R.string.app_name);
	}

	// Queued ids take effect only when the next setOfflineTimer message fires.
	public void addOfflineList(String s) {
		offlineLock.lock();
		try {
			offlineList.add(s);
		} finally {
			offlineLock.unlock();
		}

	}

	// Finds the contact with no device serial whose phone number equals the current user's. It
	// reads the userMe field directly, so the user must already be loaded by getUserMe or
	// setUserMe.
	public FriendInfo getOwner() {
		userListLock.lock();
		try {
			for (int i = 0; i < userListResult.size(); i++) {
				FriendInfo contact = userListResult.get(i);
				if (contact.getDevice_serial_num() == null
						&& contact.getUser_tel().equals(userMe.getUser_tel())) {
					return contact.clone();
				}
			}
		} finally {
			userListLock.unlock();
		}
		return null;
	}

	// Returns a clone, so changes made by the caller do not reach the shared list without going
	// through modifyFriendInfoByid or addFriend.
	public FriendInfo getFriendById(long uid) {
		userListLock.lock();
		try {
			for (FriendInfo friendInfo : userListResult) {
				if (friendInfo.getFriend_id() == uid) {
					return friendInfo.clone();
				}
			}
		} finally {
			userListLock.unlock();
		}
		return null;
	}

	// A deep copy taken under the lock lets callers iterate and modify the result without holding
	// userListLock.
	public List<FriendInfo> getUserListResultClone() {
		List<FriendInfo> ret = new ArrayList<FriendInfo>();
		userListLock.lock();
		try {
			for (FriendInfo friendInfo : userListResult) {
				ret.add(friendInfo.clone());
			}
		} finally {
			userListLock.unlock();
		}
		return ret;
	}

	// Merges into an existing contact with the same id; topics are kept only for flags 10 and 11
	// and cleared for all others. A new contact is appended as the given object, not a clone.
	public void addFriend(FriendInfo friend) {
		userListLock.lock();
		try {
			boolean bFind = false;
			for (FriendInfo f : userListResult) {
				if (f.getFriend_id() == friend.getFriend_id()) {
					f.setFriend_alias_name(friend.getFriend_alias_name());
					if (friend.getFriend_flag() == 11
							|| friend.getFriend_flag() == 10) {
						f.setTopic_tome(friend.getTopic_tome());
						f.setTopic_aboutme(friend.getTopic_aboutme());
					} else {
						f.setTopic_aboutme(null);
						f.setTopic_tome(null);
					}
					f.setFriend_flag(friend.getFriend_flag());
					f.setClient_version(friend.getClient_version());
					bFind = true;
					break;
				}

			}
			if (!bFind) {
				userListResult.add(friend);
			}
		} finally {
			userListLock.unlock();
		}
	}

	// Returns whether the id exists and triggers a contact view refresh only when something
	// counted as a change. A nonzero flag is copied, and its low six bits decide the topics: 10 or
	// 11 keep them, and anything else clears them on both objects. Example: flag 0x4B gives 0x4B &
	// 0x3F = 11, so topics are kept. Topics are replaced only when both sides are non-null and
	// differ, and that alone does not mark a change.
	public boolean modifyFriendInfoByid(FriendInfo mfriendInfo) {
		boolean bfind = false;
		userListLock.lock();
		try {
			for (FriendInfo friendInfo : userListResult) {
				if (friendInfo.getFriend_id() == mfriendInfo.getFriend_id()) {
					bfind = true;
					boolean bChanged = false;
					if (mfriendInfo.getFriend_flag() != 0
							&& mfriendInfo.getFriend_flag() != 0) {
						friendInfo.setFriend_flag(mfriendInfo.getFriend_flag());
						bChanged = true;
						if ((mfriendInfo.getFriend_flag() & 0x3f) == 11
								|| (mfriendInfo.getFriend_flag() & 0x3f) == 10) {

						} else {
							friendInfo.setTopic_aboutme(null);
							friendInfo.setTopic_tome(null);
							mfriendInfo.setTopic_tome(null);
							mfriendInfo.setTopic_aboutme(null);
						}

					}
					if (mfriendInfo.getFriend_alias_name() != null) {
						friendInfo.setFriend_alias_name(mfriendInfo
								.getFriend_alias_name());

						bChanged = true;
					}
					if (mfriendInfo.getTopic_aboutme() != null
							&& friendInfo.getTopic_aboutme() != null) {
						if (!friendInfo.getTopic_aboutme().equals(mfriendInfo.getTopic_aboutme())) {
							Log.i("mqtt", "mfriendInfo.getTopic_aboutme():" + mfriendInfo.getTopic_aboutme());
							Log.i("mqtt", "friendInfo.getTopic_aboutme():" + friendInfo.getTopic_aboutme());
							friendInfo.setTopic_aboutme(mfriendInfo.getTopic_aboutme());
						}
					}
					
					if (mfriendInfo.getTopic_tome() != null
							&& friendInfo.getTopic_tome() != null) {
						if (!friendInfo.getTopic_tome().equals(mfriendInfo.getTopic_tome())) {
							Log.i("mqtt", "mfriendInfo.getTopic_tome():" + mfriendInfo.getTopic_tome());
							Log.i("mqtt", "friendInfo.getTopic_tome():" + friendInfo.getTopic_tome());
							friendInfo.setTopic_tome(mfriendInfo.getTopic_tome());
						}
					}
					

					// Compares dev_status with null handling on both sides, so a change to or from
					// null also counts.
					if (friendInfo.getDev_status() == null) {
						if (mfriendInfo.getDev_status() != null) {
							bChanged = true;
							friendInfo.setDev_status(mfriendInfo
									.getDev_status());
						}
					} else if (mfriendInfo.getDev_status() == null
							|| !friendInfo.getDev_status().equals(mfriendInfo.getDev_status())) {
						bChanged = true;
						friendInfo.setDev_status(mfriendInfo.getDev_status());
					}

					// A stored 1 changes only to an incoming 2, and any other stored value changes
					// only to an incoming 1; other incoming values are ignored.
					if (friendInfo.getUser_online() == 1) {
						if (mfriendInfo.getUser_online() == 2) {
							bChanged = true;
							friendInfo.setUser_online(2);
						}

					} else {
						if (mfriendInfo.getUser_online() == 1) {
							bChanged = true;
							friendInfo.setUser_online(1);
						}
					}

					// The refresh runs while userListLock is still held, so the view's callback
					// must not block on that lock from another thread.
					if (bChanged
							&& getGlobalMap().get("contactview") != null
							&& getGlobalMap().get("contactview") instanceof ContactListUIItf) {
						((ContactListUIItf) getGlobalMap().get("contactview"))
								.changeListOnly();
					}

					break;
				}

			}

		} finally {
			userListLock.unlock();
		}
		return bfind;
	}

	// A null argument is ignored; otherwise the list is replaced by the given objects themselves
	// and the serialised form is saved, which onCreate restores on the next start.
	public void setFriendList(List<FriendInfo> friendList) {
		if (friendList != null) {
			userListLock.lock();
			try {
				userListResult.clear();
				for (FriendInfo friendInfo : friendList) {
					userListResult.add(friendInfo);
				}
				PreferenceUtil.getInstance().setFriendlst(
						Converter.ContactList2String(userListResult));
			} finally {
				userListLock.unlock();
			}
		}
	}

	// Only acts while the host reports the app in the background; for each registered
	// SafeDLProxyActivity it launches that activity, and FLAG_ACTIVITY_NEW_TASK is required when
	// starting an activity from a non-activity context.
	public void toForegrand() {
		if (isApplicationBroughtToBackground(this)) {
			for (Activity ac : activityList) {
				if (ac instanceof SafeDLProxyActivity) {
					Intent intent = new Intent(getApplicationContext(),
							SafeDLProxyActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}

		}
	}

	// Starts the tick thread without setting a handler; no messages are sent until
	// startTimerThread supplies one.
	public void checkTimerThread() {
		if (!timerThread.isAlive()) {
			addLog("timerThread.start!");
			timerThread.start();
		}

	}

	public void setGlobal_message(Handler handler) {
		global_message = handler;
	}

	public Handler getGlobal_message() {
		return global_message;
	}

	// Marks the first matching contact with flag 50 instead of removing it from the list.
	public void deleteFriend(long uid) {
		userListLock.lock();
		try {
			for (FriendInfo f : userListResult) {
				if (f.getFriend_id() == uid) {
					f.setFriend_flag(50);
					break;
				}
			}
		} finally {
			userListLock.unlock();
		}
	}

	// Falls back to "unknow" when the package lookup fails.
	public String getVersionName() {
		PackageManager pm = this.getPackageManager();
		String versionName = null;

		try {
			PackageInfo info = pm.getPackageInfo(application.getPackageName(),
					0);

			versionName = info.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionName = "unknow";
		}

		return versionName;
	}

	// Once bound, it obtains the StrongService proxy and asks it to start with this app's package
	// name; a failed remote call is only printed.
	private ServiceConnection mConnection = new ServiceConnection() {
		// 用于判断某一个Service是否取得联系,注意有只连接成功、失败两个状态，而无等待中状态。
		public void onServiceConnected(ComponentName className, IBinder service) {
			application.addLog("app connect service");
			startDeamon = StrongService.Stub.asInterface(service);
			try {
				startDeamon.startService(application.getPackageName());
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}

		public void onServiceDisconnected(ComponentName className) {
			application.addLog(" app disconnect service");
			// Clearing the proxy on disconnect avoids keeping a dead binder reference.
			startDeamon = null;

		}
	};

	private StrongService startDeamon = null;

	// BIND_AUTO_CREATE creates DaemonService when it is not running, and mConnection receives the
	// binder asynchronously.
	public void startDeamonService() {
		Intent i1 = new Intent(this, DaemonService.class);
		bindService(i1, mConnection, Context.BIND_AUTO_CREATE);

	}

	// Binds to the daemon only when no process named after this package plus ":daemon" is running.
	public void keepDeamonService() {
		boolean isRun = ServiceUtil.isProessRunning(this, getPackageName()
				+ ":daemon");

		if (isRun == false) {
			application.addLog("keepDeamonService");
			startDeamonService();
		}

	}

	// Shared key-value store for the whole app; as a ConcurrentHashMap it rejects null keys and
	// values, so putting null throws.
	private Map<String, Object> global_varsMap = new ConcurrentHashMap<String, Object>();

	public Map<String, Object> getGlobalMap() {

		return global_varsMap;
	}

	// The action is boxed into msg.obj; without a registered global handler the event is dropped.
	public void actionChanged(int action) {
		if (global_message != null) {
			Message msg = new Message();
			msg.what = G_ACTION_MSG;
			msg.obj = action;
			global_message.sendMessage(msg);
		}
	}

	public void showMsg(String toast) {
		if (global_message != null) {
			Message msg = new Message();
			msg.what = G_SHOWMSG_MSG;
			msg.obj = toast;
			global_message.sendMessage(msg);
		}
	}

	long startTime = 0;

	public long getStartTime() {
		return startTime;
	}

	// The counter rises every 15 seconds, and the loop ends once it exceeds 4, which takes five
	// passes, about 75 seconds, without a reset; then the app is restarted. resetWatchDog and
	// startWatchDog set it back to 0 and so restart the count.
	private int watchdog_counter = 0;
	private Thread watchdog_main = new Thread(new Runnable() {

		@Override
		public void run() {
			do {

				watchdog_counter++;
				Log.i("main", "watchdog_main run");
				try {
					Thread.sleep(15000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} while (watchdog_counter <= 4);
			application.addLog("watchdog_main restart!");
			application.reStartForce(1000);

		}
	});

	// Starts the watchdog thread once and restarts its count on each call.
	public void startWatchDog() {
		if (!watchdog_main.isAlive()) {
			application.addLog("startWatchDog");
			watchdog_main.start();
		}
		watchdog_counter = 0;

	}

	public void resetWatchDog() {
		watchdog_counter = 0;
	}

	// Points at the same launch activity that the restart alarms target.
	public Intent getStartIntent() {
		return new Intent(application.getApplicationContext(),
				LogoActivity.class);
	}

	private String pluginPakageName = null;

	public String getPluginPakageName() {
		return pluginPakageName;
	}

	public void setPluginPakageName(String pluginPakageName) {
		this.pluginPakageName = pluginPakageName;
	}

	// Counterpart of the stop announcement in exit: it writes APP_STARTED to the multi-process
	// preferences before broadcasting it.
	public void start() {

		SharedPreferences sharedPreference = getSharedPreferences(
				"renbenix.service", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = sharedPreference.edit();
		edit.putInt("APPSTATUS", APP_STARTED);
		edit.commit();
		intent.putExtra("APPSTATUS", APP_STARTED);
		sendBroadcast(intent);
	}
	
	

	// Skips the run when an upload is already going or when "callstatus" is present in the global
	// map. Otherwise a worker thread sends each regular file in the video folder to the FTP server
	// on port 21 and deletes the local copy when the server reports the file already exists or the
	// upload succeeded; the busy flag is cleared in finally.
	public static void uploadRecordVideo() {
		
		if (isuploading.get()) {
			return;
		}
		if(application.getGlobalMap().get("callstatus")!=null)
		{
			return;
		}
		isuploading.set(true);

		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try
				{
				File file = new File(Environment.getExternalStorageDirectory(),
						"/" + application.getString(R.string.FolderName)
								+ "/video");

				if (file.exists()) {
					List<File> mFileList = getFile(file);
					for (int i = 0; i < mFileList.size(); i++) {

						File uploadFile = mFileList.get(i);
						String remoteFileName = uploadFile.getName();
						application.addLog("upload f:" + remoteFileName);
						Ftp.UploadStatus status = Ftp.ftpUpload2(
								application.getString(R.string.MASTSERVER_IP),
								21,
								application.getString(R.string.FTPUserName),
								application.getString(R.string.FTPPassWord),
								"/home/renbenix/appserver/video/", file, "/"
										+ uploadFile.getName(), remoteFileName);
						// Files whose upload fails stay on disk, so the next scheduled run tries
						// them again.
						if (status == Ftp.UploadStatus.File_Exits
								|| status == Ftp.UploadStatus.Upload_New_File_Success
								|| status == Ftp.UploadStatus.Upload_From_Break_Success) {
							File delfile = new File(Environment
									.getExternalStorageDirectory(),
									"/"
											+ application
													.getString(R.string.FolderName)
											+ "/video/"
											+ uploadFile.getName());
							if (delfile.isFile() && delfile.exists()) {
								delfile.delete();
							}
						}
					}

				}
				}finally
				{
					isuploading.set(false);
				}

			}
		}).start();

	}

	// Lists only the regular files directly inside the folder; subfolders are not searched.
	private static List<File> getFile(File file) {
		List<File> mFileList = new ArrayList<File>();
		File[] fileArray = file.listFiles();
		for (File f : fileArray) {
			if (f.isFile()) {
				mFileList.add(f);
			}

		}
		return mFileList;
	}

	
	// Requires colons on both sides of the property. Example: for OEM "x:amhg:y",
	// hasProperty("amhg") is true, and it is false for "x:amhg".
	public boolean hasProperty(String sprop) {
		return application.getString(R.string.OEM).contains(":" + sprop + ":");
	}
}
