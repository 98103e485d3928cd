/*
 * Acts only while a call screen ("call_out" or "call_in") is current. When the global map holds
 * "callpostion", the call fragment invites the selected friend and the key is removed. Otherwise
 * an outgoing call is started.
 */
package com.renbenix.plugin.substitute.notification;

import com.renbenix.plugin.substitute.fragment.CallFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;

public class CallViewToggleHandler implements NotificationProcessItf {

	@Override
	public void process(String payload) {
		if (FragmentSwitcher.getInstance().currentTag!=null&&(FragmentSwitcher.getInstance().currentTag.equals("call_out")||FragmentSwitcher.getInstance().currentTag.equals("call_in"))){
			if ( HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("callpostion")!=null){
				// Tries the "call_out" fragment first; any exception there, such as a missing
				// fragment or a cast error, falls back to "call_in".
				try {
					((CallFragment)FragmentSwitcher.getInstance().getFragmentByTag("call_out")).inviteSelectedFriend();
				} catch (Exception e) {
					((CallFragment)FragmentSwitcher.getInstance().getFragmentByTag("call_in")).inviteSelectedFriend();
				}
				// Removing the key makes the next toggle start a call instead of inviting again.
				HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("callpostion");
			}else{

				try {
					((CallFragment)FragmentSwitcher.getInstance().getFragmentByTag("call_out")).startOutgoingCall();
				} catch (Exception e) {
					((CallFragment)FragmentSwitcher.getInstance().getFragmentByTag("call_in")).startOutgoingCall();
				}
			}
		}
	}

}
