/*
 * Each time its message runs, this sends an SMS to the current user's phone through the host's
 * /app/user/sendsms command, but only if the stored someone count is below the configured
 * exception times number. In every case it then resets the count to 0 and posts message 0 to
 * itself a day later, so once scheduled it repeats every 24 hours.
 */
package com.renbenix.plugin.substitute.remote;

import android.os.Handler;
import android.os.Message;

import com.renbenix.common.c2s.SMSInfo;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.yyzzt.R;

public class ExceptionSmsHandler extends Handler{

	@Override
	public void handleMessage(Message msg) {
		if(PreferenceUtil.getInstance().getSomneoneCount()<PreferenceUtil.getInstance().getExceptionTimesNum()){
			//发短信
			ResultCallback back = new ResultCallback(){
				@Override
				public void processMessage(String msg) {
					HostInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.msg_send_success));
					HostInterfaceManager.getHostApplicationItf().addlog("send sms success ");
				}

				@Override
				public void onError(int id) {
					HostInterfaceManager.getHostApplicationItf().addlog("send sms error code:"+id);
				}
			};
			HostInterfaceManager.getHostApplicationItf().addlog("exception activi");
			SMSInfo smsInfo = new SMSInfo();
			smsInfo.setContent(StringResolver.resolve(R.string.your_obtenix)+"("+HostInterfaceManager.getHostApplicationItf().get_me().getUser_name()+")"+StringResolver.resolve(R.string.suffix_bj_sms));
			smsInfo.setPhonenum(HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel());
		    HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/sendsms", "smsinfo",smsInfo, back);
		}
		PreferenceUtil.getInstance().setSomneoneCount(0);
		// 24*60*60*1000 is 86,400,000 ms; what 0 matches the removeMessages(0) that
		// RemoteSettingManager uses to stop this cycle.
		sendEmptyMessageDelayed(0, 24*60*60*1000);

	}
}
