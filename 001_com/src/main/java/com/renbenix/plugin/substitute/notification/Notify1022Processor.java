package com.renbenix.plugin.substitute.notification;

import com.renbenix.plugin.substitute.dialog.LoadingDialog;
import com.renbenix.plugin.substitute.fragment2.NewTimerFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.yyzzt.R;

/**
 * The device saved the settings this phone sent (1022, the answer to 1021): the waiting dialog
 * closes, and a new timer's screen, which stays open while it waits, goes back to the list.
 */
public class Notify1022Processor implements NotificationProcessItf {

	@Override
	public void process(String payload) {
		LoadingDialog.dismiss();
		HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.remote_setting_saved));
		if (FragmentSwitcher.getInstance().currentTag != null
				&& FragmentSwitcher.getInstance().currentTag.equals(NewTimerFragment.class.getName())) {
			FragmentSwitcher.getInstance().chgFragment("back");
		}
	}
}
