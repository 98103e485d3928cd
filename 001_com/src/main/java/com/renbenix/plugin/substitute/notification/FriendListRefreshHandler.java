/*
 * Refreshes the friend list after a friend request is confirmed. It first shows a status-bar icon.
 * Then, only when the host global map holds a ContactListUIItf under "contactview", it loads the
 * list and refreshes the view's own status. In "substitute.sub" or "obtenix.device" mode, the list
 * is fetched from "/app/relation/getfriend" unless the contact fragment is already on top. The
 * callback merges the fetched list with the cached one, sends check notices to peers that have a
 * topic, and stores the reordered list in the host. In other modes it only sets the
 * "revAddFriendMsg" flag.
 */
package com.renbenix.plugin.substitute.notification;

import android.util.Log;

import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.c2c.CheckNotification;
import com.renbenix.common.c2s.FriendListResult;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.connect.ble.BleConnectManager;
import com.renbenix.plugin.substitute.fragment3.SubContactFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.ContactListUIItf;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.yyzzt.R;

import java.util.ArrayList;
import java.util.List;

public class FriendListRefreshHandler implements NotificationProcessItf {

	@Override
	public void process(String payload) {
		HostInterfaceManager.getHostApplicationItf().addIconToStatusbar(StringResolver.getString(R.string.ensure_friends_request));
		// Both the list load and the status refresh depend on a contact view being registered;
		// without one, only the icon is shown.
		if ( HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview")!=null &&  HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview") instanceof ContactListUIItf){
			loadFriendList();
			((ContactListUIItf) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview")).refreshMystatus();
		}
	}

