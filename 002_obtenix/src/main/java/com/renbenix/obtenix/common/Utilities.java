/*
 * Holds static server constants and small app-wide helpers: a stored server address, a click
 * debounce, and toast forwarding to the application's showMsg. init fills the address and
 * CommonDefine.MASTERSERVER_IP from string resources. It reads MyApplication.application, so it
 * must run only after that field is set.
 */
package com.renbenix.obtenix.common;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.renbenix.plugincommon.CommonDefine;
import com.renbenix.obtenix.MyApplication;
import com.yyzzt.phone.R;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/** 一些常用的工具类以及后台服务地址
 * 
 */
public class Utilities {
	
	/**主服务器地址*/
	public static final String SERVER_BUSINESS = "http://app.server.example:28057";
	/** 测试服务器地址 */
	public static final String SERVER_TEST = "http://203.0.113.10:28057";

	/** cookie的名字 */
	public static final String COOKIE = "Cookie";
	/** sessionId的前缀 */
	public static final String JSESSION = "JSESSIONID=";
	public static int callback = 0;
	private static Lock lock = new ReentrantLock();
	private static Lock filelock = new ReentrantLock();
	private static String ipAddress;
	
	private static long lastClickTime = 0;
    public static void setIPAddress(String ip)
    {
    	ipAddress = ip;	    	
    }
    
	public static String getIPAddress()
	{	    	
    	return ipAddress;	
	}
	
	/**
	 * A click less than 500 ms after the last accepted one returns true and does not move the base
	 * time. Example: accepted at 1000, a click at 1300 gives true, and one at 1600 gives false and
	 * becomes the new base.
	 */
	public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

	//toast message
	static Toast mToast = null;
	static Handler toastHandler = null;
	/**
	 * Does nothing while MyApplication.application is null.
	 */
	public static void showToast(String toast, final Context context){
		if(MyApplication.application != null){
			MyApplication.application.showMsg(toast);
		}
	}

	public static void init() {
		
		// Replaces any address set earlier through setIPAddress.
		ipAddress = MyApplication.application.getString(R.string.MAIN_SERVER);
		CommonDefine.MASTERSERVER_IP = MyApplication.application.getString(R.string.MASTSERVER_IP);
					
	}
	
	 public <T> String Login(T params)
	    {
			return "";

	    }


}
