/*
 * Handles a bind request sent by another user: it parses the JSON payload, sends a
 * "/app/user/bindphone" request to the server, and reacts to the answer through two callbacks. The
 * global map flag "isBindViewShow" picks the kind of bind. When the bind screen is showing, the
 * device binds an owner (bindType 0). Otherwise it adds a friend (bindType 1). A successful owner
 * bind sets off a fast re-login. Its callback clears the bind flag, refreshes the contact view and
 * may move from the share screen to the contact screen. Both outcomes notify the requester on its
 * topic.
 */
package com.renbenix.plugin.substitute.notification;

import android.util.Log;

import com.renbenix.common.Notification;
import com.renbenix.plugin.substitute.entity.NewBindReqNotification;
import com.renbenix.plugin.substitute.entity.NewPhoneNum;
import com.renbenix.plugin.substitute.fragment3.BindShareFragment;
import com.renbenix.plugin.substitute.fragment3.SubContactFragment;
import com.renbenix.plugin.substitute.dialog.LoadingDialog;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.yyzzt.R;

public class BindRequestHandler implements NotificationProcessItf {
	/**
	 * Set in process() before each request and read by bindCallback only when the server answers,
	 * so the callback reports the kind of the most recent request.
	 */
	private int bindType = 0;// 0表示绑定主人，1表示绑定好友
	/**
	 * Topic of the requesting peer, taken from the payload; when null, no success or failure
	 * notice is sent back to it.
	 */
	private String pendingTopic;

	@Override
	public void process(String payload) {
		// The payload must parse into a bean with uid, phone number and topic; both branches below
		// dereference n.
		final NewBindReqNotification n = JsonUtils.jsonToBean(payload,
				NewBindReqNotification.class);
		// Used only after an owner bind succeeds, as the result handler of fast_login.
		ResultCallback callback = new ResultCallback() {

			@Override
			public void processMessage(String jsonResponse) {
				Log.d("sub", "登录成功");

				PluginCommon.isLogin = true;
				// Login succeeded, so the bind screen is no longer needed; the flag is reset only
				// when it is currently true.
				Boolean shouldDoScan = (Boolean) HostInterfaceManager.getHostApplicationItf().getGlobalMap()
						.get("isBindViewShow");// 获得是否在绑定的界面
				if (shouldDoScan != null && shouldDoScan) {
					HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("isBindViewShow", false);
				}
				// The contact fragment is found through the "contactview" entry in the host global
				// map, and refreshBindView is called only when that entry really is a
				// SubContactFragment.
				if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview") != null	&& HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview") instanceof SubContactFragment) {
					((SubContactFragment) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview")).refreshBindView();
				}
				LoadingDialog.dismiss();
				// Leaves the share screen only when it is on top: it clears the fragment stack and
				// then shows the contact list.
				if(FragmentSwitcher.getInstance().currentTag!=null&&FragmentSwitcher.getInstance().currentTag.equals(BindShareFragment.class.getName())){
					FragmentSwitcher.getInstance().removeAll();
					FragmentSwitcher.getInstance().chgFragment(SubContactFragment.class.getName());
				}
			}

			@Override
			public void onError(int errCode) {
				Boolean shouldDoScan = (Boolean) HostInterfaceManager.getHostApplicationItf().getGlobalMap()
						.get("isBindViewShow");// 获得是否在绑定的界面
				if (shouldDoScan != null && shouldDoScan) {
					HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("isBindViewShow", false);
				}
				LoadingDialog.dismiss();
			}
		};

		// Shared by both bind branches; it reports the outcome to the user and to the requesting
		// peer.
		ResultCallback bindCallback = new ResultCallback() {

			@Override
			public void processMessage(String jsonResponse) {
				if (pendingTopic != null) {
					Notification notify = new Notification();
					// Notify type 1009 tells the peer that the bind succeeded; the failure path
					// sends 1010 instead.
					notify.setNotify_type(1009);
					HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(pendingTopic, notify);
				}
				if (bindType == 0) {// 绑定主人
					HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.bind_master_success));
					LoadingDialog.show(StringResolver.getString(R.string.log_back_in));
					// The start mode chooses the fast-login type: "substitute.sub" logs in with 3,
					// any other mode with 2. The same value is stored in preferences for later
					// runs.
					if(PluginCommon.start_mode.equals("substitute.sub")){
						HostInterfaceManager.getHostNetItf().fast_login(3,callback);
						PreferenceUtil.getInstance().setType(3);
					}else{
						HostInterfaceManager.getHostNetItf().fast_login(2,callback);
						PreferenceUtil.getInstance().setType(2);
					}

				} else {// 绑定好友
					// After a friend bind there is no re-login; only the navigation from the share
					// screen to the contact list is done, as in the login callback.
					HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.add_new_friend_success));
					if(FragmentSwitcher.getInstance().currentTag!=null&&FragmentSwitcher.getInstance().currentTag.equals(BindShareFragment.class.getName())){
						FragmentSwitcher.getInstance().removeAll();
						FragmentSwitcher.getInstance().chgFragment(SubContactFragment.class.getName());
					}
				}
			}

			@Override
			public void onError(int errCode) {
				if (bindType == 0) {
					HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.bind_master_fail));
				} else {
					HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.add_new_friend_fail));
				}
				if (pendingTopic != null) {
					Notification notify = new Notification();
					notify.setNotify_type(1010);
					HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(pendingTopic, notify);
				}
			}
		};

		// A missing key counts as false, so by default the request is treated as a friend bind.
		Boolean bindViewShow = (Boolean) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("isBindViewShow");// 获得是否在绑定的界面

		if (bindViewShow != null && bindViewShow) {
			try {
				// A phone number on the own account means the device is already bound to an owner,
				// so it only shows a toast and sends no request.
				if (HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel() != null) {// 绑定手机号则有确认消息弹出
					HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.machine_has_bind));
				} else {
					bindType = 0;
					HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.start_bind_master));
					NewPhoneNum num = new NewPhoneNum();
					// A non-empty uid is sent in preference to the phone number; the phone number
					// is used only when uid is null or "".
					if (n.getUid() != null && !n.getUid().equals("")) {// 兼容老版本，新版本更新用UID
						num.setUid(n.getUid());
					} else {
						num.setPhonenum(n.getPhoneNum());
					}
					// The own user type is sent as a string, for example 2 becomes "2".
					num.setType(HostInterfaceManager.getHostApplicationItf().get_me().getUser_type() + "");
					pendingTopic = n.getTopic();
					// The reply arrives asynchronously in bindCallback, which reads bindType and
					// pendingTopic set just above.
					HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/bindphone", "bindinfo", num, bindCallback);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				// If the own phone number is null, this comparison throws, the catch below takes
				// the exception, and no request is sent. The same happens if get_me() returns
				// null.
				if (HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel().equals(n.getPhoneNum())) {// 绑定手机号则有确认消息弹出
					HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.machine_has_bind));
				} else {
					// A friend bind is skipped only when the requester's phone number equals the
					// own number; in every other case the friend bind request is sent.
					bindType = 1;
					HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.start_bind_friend));
					NewPhoneNum num = new NewPhoneNum();
					if (n.getUid() != null && !n.getUid().equals("")) {// 兼容老版本，新版本更新用UID
						num.setUid(n.getUid());
					} else {
						num.setPhonenum(n.getPhoneNum());
					}
					num.setType(HostInterfaceManager.getHostApplicationItf().get_me().getUser_type() + "");
					pendingTopic = n.getTopic();
					HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/bindphone", "bindinfo", num, bindCallback);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
