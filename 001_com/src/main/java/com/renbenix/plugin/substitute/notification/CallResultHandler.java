/*
 * Parses a call-result payload, looks up the peer info for its friend id through CallUtils, and
 * asks the outgoing call fragment ("call_out") to invite that peer.
 */
package com.renbenix.plugin.substitute.notification;

import android.util.Log;

import com.renbenix.common.bean.FriendInfo;
import com.renbenix.plugin.substitute.entity.CallResNotification;
import com.renbenix.plugin.substitute.fragment.CallFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.util.JsonUtils;
import com.obtenix.qmsdk.apprtc.CallUtils;

public class CallResultHandler implements NotificationProcessItf {

	@Override
	public void process(String payload) {
		Log.e("sub","CallResNotificationProc="+payload);
		CallResNotification n = JsonUtils.jsonToBean(payload, CallResNotification.class);
		try{
			// A bad friend id fails at Long.valueOf and a missing or non-CallFragment "call_out"
			// fails at the cast. Either exception is only logged.
			FriendInfo info = CallUtils.getInst().getPeer_info2(Long.valueOf(n.getFriendId()));
			((CallFragment)FragmentSwitcher.getInstance().getFragmentByTag("call_out")).inviteAttendant(info);

		}catch (Exception e2) {
			Log.e("sub","CallResNotificationProc failed to invite attendant", e2);
		}
	}

}