	private void loadFriendList() {
		if(PluginCommon.start_mode.equals("substitute.sub")||PluginCommon.start_mode.equals("obtenix.device")){//子机模式且不在联系人界面时才刷新
			// Does not fetch while SubContactFragment is on top; this relies on currentTag being
			// non-null in these modes.
			if(!FragmentSwitcher.getInstance().currentTag.equals(SubContactFragment.class.getName())){
				ResultCallback callback=new ResultCallback() {
					@Override
					public void processMessage(String jsonResponse) {
						Log.e("sub","s="+jsonResponse);
						// With no phone number on the own account, the bind screen flag is set and
						// the method returns before reconnecting or touching the list. A null
						// get_me() skips this check and goes on.
						if ( HostInterfaceManager.getHostApplicationItf().get_me()!=null){
							if( HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel()==null){//未绑定手机号
								HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("isBindViewShow",true);
								return;
							}else {
								HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("isBindViewShow",false);
							}
						}

						HostInterfaceManager.getHostNetItf().startReconnect(false);
						// The cached list supplies the last known online state for friends that
						// are also in the new list.
						List<FriendInfo> _old_frlist= HostInterfaceManager.getHostApplicationItf().get_friendList();

						if (jsonResponse != null ) {
							FriendListResult result = JsonUtils.jsonToBean(jsonResponse, FriendListResult.class);
							List<FriendInfo> _new_frlist = result.getFriendlst();
							List<FriendInfo> tempList = new ArrayList<FriendInfo>();

							// For bind type 1, an extra service entry is put at index 0 of the new
							// list. It carries the own phone number, online value 2, flag 10 and
							// user type 1, so the ordering step below keeps it first.
							if ( HostInterfaceManager.getHostApplicationItf().get_me()!=null&& HostInterfaceManager.getHostApplicationItf().get_me().getBind_type()==1){
								List<FriendInfo> _new_agency_frlist = (List<FriendInfo>)  HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("agencyService");
								FriendInfo f= new FriendInfo();
								f.setUser_tel( HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel());
								f.setUser_online(2);
								f.setFriend_flag(10);//设备运营商
								f.setUser_type(1);
								f.setUser_name(StringResolver.getString(R.string.agency_service));
								if (_new_frlist == null) {
									_new_frlist = new ArrayList<FriendInfo>();
								}
								_new_frlist.add(0,f);
								// When the "agencyService" list in the global map is not empty,
								// its first entry gives the name and photo. In English the name is
								// used as is; otherwise the customer-service suffix is added.
								if (_new_agency_frlist!=null&&_new_agency_frlist.size()>0){
									if (CommonUtils.isEnLanguage()){
										_new_frlist.get(0).setUser_name(_new_agency_frlist.get(0).getUser_name());
									}else {
										_new_frlist.get(0).setUser_name(_new_agency_frlist.get(0).getUser_name()+StringResolver.getString(R.string.customer_service));
									}

									_new_frlist.get(0).setUser_photo(_new_agency_frlist.get(0).getUser_photo());
								}
							}
							try {
								if (_new_frlist != null) {
									final int size = _new_frlist.size();
									// For each new entry, the online state is first copied from
									// the cached friend with the same id, then it may be
									// overridden below.
									for (int i = 0; i < size; i++) {
										FriendInfo new_info = _new_frlist.get(i);
										for (FriendInfo old_info : _old_frlist) {
											if (old_info.getFriend_id() == new_info
													.getFriend_id()) {
												new_info.setUser_online(old_info
														.getUser_online());
												break;
											}
										}
										// A user-type-1 friend whose phone number equals the
										// service provider flag, as text, is forced to online 2.
										if (new_info.getUser_type() == 1
												&& new_info.getUser_tel() != null
												&& HostInterfaceManager.getHostApplicationItf().get_me() != null
												&& new_info.getUser_tel()
												.equals(String.valueOf(HostInterfaceManager
														.getHostApplicationItf()
														.get_me()
														.getService_provider_flag())) ) {
											new_info.setUser_online(2);
										} else {
											// A friend with a non-empty topic gets a type-1012
											// check notice. The notice carries the own id and
											// topics, plus dev_status "xjb" when the BLE state is
											// 3. The friend is also added to the offline list. A
											// friend with no topic is set to online 1.
											if (new_info.getTopic_tome() != null
													&& !new_info
													.getTopic_tome()
													.isEmpty()) {
												CheckNotification n = new CheckNotification();
												n.setNotify_type(1012);
												n.setUid( HostInterfaceManager.getHostApplicationItf().get_me()
														.getId());
												n.setTopic_tome(HostInterfaceManager
														.getHostApplicationItf()
														.get_me()
														.getTopic_tome());
												n.setTopic_aboutme(HostInterfaceManager
														.getHostApplicationItf()
														.get_me()
														.getTopic_aboutme());
												if(BleConnectManager.getInstance().getBleState()== 3){
													n.setDev_status("xjb");
												}
												HostInterfaceManager
														.getHostNetItf()
														.c2c_cmd_bytopic(
																new_info.getTopic_tome(),
																n);
												HostInterfaceManager
														.getHostApplicationItf()
														.addOfflineList(
																new_info.getFriend_id()
																		+ "");
											} else {
												new_info.setUser_online(1);
											}
										}
										// Only the low six bits of the flag are compared. For
										// example, flag 74 gives 74 & 0x3f = 10, so it passes.
										if ((new_info.getFriend_flag()
												& 0x3f)
												== 10||(new_info.getFriend_flag()
												& 0x3f)
												== 11) {
											// Among flag 10 or 11 entries, one with the own phone
											// number and user type 1 or 4 is put at the front of
											// the list; all other entries are appended in order.
											if (new_info.getUser_tel() !=null && new_info.getUser_tel()
													.equals(HostInterfaceManager
															.getHostApplicationItf()
															.get_me()
															.getUser_tel())
													&&(new_info.getUser_type() == 1
													||new_info.getUser_type() == 4)) {
												tempList.add(0, new_info);
											} else {
												tempList.add(new_info);
											}
										} else {
											tempList.add(new_info);
										}
									}
								}
								// The new list replaces the cached one and the offline timer is
								// started with 5000. An exception while building the list only
								// prints a stack trace and leaves the cache unchanged.
								HostInterfaceManager.getHostApplicationItf()
										.set_friendList(tempList);
								HostInterfaceManager.getHostApplicationItf()
										.setOfflineTimer(5000);
							} catch (Exception e) {
								e.printStackTrace();
							}
					
						}
						Log.w("sub", "更新联系人成功");
					}

					@Override
					public void onError(int errCode) {
						Log.e("sub", "GET_FRIEND_URL:" +errCode);
					}
				};
			HostInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/getfriend",null,null,callback);
			}
		}else{
			// Outside the two device modes no list is fetched; the flag is stored for later code
			// to read.
			HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("revAddFriendMsg",true);
		}
	}
}
