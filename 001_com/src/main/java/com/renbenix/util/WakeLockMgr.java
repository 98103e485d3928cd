package com.renbenix.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.renbenix.plugincommon.HostInterfaceManager;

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
	 * screen timeout applies. In the blanking mode (pref BrightscreenWay "1", USB attached) the main
	 * activity's "blackfragmentHandler" gets 111 with arg1 = ms: 0 lights the screen again, ms
	 * blanks it after ms.
	 */
	public synchronized void showScreen(int ms) {
		Object black = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("blackfragmentHandler");
		if (black != null) {
			Message m = ((Handler) black).obtainMessage(111);
			m.arg1 = ms;
			m.sendToTarget();
		}
		if (ms > 0) {
			wakeLock.acquire(ms);
		} else {
			wakeLock.acquire();
			wakeLock.release();
		}
	}
}
