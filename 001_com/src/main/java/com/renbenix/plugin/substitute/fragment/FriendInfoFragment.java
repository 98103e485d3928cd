/*
 * Base for screens about a single friend: on creation it reads the user id stored as a Long under
 * "curfriend" in the host's global map and, if there is one, looks up that friend; otherwise
 * friend stays null.
 */
package com.renbenix.plugin.substitute.fragment;

import android.os.Bundle;

import com.renbenix.common.bean.FriendInfo;
import com.renbenix.plugincommon.HostInterfaceManager;

public abstract class FriendInfoFragment extends BaseFragment {
	public FriendInfo friend;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (HostInterfaceManager.getHostApplicationItf()
				.getGlobalMap().get("curfriend") != null) {
			long user_id = (Long) HostInterfaceManager
					.getHostApplicationItf().getGlobalMap()
					.get("curfriend");
			friend = HostInterfaceManager.getHostApplicationItf()
					.get_friendById(user_id);
		}
	}
}
