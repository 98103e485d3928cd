package com.renbenix.util;

import android.content.Context;
import android.os.PowerManager;

/**
 * Turns the screen on.
 */
public class WakeLockMgr {
	private static WakeLockMgr inst;
	private final PowerManager.WakeLock wakeLock;

	private WakeLockMgr(Context context) {
		PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "renbenix:screen");
		wakeLock.setReferenceCounted(false);
	}

	public static synchronized WakeLockMgr getInst(Context context) {
		if (inst == null) {
			inst = new WakeLockMgr(context);
		}
		return inst;
	}

	/**
	 * Wakes the screen. ms &gt; 0 keeps it bright that long; 0 only wakes it, then the normal
	 * screen timeout applies.
	 */
	public synchronized void showScreen(int ms) {
		if (ms > 0) {
			wakeLock.acquire(ms);
		} else {
			wakeLock.acquire();
			wakeLock.release();
		}
	}
}
