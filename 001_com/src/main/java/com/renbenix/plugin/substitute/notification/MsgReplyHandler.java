/*
 * When the "wdmj" function is enabled, this handler reloads the history text on whichever WDMJ
 * call screen is current, either "call_out" or "call_in".
 */
package com.renbenix.plugin.substitute.notification;

import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.entity.MsgReplyNotification;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.util.JsonUtils;
import com.renbenix.wdmj.fragment.WDMJCallFragment;

public class MsgReplyHandler implements NotificationProcessItf {

	@Override
	public void process(String payload) {
		MsgReplyNotification n = JsonUtils.jsonToBean(payload, MsgReplyNotification.class);
		// With the function disabled, the notification has no effect.
		if(CommonUtils.judgeFunction("wdmj")){
				// Only one tag can be current, so at most one of the two fragments is refreshed.
				if (FragmentSwitcher.getInstance().currentTag!=null&&FragmentSwitcher.getInstance().currentTag.equals("call_out")){
					((WDMJCallFragment)FragmentSwitcher.getInstance().getFragmentByTag("call_out")).getHistoryText();
				}
			if (FragmentSwitcher.getInstance().currentTag!=null&&FragmentSwitcher.getInstance().currentTag.equals("call_in")){
					((WDMJCallFragment)FragmentSwitcher.getInstance().getFragmentByTag("call_in")).getHistoryText();
				}
		}
	}
}
