package com.renbenix.obtenix.ui;

import android.app.Activity;

import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.obtenix.MyApplication;
import com.renbenix.obtenix.common.Utilities;
import com.yyzzt.phone.R;

/**
 * Result callback for sending an SMS. Success shows a toast only while an activity is current;
 * both outcomes are logged.
 */
public class SendSMSRspHandler extends ResultCallback {

	@Override
	public void processMessage(String methodParamResult)
	{
		Activity activity = MyApplication.application.getCurrent();
		if(activity != null) {
			Utilities.showToast(MyApplication.application.getString(R.string.send_sms_ok),activity);
		}
		MyApplication.application.addLog("send sms success ");
	}

	@Override
	public void onError(int errorCode){
		MyApplication.application.addLog("send sms error code:"+errorCode);
	}
}
