package com.renbenix.plugin.substitute.notification;

import com.renbenix.common.c2c.GetFriendNotification;
import com.renbenix.plugin.substitute.dialog.LoadingDialog;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragment2.ShareFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.util.JsonUtils;

/**
 * A device sends its whole friend list (1028: after adding a shared contact, or after removing
 * this phone). It is kept as "getfriendlst", which ShareFragment and FriendInviteFragment read.
 */
public class Notify1028Processor implements NotificationProcessItf {

	@Override
	public void process(String payload) {
		GetFriendNotification n = JsonUtils.jsonToBean(payload, GetFriendNotification.class);
		if (n.getFriendInfoList() != null) {
			HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("getfriendlst", n.getFriendInfoList());
		}
		LoadingDialog.dismiss();
		if (FragmentSwitcher.getInstance().currentTag != null
				&& FragmentSwitcher.getInstance().currentTag.equals(ShareFragment.class.getName())) {
			((BaseFragment) FragmentSwitcher.getInstance().getFragmentByTag(ShareFragment.class.getName())).onShow();
		}
	}
}
