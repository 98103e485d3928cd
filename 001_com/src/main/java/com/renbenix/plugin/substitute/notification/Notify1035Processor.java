package com.renbenix.plugin.substitute.notification;

import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.PreferenceUtil;

/**
 * The medication reminders changed (1035, ConstantsCommon.C2C_NOTIFY_TYPE_REFRESH_MEDICATION):
 * they are fetched again into "medication_remind", as SubContactFragment and MedicationFragment
 * do.
 */
public class Notify1035Processor implements NotificationProcessItf {

	@Override
	public void process(String payload) {
		ResultCallback callback = new ResultCallback() {
			@Override
			public void processMessage(String json) {
				PreferenceUtil.getInstance().setString("medication_remind", json);
			}

			@Override
			public void onError(int errCode) {
				HostInterfaceManager.getHostApplicationItf().addlog("getMedication error:" + errCode);
			}
		};
		HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getMedication", null, null, callback);
	}
}
