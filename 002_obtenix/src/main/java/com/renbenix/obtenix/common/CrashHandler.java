/*
 * Catches uncaught exceptions, keeps crash bookkeeping in preferences, writes the stack trace to
 * the app log and restarts the application. uncaughtException first updates the counters, but only
 * when the "is_new_plugin" flag is set and the crash comes within ten minutes of start. It then
 * calls handleException, which logs the trace and shows a toast on a new thread. Because
 * handleException returns true on every path, control always reaches the forced restart.
 * isApplicationBroughtToBackground is a standalone static check that uses only the Context it is
 * given.
 */
package com.renbenix.obtenix.common;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import com.renbenix.util.PreferenceUtil;
import com.renbenix.obtenix.MyApplication;
import com.yyzzt.phone.R;

import java.util.Arrays;
import java.util.List;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	
	public static final String TAG = "CrashHandler";
	
	MyApplication application;
	
	// 系统默认的UncaughtException处理类
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	
	public CrashHandler(MyApplication application) {
		this.application = application;
		// Captured at construction, so it holds whatever handler was the default before this
		// instance is installed.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if(MyApplication.application != null){
			//true if new plugin
    		if(PreferenceUtil.getInstance().getBoolean("is_new_plugin", false)){
    			
    			// 60*10*1000 is 600000 ms, ten minutes on the currentTimeMillis scale, which
    			// matches the "exception_in_10m" key.
    			if(System.currentTimeMillis() - MyApplication.application.getStartTime() < 60*10*1000){
    				PreferenceUtil.getInstance().setBoolean("exception_in_10m", true);
    				MyApplication.application.addLog("exception_in_10m true");
    				
    				PreferenceUtil.getInstance().setString("plugin_ver", "");
    				
    				//exception times
    				String exception_times_Str = PreferenceUtil.getInstance().getString("exception_times", "0");
    				// Example: a stored "3" becomes 4, which is over 3, so the plugin version is
    				// recorded and the counter is reset to "0". A stored "1" simply becomes "2".
    				int exception_times = Integer.parseInt(exception_times_Str);
    				exception_times ++;
    				if(exception_times > 3){
    					// The version is read from the global map under the key "plugin_verion",
    					// spelled as it stands.
    					MyApplication.application.addLog("exception_plugin_ver:"+MyApplication.application.getGlobalMap().get("plugin_verion").toString());
    					PreferenceUtil.getInstance().setString("exception_plugin_ver", MyApplication.application.getGlobalMap().get("plugin_verion").toString());
    					//clear
    					PreferenceUtil.getInstance().setString("exception_times", "0");
    					
    				}else{
    					PreferenceUtil.getInstance().setString("exception_times", Integer.toString(exception_times));
    				}
    			}
    			
    		}else{
    			MyApplication.application.addLog("exception but not new plugin");
    		}
    	}
		
		if (!handleException(ex) && mDefaultHandler != null) {
            // 如果用户没有处理则让系统默认的异常处理器来处理
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
        	//restart
        	application.reStartForce(1000);
        }
	}
	
	private boolean handleException(Throwable ex) {
		// A null throwable is logged as "null" and still counts as handled, so the app restarts.
		if (ex == null) {
			application.addLog("uncaughtException ex:" + ex);
			return true;
		}

		// 获取到异常信息，并写入日志
		Log.w("uncaughtException", "详细信息：");
		application.addLog("handleException:" + ex.getMessage());
		ex.printStackTrace();
		
		StackTraceElement[] elements = ex.getStackTrace();
		for(int i=0,len=elements.length;i<len;i++){
			application.addLog(elements[i].toString());
		}
		
		// Frames of the cause are logged only one level deep. With no cause, the top-level trace
		// is logged a second time as a single Arrays.toString line.
		Throwable throwable = ex.getCause();
		if(throwable != null){
			elements = throwable.getStackTrace();
			for(int i=0,len=elements.length;i<len;i++){
				application.addLog(elements[i].toString());
			}
		}else{
			application.addLog(Arrays.toString(ex.getStackTrace()));
		}
		
		new Thread() {
			public void run() {
				// Any exception from the toast or log is itself logged, and a failure during that
				// logging is swallowed, so the helper thread never throws.
				try {
					Utilities.showToast(application.getString(R.string.exception_toast), application);
					application.addLog("EXCEPTION!!!RESTART!!!");
				} catch (Exception e) {
					try
					{
						application.addLog("handleException again:"+(e == null?"null":e.getMessage()));
					}catch(Exception e1)
					{
					
					}
				}
			}
			
		}.start();
		return true;
	}
	
	/**
     * 判断当前应用程序处于前台还是后台
     */
    public static boolean isApplicationBroughtToBackground(final Context context) {
    	ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    	List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
    	if (!tasks.isEmpty()) {
    		ComponentName topActivity = tasks.get(0).topActivity;
    		if (!topActivity.getPackageName().equals(context.getPackageName())) {
    			return true;
    		}
    	}
        return false;
    }

}
