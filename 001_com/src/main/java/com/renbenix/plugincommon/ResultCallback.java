package com.renbenix.plugincommon;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Result of a server call, delivered on the main looper: what 1 with the reply text in obj goes
 * to processMessage, any other what is an error code for onError.
 */
public abstract class ResultCallback extends Handler {

	private boolean isFaultTolerant = false;
	/** Whatever the caller wants back in processMessage (e.g. the file url to fetch). */
	private Object saveobj;

	public ResultCallback() {
		super(Looper.getMainLooper());
	}

	public abstract void processMessage(String result);

	public abstract void onError(int code);

	public boolean isFaultTolerant() {
		return isFaultTolerant;
	}

	public void setIsFaultTolerant(boolean faultTolerant) {
		this.isFaultTolerant = faultTolerant;
	}

	public Object getSaveobj() {
		return saveobj;
	}

	public void setSaveobj(Object saveobj) {
		this.saveobj = saveobj;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			processMessage((String) msg.obj);
		} else {
			onError(msg.what);
		}
	}
}
