/*
 * Shows a new-friend-request icon in the status bar. In any start mode other than "substitute.sub"
 * or "obtenix.device", it sets the "revAddFriendMsg" flag. It then refreshes the contact view's
 * own status if one is registered.
 */
package com.renbenix.plugin.substitute.notification;

import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.ContactListUIItf;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.plugincommon.PluginCommon;
import com.yyzzt.R;

public class NewFriendRequestHandler implements NotificationProcessItf {

	@Override
	public void process(String payload) {
		HostInterfaceManager.getHostApplicationItf().addIconToStatusbar(StringResolver.getString(R.string.new_friend_request));

		// In the two device modes the flag stays unset, matching FriendListRefreshHandler, which
		// sets it only outside those modes.
		if(!PluginCommon.start_mode.equals("substitute.sub")&&!PluginCommon.start_mode.equals("obtenix.device")){//虚拟子机
			HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("revAddFriendMsg",true);
		}

		// The view is taken from the host global map under "contactview" and is used only when it
		// implements ContactListUIItf.
		if ( HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview")!=null &&  HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview") instanceof ContactListUIItf){
			((ContactListUIItf) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview")).refreshMystatus();
		}
	}
}
