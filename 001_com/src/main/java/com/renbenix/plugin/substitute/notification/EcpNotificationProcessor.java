package com.renbenix.plugin.substitute.notification;

import com.renbenix.common.RemoteEcpNotification;
import com.renbenix.plugin.substitute.fragment2.EcpStatusFragment;
import com.renbenix.plugin.substitute.fragment2.RemoteTimerFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.dialog.LoadingDialog;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.util.JsonUtils;

/**
 * Turns an incoming JSON notification into a `RemoteEcpNotification` and hands it to the screen
 * now showing. It first closes any loading dialog. If the current fragment is the status screen or
 * the timer screen, the notification goes to that fragment. On any other screen, or when no
 * fragment is current, the parsed object is simply dropped.
 */
public class EcpNotificationProcessor implements NotificationProcessItf {

	@Override
	public void process(String content) {
		RemoteEcpNotification remoteEcpNotification = JsonUtils.jsonToBean(content,
				RemoteEcpNotification.class);

		// Closes the dialog before the screen check, so a pending loading spinner ends even when
		// no fragment takes the notification.
		LoadingDialog.dismiss();

		if (FragmentSwitcher.getInstance().currentTag != null) {
			// The current tag is compared with class names, so the fragment must have been
			// registered under its class name for the lookup and cast to succeed.
			if (FragmentSwitcher.getInstance().currentTag.equals(EcpStatusFragment.class.getName())) {
				EcpStatusFragment fragment = (EcpStatusFragment) FragmentSwitcher.getInstance()
						.getFragmentByTag(EcpStatusFragment.class.getName());
				fragment.onEcpReceived(remoteEcpNotification);
			} else if (FragmentSwitcher.getInstance().currentTag.equals(RemoteTimerFragment.class.getName())) {
				RemoteTimerFragment fragment = (RemoteTimerFragment) FragmentSwitcher.getInstance()
						.getFragmentByTag(RemoteTimerFragment.class.getName());
				fragment.updateSetting(remoteEcpNotification);
			}
		}
	}

}
