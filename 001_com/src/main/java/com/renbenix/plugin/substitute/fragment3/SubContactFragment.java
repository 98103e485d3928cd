/*
 * Runs the plugin's main contact screen: a pager whose first page is a grid of contacts, plus
 * toolbar buttons, a device status icon and a first-use bind panel. When the "homeviewpager"
 * function is on, the pager also holds real-name and health pages. onShow drives startup: it
 * registers or logs in through the host net interface when needed, then updateRelationList
 * requests the experience list, and that callback requests the friend list. friendListCallback
 * merges online states and rebuilds friendList under friendListLock, and notifyFriendListChanged
 * hands that list to the grid adapter on the UI thread. The fragment publishes itself in the host
 * global map as "contactview" and as the Bluetooth status listener, and withdraws both in
 * onDestroy.
 */
package com.renbenix.plugin.substitute.fragment3;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.MsgInfo;
import com.renbenix.common.bean.RelationInfo;
import com.renbenix.common.bean.UserInfo;
import com.renbenix.common.c2c.BindQRInfo;
import com.renbenix.common.c2c.CheckNotification;
import com.renbenix.common.c2c.GetFriendNotification;
import com.renbenix.common.c2s.FriendListResult;
import com.renbenix.common.c2s.FunctionCodeInfo;
import com.renbenix.plugin.substitute.common.C2CMethod;
import com.renbenix.plugin.substitute.common.C2SMethod;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.ImageMethod;
import com.renbenix.plugin.substitute.common.L;
import com.renbenix.plugin.substitute.common.SendSmsUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.entity.BtmPicBean;
import com.renbenix.plugin.substitute.view.ChildViewPager;
import com.renbenix.plugin.substitute.view.CircleImageView;
import com.renbenix.plugincommon.ContactListUIItf;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.util.WakeLockMgr;
import com.renbenix.wdmj.common.FullwayEncrypter;
import com.renbenix.wdmj.common.HtmlUtils;
import com.renbenix.wdmj.entity.RealNameInfo;
import com.renbenix.wdmj.entity.WDUserInfo;
import com.renbenix.wdmj.fragment.BookingRecordFragment;
import com.renbenix.wdmj.fragment.HealthAssessFragment;
import com.renbenix.wdmj.fragment.HealthMonitoringPager;
import com.renbenix.wdmj.fragment.HealthRecordPager;
import com.renbenix.wdmj.fragment.HealthSignPager;
import com.renbenix.wdmj.fragment.OnlineBookingFragment;
import com.renbenix.wdmj.fragment.OnlinedDoctorFragment;
import com.renbenix.wdmj.fragment.RealNamePager;
import com.renbenix.wdmj.net.InterfaceMethodManager;
import com.renbenix.wdmj.net.NetCallBack;
import com.obtenix.qmsdk.apprtc.CallUtils;
import com.obtenix.qmsdk.common.BitmapTool;
import com.yyzzt.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

import com.renbenix.plugin.substitute.adapter.BaseListAdapter;
import com.renbenix.plugin.substitute.adapter.ViewHolder;
import com.renbenix.plugin.substitute.avatar.BindTipDialog;
import com.renbenix.plugin.substitute.avatar.BleSearchDialog;
import com.renbenix.plugin.substitute.avatar.ItemMenuDialog;
import com.renbenix.plugin.substitute.avatar.LogErrorDialog;
import com.renbenix.plugin.substitute.bluetooth.connection.BluetoothConnHandler;
import com.renbenix.plugin.substitute.bluetooth.connection.BluetoothMsgHandler;
import com.renbenix.plugin.substitute.bluetooth.connection.StatusListener;
import com.renbenix.plugin.substitute.connect.ble.BleConnectManager;
import com.renbenix.plugin.substitute.helper.AvatarLoader;
import com.renbenix.plugin.substitute.dialog.LoadingDialog;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragment.CallFragment;
import com.renbenix.plugin.substitute.fragment.ModifyMyNameFragment;
import com.renbenix.plugin.substitute.fragment.NotifyFragment;
import com.renbenix.plugin.substitute.fragment2.InviteSearchFragment;
import com.renbenix.plugin.substitute.fragment2.MasterHistoryFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;

/**
 * Implements StatusListener so the Bluetooth connection code can drive the device icon
 * (onSearching, onConnected, onDisconnected and the rest). Implements ContactListUIItf so code
 * that finds this object under "contactview" in the host global map can call changeListOnly or
 * refreshMystatus.
 */
public class SubContactFragment extends BaseFragment implements
		OnClickListener, StatusListener, ContactListUIItf {

	/**
	 * Hands out the owner activity kept by BaseFragment, for code that reaches this fragment
	 * through the ContactListUIItf interface.
	 */
	public Context getHostContext() {
		return super.getOwner();
	}

	private final int refreshDelay = 1000;
	// 设备图标当前状态，避免重复刷新
	private int autoAnswerState = 0;
	/**
	 * Copied from the "isBindViewShow" entry of the host global map each time refreshBindView
	 * runs; a missing entry counts as false.
	 */
	Boolean isBindViewShow = false;
	private ImageView ivShare, ivWdLogin, ivClock;
	private CircleImageView civHeadIcon, civKefuPic;
	private RelativeLayout rlBottomLayout, albumLayout;
	private LinearLayout llPoint, llShop;
	private View contactView;
	// 更多
	private PopupWindow moreMenuPopup;
	// 轮播
	private ChildViewPager viewPager;
	// 页面适配器
	private ContactPagerAdapter pagerAdapter;
	// 联系人列表
	private View contactListView;
	// 实名认证
	private View realNameView;
	// 病例档案
	private View healthRecordView;
	// 健康监测
	private View healthMonitorView;
	// 健康签约
	private View healthSignView;

	// 页面指示点
	private ImageView dotFirst, dotSecond, dotThird, dotFourth;
	// 一个页面总共的点
	private List<ImageView> dotImageViews = new ArrayList<ImageView>();
	// 当前页面
	private int currentDot;

	ImageView ivSet, ivMessage, ivAlbum, ivSendSmsEcp, ivSendSmsOk, ivRing,
			ivXjb, ivUsbXjb, ivMore, ivFirstHome, ivBindQr;
	RelativeLayout rlAddFriend, rlSubContact;
	LinearLayout llSubcontactName, llBindBg, llBindLandBg, llOnline;
	TextView tvNewMessage, tvBg, tvMessage, tvSubcontactName, tvFunctionCodeView, tvTips, tvClock, tvAlbum,
			tvAddFriendCount, tvDoctorName, tvDepartments;
	/**
	 * Replaced by the parsed answer in checkCertificateStatus; the initial empty object only keeps
	 * the field non-null before the first answer.
	 */
	RealNameInfo realNameInfo = new RealNameInfo();

	/**
	 * Built again on every onSearching call, so each search starts a fresh spin.
	 */
	private Animation rotateAnimation;

	private BleSearchDialog bleSearchDialog;
	private BindTipDialog bindDialog;
	private GridView friendGridView;
	private BaseListAdapter<FriendInfo> friendGridAdapter;
	private ItemMenuDialog itemMenuDialog;

	/**
	 * Function key checked in initView; when enabled, both SMS buttons are made visible.
	 */
	private String sosButtonKey = "sosbtn";

	/**
	 * Filled by addNewPhotos. A tap on the album icon passes it to AlbumFragment as "newpic_list"
	 * while the badge is visible; only clearNewPhotos empties it.
	 */
	private LinkedList<MsgInfo> newPhotoList = new LinkedList<MsgInfo>();
	/**
	 * Rebuilt by updateFriendRequestCount and passed to FriendRequestFragment as "newlist" when
	 * the request badge is tapped.
	 */
	private ArrayList<FriendInfo> newFriendRequestList = new ArrayList<FriendInfo>();

	/**
	 * Placeholder image shown over the grid until a friend list arrives. refreshMystatus and
	 * friendListCallback then hide it and release the bitmap.
	 */
	private int firstHomeImageRes = R.drawable.pic_first_home;

	/**
	 * The list the grid adapter shows; the adapter holds this same list object, because
	 * initGridAdapter passes it and notifyFriendListChanged sets it again. refreshMystatus,
	 * changeListOnly and friendListCallback rebuild it while holding friendListLock.
	 */
	List<FriendInfo> friendList = new ArrayList<FriendInfo>();
	/**
	 * A reentrant lock is needed: friendListCallback calls notifyFriendListChanged while holding
	 * it, and when that runs on the UI thread runOnUiThread executes the block at once, so the
	 * same thread takes the lock a second time.
	 */
	Lock friendListLock = new ReentrantLock();

	/**
	 * Does nothing until initView has set tvAlbum, so photos reported before the view exists are
	 * dropped. Otherwise it shows the album badge, appends the photos and removes "picList" from
	 * the host global map.
	 */
	public void addNewPhotos(LinkedList<MsgInfo> list) {
		if (tvAlbum != null) {
			tvAlbum.setVisibility(View.VISIBLE);
			newPhotoList.addAll(list);
			HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("picList");
		}
	}

	/**
	 * Empties the pending photo list without touching the badge.
	 */
	public void clearNewPhotos() {
		newPhotoList.clear();
	}

	/**
	 * Builds the screen in a fixed order. viewCreated is set first so that refreshMystatus and
	 * changeListOnly accept work. initViewPager must run before the lookups in healthMonitorView,
	 * because that view is created there. The grid adapter and its listeners need friendGridView,
	 * which initViewPager also sets.
	 */
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		viewCreated = true;
		contactView = inflater.inflate(R.layout.fragment_sub_contact_new, container, false);
		ivMore = (ImageView) V.f(contactView, R.id.iv_more);
		ivWdLogin = (ImageView) V.f(contactView, R.id.iv_sub_wd_login);
		llOnline = (LinearLayout) contactView.findViewById(R.id.ll_online);

		// With the "wdmj" function enabled, the login icon is shown and wired up, and the
		// real-name status is requested at once.
		if (CommonUtils.judgeFunction("wdmj")) {
			ivWdLogin.setVisibility(View.VISIBLE);
			ivWdLogin.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// A request is sent only while needWdLogin is true, so clicks after a success
					// do nothing. The wduuid field of the answer is stored.
					if (needWdLogin) {
						HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getuuid", null, null, new ResultCallback() {
							@Override
							public void processMessage(String s) {
								// A null or empty answer counts as failure: needWdLogin stays
								// true, so the next tap sends the request again.
								if (s == null || s.equals("")) {
									//获取失败
									needWdLogin = true;
									ivWdLogin.setImageResource(R.drawable.wd_register_fail);
								} else {
									//获取成功
									WDUserInfo wdUserInfo = JsonUtils.jsonToBean(s, WDUserInfo.class);
									// The wduuid from the answer is kept in preferences as
									// "WDUUID", where the health pages can read it.
									PreferenceUtil.getInstance().setString("WDUUID", wdUserInfo.getWduuid());
									needWdLogin = false;
									ivWdLogin.setImageResource(R.drawable.wd_register_sucss);
								}
							}

							@Override
							public void onError(int i) {
								needWdLogin = true;
								ivWdLogin.setImageResource(R.drawable.wd_register_fail);
							}
						});
					}
				}
			});
			// checkCertificateStatus first writes "0" to WDSTATUS, so the pager treats the user as
			// unverified until the answer comes in.
			checkCertificateStatus();
		}

		// Must run before the next lookups: civHeadIcon, tvDoctorName and tvDepartments are read
		// from healthMonitorView, which this call creates.
		initViewPager();

		llShop = (LinearLayout) contactView.findViewById(R.id.ll_shop);
		civHeadIcon = (CircleImageView) healthMonitorView
				.findViewById(R.id.img_icon);
		tvDoctorName = (TextView) healthMonitorView
				.findViewById(R.id.tv_doctor_name);
		tvDepartments = (TextView) healthMonitorView
				.findViewById(R.id.tv_departments);
		tvAddFriendCount = (TextView) V.f(contactView, R.id.tv_sub_add_friend);
		ivShare = (ImageView) V.f(contactView, R.id.btn_share);
		albumLayout = (RelativeLayout) V.f(contactView, R.id.album_layout);
		llSubcontactName = (LinearLayout) contactView.findViewById(R.id.llyt_subcontact_name);
		rlSubContact = (RelativeLayout) contactView.findViewById(R.id.rl_sub_contact);
		rlBottomLayout = (RelativeLayout) V.f(contactView, R.id.rl_btm_layout);
		llBindBg = (LinearLayout) contactView.findViewById(R.id.ll_sub_bind_bg);
		llBindLandBg = (LinearLayout) contactView.findViewById(R.id.ll_sub_bind_land_bg);
		ivFirstHome = (ImageView) contactView.findViewById(R.id.iv_first_home);

		// Shows the first-home placeholder until friend data replaces it.
		BitmapTool.loadbitmap(ivFirstHome, firstHomeImageRes, FragmentSwitcher.getInstance().getOwner());
		ivFirstHome.setVisibility(View.VISIBLE);
		tvSubcontactName = (TextView) contactView.findViewById(R.id.tv_subcontact_name);
		ivRing = (ImageView) contactView.findViewById(R.id.iv_subcontact_ring);
		rlAddFriend = (RelativeLayout) contactView.findViewById(R.id.rl_sub_add_friend);

		// The ring icon reflects the stored call-ring preference; refreshRingAndName and
		// refreshMystatus set it the same way later.
		ivRing.setImageResource(PreferenceUtil.getInstance().getCallringring() ? R.drawable.pic_ring : R.drawable.pic_mute);
		ivXjb = (ImageView) contactView.findViewById(R.id.iv_subcontact_xjb);
		ivUsbXjb = (ImageView) contactView.findViewById(R.id.iv_usb_xjb);
		tvAlbum = (TextView) V.f(contactView, R.id.tv_sub_contact_album);
		ivSendSmsEcp = (ImageView) contactView.findViewById(R.id.iv_send_sms_to_ecp);
		ivSendSmsOk = (ImageView) contactView.findViewById(R.id.iv_send_sms_to_ok);
		ivSet = (ImageView) contactView.findViewById(R.id.iv_subcontact_set);
		ivAlbum = (ImageView) contactView.findViewById(R.id.iv_subcontact_album);
		tvClock = (TextView) contactView.findViewById(R.id.tv_subcontact_clock);
		tvMessage = (TextView) contactView.findViewById(R.id.tv_subcontact_message);
		tvTips = (TextView) contactView.findViewById(R.id.tv_tips);
		tvNewMessage = (TextView) contactView.findViewById(R.id.tv_sub_contact_newmessage);
		ivMessage = (ImageView) contactView.findViewById(R.id.iv_subcontact_message);
		tvBg = (TextView) contactView.findViewById(R.id.tv_subcontact_bg);
		// Badges and tips start hidden. updateFriendRequestCount, addNewPhotos and showMessage
		// reveal them when there is something to show.
		tvTips.setVisibility(View.GONE);
		tvNewMessage.setVisibility(View.GONE);
		ivMessage.setVisibility(View.GONE);
		tvAddFriendCount.setVisibility(View.GONE);
		tvMessage.setClickable(false);
		ivClock = (ImageView) contactView.findViewById(R.id.iv_subcontact_clock);

		// The adapter has to exist before the listeners are set; both work on friendGridView,
		// which initViewPager found inside contactListView.
		initGridAdapter();
		initGridListeners();

		if (CommonUtils.judgeFunction(sosButtonKey)) {
			ivSendSmsEcp.setVisibility(View.VISIBLE);
			ivSendSmsOk.setVisibility(View.VISIBLE);
		}

		ivSendSmsEcp.setOnClickListener(this);
		ivMore.setOnClickListener(this);
		llOnline.setOnClickListener(this);
		rlAddFriend.setOnClickListener(this);
		llSubcontactName.setOnClickListener(this);
		ivShare.setOnClickListener(this);
		llShop.setOnClickListener(this);
		ivXjb.setOnClickListener(this);
		ivSendSmsOk.setOnClickListener(this);
		ivSet.setOnClickListener(this);
		ivAlbum.setOnClickListener(this);
		tvClock.setOnClickListener(this);
		tvMessage.setOnClickListener(this);
		tvBg.setOnClickListener(this);
		// The ring icon does not toggle the ring: ringToggleListener opens FriendInfoFragment.
		ivRing.setOnClickListener(ringToggleListener);

		// Publishes this fragment so the delete-contact callback in itemClickListener can call
		// changeListOnly through ContactListUIItf; onDestroy removes the entry.
		HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("contactview", this);


		// Hooks this fragment into the Bluetooth handlers and BLE manager as the status listener.
		// onDestroy unbinds BluetoothMsgHandler and the state listener.
		BluetoothConnHandler.obtainInstance(this);
		BluetoothMsgHandler.bind(this);
		BleConnectManager.getInstance().setStateListener(this);

		// Without a Bluetooth adapter, a user with no stored identity gets BindTipDialog in mode
		// 0. The device icon is also hidden when the adapter reports it is not enabled.
		if (!BleConnectManager.getInstance().bleController.isAdapterPresent()) {//不支持蓝牙
			if (PreferenceUtil.getInstance().getIdentity() == null || PreferenceUtil.getInstance().getIdentity().equals("")) {
				bindDialog = new BindTipDialog(
						FragmentSwitcher.getInstance().getOwner(), 0);
				bindDialog.show();
			}
			if (!BleConnectManager.getInstance().bleController.isAdapterEnabled()) {//蓝牙没打开，隐藏小象机
				ivXjb.setVisibility(View.GONE);
			}
		} else {
			//蓝牙连接
			if (PreferenceUtil.getInstance().getBluetoothMac().isEmpty()) {//尚未绑定设备
				bleSearchDialog = BleSearchDialog.create(FragmentSwitcher.getInstance().getOwner(), this);
				HostInterfaceManager.getHostApplicationItf().addlog("start search ble ... and noble=" + PreferenceUtil.getInstance().getString("noble", "-1"));
				bleSearchDialog.show();
			}
			refreshXjbIcon();
		}


		// The "amhg" function hides the add-friend, ring, album and clock controls and swaps the
		// background. The settings icon gets alpha 0, so it keeps its place in the layout and
		// still takes taps. Otherwise those controls are made visible.
		if (CommonUtils.judgeFunction("amhg")) {
			rlSubContact.setBackgroundResource(R.drawable.amhg_bg);
			rlAddFriend.setVisibility(View.INVISIBLE);
			ivRing.setVisibility(View.INVISIBLE);
			albumLayout.setVisibility(View.INVISIBLE);
			tvClock.setVisibility(View.INVISIBLE);
			ivClock.setVisibility(View.INVISIBLE);
			ivSet.setImageAlpha(0);
		} else {
			rlAddFriend.setVisibility(View.VISIBLE);
			ivRing.setVisibility(View.VISIBLE);
			albumLayout.setVisibility(View.VISIBLE);
			tvClock.setVisibility(View.VISIBLE);
			ivClock.setVisibility(View.VISIBLE);
		}
		return contactView;
	}

	/**
	 * Builds the pager: four dot indicators, one view per page, the adapter and a page listener
	 * that moves the dot focus. contactListView, friendGridView and healthMonitorView are created
	 * here and used later by initView and initGridAdapter.
	 */
	public void initViewPager() {
		viewPager = (ChildViewPager) contactView.findViewById(R.id.my_view_pager);
		llPoint = (LinearLayout) V.f(contactView, R.id.ll_point);
		dotFirst = (ImageView) contactView.findViewById(R.id.dot_first);
		dotSecond = (ImageView) contactView.findViewById(R.id.dot_second);
		dotThird = (ImageView) contactView.findViewById(R.id.dot_thrid);
		dotFourth = (ImageView) contactView.findViewById(R.id.dot_fourth);
		// The dots are added in page order, so a page position is also the index of its dot in
		// onPageSelected.
		dotImageViews.add(dotFirst);
		dotImageViews.add(dotSecond);
		dotImageViews.add(dotThird);
		dotImageViews.add(dotFourth);
		currentDot = 0;
		dotImageViews.get(currentDot).setImageResource(R.drawable.dot_focused);
		// Inflated with no parent; ContactPagerAdapter adds it to the pager as page 0.
		contactListView = LayoutInflater.from(getOwner()).inflate(R.layout.fragment_contact_list, null);
		realNameView = RealNamePager.getView(getOwner());
		healthRecordView = HealthRecordPager.getView(getOwner());
		healthMonitorView = HealthMonitoringPager.getView(getOwner());
		healthSignView = HealthSignPager.getView(getOwner());
		// The contact grid lives inside the page-0 view, not directly in contactView.
		friendGridView = (GridView) contactListView.findViewById(R.id.my_grid_view);
		pagerAdapter = new ContactPagerAdapter();
		viewPager.setAdapter(pagerAdapter);

		//设置页面存储个数
		viewPager.setOffscreenPageLimit(4);
		viewPager.setClipChildren(false);
		viewPager.setCurrentItem(0);
		// Page 1 asks for the real-name status again while WDSTATUS is not 1. Pages 2 and 3 show
		// the online-doctor entry. Then focus moves from the old dot to the new one; for example,
		// going from page 0 to 2 sets dot 0 to normal, dot 2 to focused and currentDot to 2.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// WDSTATUS is stored as a string; "1" is the only value treated as verified here
				// and in ContactPagerAdapter.
				int flag = Integer.parseInt(PreferenceUtil.getInstance().getString("WDSTATUS", "0"));
				if (position == 1) {
					if (flag != 1) {
						checkCertificateStatus();
					}
				}
				if (position == 2 || position == 3) {
					llOnline.setVisibility(View.VISIBLE);
				} else {
					llOnline.setVisibility(View.GONE);
				}
				dotImageViews.get(currentDot).setImageResource(R.drawable.dot_normal);
				dotImageViews.get(position).setImageResource(R.drawable.dot_focused);
				currentDot = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// The helper pages load their data only when the "wdmj" function is enabled.
		if (CommonUtils.judgeFunction("wdmj")) {
			RealNamePager.getInstances().initData();
			HealthRecordPager.getInstances().initData();
			HealthMonitoringPager.getInstances().initData();
			HealthSignPager.getInstances().intData();
		}
	}

	/**
	 * 获取实名认证状态
	 */
	public void checkCertificateStatus() {
		// Reset before the request, so any page built while the answer is pending shows the
		// real-name view.
		PreferenceUtil.getInstance().setString("WDSTATUS", "0");
		InterfaceMethodManager.certificateStatus(new NetCallBack() {
			@Override
			public void processMessage(int httpCode, String html) {
				// The answer is an HTML page: the payload and its key come from two meta tags and
				// are decoded by FullwayEncrypter into JSON.
				String enc_jsonStr = HtmlUtils.getMetaFromHtmlByName(html, "fullway:keywords");
				String enc_keyStr = HtmlUtils.getMetaFromHtmlByName(html, "fullway:token");
				FullwayEncrypter encrypter = new FullwayEncrypter();
				String jsonStr = encrypter.decode(enc_jsonStr, enc_keyStr);
				Log.e("sub", "certificateStatus=" + jsonStr);
				realNameInfo = JsonUtils.jsonToBean(jsonStr, RealNameInfo.class);
				// If parsing or a missing info object throws, WDSTATUS falls back to "0". RNMSG
				// keeps the server message for the real-name page.
				try {
					Log.d("realNameInfo", realNameInfo.getInfo().getStatus() + "");
					PreferenceUtil.getInstance().setString("RNMSG", realNameInfo.getInfo().getMsg());
					PreferenceUtil.getInstance().setString("WDSTATUS", String.valueOf(realNameInfo.getInfo().getStatus()));
				} catch (Exception e) {
					PreferenceUtil.getInstance().setString("WDSTATUS", "0");
				}
				String s = PreferenceUtil.getInstance().getString("WDSTATUS", "");
				if (s != null && !s.equals("")) {
					// Unverified users get the real-name page reloaded. Verified users get a fresh
					// adapter so page 1 is built again as the health-record view.
					if (Integer.parseInt(s) != 1) {
						RealNamePager.getInstances().initData();
					} else {
						// A new adapter is needed because ContactPagerAdapter keeps PagerAdapter's
						// default getItemPosition (POSITION_UNCHANGED), so notifyDataSetChanged
						// would not swap the page-1 view.
						viewPager.removeAllViews();
						pagerAdapter = new ContactPagerAdapter();
						viewPager.setAdapter(pagerAdapter);
					}
				}
			}

			@Override
			public void onError(int code) {
				Log.d("InterfaceMethodManager", code + "");
			}
		});
	}

	/**
	 * viewCreated gates refreshMystatus and changeListOnly. isInitView lets refreshBindView wire
	 * the bind panel just once. clickCount and lastClickTime count taps for the hidden log upload.
	 * When refreshNameOnStatus is true, refreshMystatus also rewrites the name and ring icon.
	 */
	boolean viewCreated = false;
	boolean isInitView = true;
	int clickCount = 0;
	long lastClickTime = 0;
	boolean refreshNameOnStatus = false;


	/**
	 * Dispatches toolbar and header taps by view id to fragment switches, SMS actions, the
	 * more-menu and the hidden log upload.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_share:
				// InviteSearchFragment reads the "curfriend" map entry, which is set here to the
				// user's own id.
				HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("curfriend", HostInterfaceManager.getHostApplicationItf().get_me().getId());
				FragmentSwitcher.getInstance().chgFragment(InviteSearchFragment.class.getName());
				break;
			case R.id.iv_more:
				toggleMorePopup();
				break;
			case R.id.llyt_subcontact_name:
				FragmentSwitcher
						.getInstance()
						.chgFragment(
								ModifyMyNameFragment.class.getName());
				break;
			case R.id.rl_sub_add_friend:
				// With the request badge visible, the pending list goes to FriendRequestFragment.
				// Otherwise a logged-in user without a bound phone gets a toast, and everyone else
				// goes to the invite search. Any exception is only printed.
				try {
					if (tvAddFriendCount.getVisibility() == View.VISIBLE) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("newlist", newFriendRequestList);
						FragmentSwitcher.getInstance().chgFragment(
								FriendRequestFragment.class.getName(),
								bundle);
					} else {
						if (HostInterfaceManager.getHostApplicationItf().get_me() != null
								&& HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel() == null) {
							HostInterfaceManager.getHostApplicationItf().toast(
									StringResolver.getString(R.string.no_bind_admin));
						} else {
							HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("curfriend", HostInterfaceManager.getHostApplicationItf().get_me().getId());
							FragmentSwitcher.getInstance().chgFragment(InviteSearchFragment.class.getName());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.tv_subcontact_bg:
				// Hidden log upload. The first three taps only count, and a gap of more than 10 s
				// restarts the count at 1. The tap after the count reaches 3 uploads the log and
				// resets. Example: taps at 0, 2 and 4 s give counts 1, 2 and 3, and a tap at 6 s
				// uploads. A 12 s pause before the third tap sets the count back to 1.
				if (clickCount < 3) {
					long clickTime = System.currentTimeMillis();
					if (clickTime - lastClickTime > 10000) {
						clickCount = 1;
					} else {
						clickCount++;
					}
					lastClickTime = clickTime;
				} else {
					clickCount = 0;
					lastClickTime = 0;
					HostInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.upload_logcat));
					HostInterfaceManager.getHostApplicationItf().uploadLog();
					HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.upload_logcat_started));
				}
				break;
			case R.id.iv_subcontact_set:
				FragmentSwitcher.getInstance().chgFragment(SettingFragment.class.getName());
				break;
			case R.id.iv_subcontact_xjb:
				// Opens a new search dialog and replaces the stored reference, so
				// hideSearchBleDialog acts on the newest one.
				bleSearchDialog = BleSearchDialog.create(FragmentSwitcher.getInstance().getOwner(), this);
				bleSearchDialog.show();
				break;
			case R.id.iv_subcontact_album:
				Bundle bundle = new Bundle();
				// A visible album badge means unseen photos: the list is passed to AlbumFragment
				// and the badge hidden. The list itself is kept until clearNewPhotos.
				if (tvAlbum.getVisibility() == View.GONE) {
					bundle.putBoolean("isNewPhoto", false);
				} else {
					bundle.putBoolean("isNewPhoto", true);
					bundle.putSerializable("newpic_list", newPhotoList);
					tvAlbum.setVisibility(View.GONE);
				}
				FragmentSwitcher.getInstance().chgFragment(AlbumFragment.class.getName(), bundle);
				break;
			case R.id.iv_send_sms_to_ecp:
				// SOS sends the SMS to the emergency contacts and a message that wraps the user's
				// name between two string resources.
				SendSmsUtils.sendSmsToECP();
				CommonUtils.sendSmsAndMsgToAnim(StringResolver.getString(R.string.pre_sos_sms) + HostInterfaceManager.getHostApplicationItf().get_me().getUser_name() + StringResolver.getString(R.string.suffix_sos_sms));
				break;
			case R.id.iv_send_sms_to_ok:
				CommonUtils.sendMsgToAnim(StringResolver.getString(R.string.pre_ok_sms) + HostInterfaceManager.getHostApplicationItf().get_me().getUser_name() + StringResolver.getString(R.string.suffix_ok));
				break;
			case R.id.tv_subcontact_clock:
				FragmentSwitcher.getInstance().chgFragment(SubLedFragment.class.getName());
				break;
			case R.id.tv_subcontact_message:
				FragmentSwitcher.getInstance().chgFragment(NotifyFragment.class.getName());
				break;
			case R.id.ll_shop:
				// The shop opens only when the host has a current user.
				if (HostInterfaceManager.getHostApplicationItf().get_me() != null)
					FragmentSwitcher.getInstance().chgFragment(ShopFragment2.class.getName());
				break;
			case R.id.ll_online:
				FragmentSwitcher.getInstance().chgFragment(OnlinedDoctorFragment.class.getName());
				break;
			default:
				break;
		}
	}

	/**
	 * Closes the more-menu if it is on screen and keeps the field for reuse; toggleMorePopup is
	 * the path that clears it.
	 */
	public void dismissMorePopup() {
		if (moreMenuPopup != null) {
			if (moreMenuPopup.isShowing()) {
				moreMenuPopup.dismiss();
			}
		}
	}

	/**
	 * 更多
	 */
	public void toggleMorePopup() {
		if (moreMenuPopup == null) {
			moreMenuPopup = new PopupWindow(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			View view = LayoutInflater.from(getOwner()).inflate(R.layout.popupwindow_more, null);
			TextView tvArchives = (TextView) V.f(view, R.id.tv_archives);
			TextView tvMonitor = (TextView) V.f(view, R.id.tv_monitor);
			TextView tvConsult = (TextView) V.f(view, R.id.tv_consult);
			TextView tvRegistration = (TextView) V.f(view, R.id.tv_registration);
			TextView tvRecord = (TextView) V.f(view, R.id.tv_record);
			TextView tvAssess = (TextView) V.f(view, R.id.tv_assess);
			moreMenuPopup.setContentView(view);
			// A non-null background drawable is set along with setOutsideTouchable so a touch
			// outside the popup closes it.
			moreMenuPopup.setBackgroundDrawable(new BitmapDrawable());
			moreMenuPopup.setOutsideTouchable(true);
			moreMenuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					moreMenuPopup.dismiss();
					moreMenuPopup = null;
				}
			});
			// Offsets are pixels relative to the more icon: 60 to the left and 20 down.
			moreMenuPopup.showAsDropDown(ivMore, -60, 20);
			tvArchives.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Unverified users are told to finish real-name checks, but the pager still
					// moves to page 1, which for them holds the real-name view.
					if (Integer.parseInt(PreferenceUtil.getInstance().getString("WDSTATUS", "0")) != 1) {
						Toast.makeText(getOwner(), "请先完成实名认证", Toast.LENGTH_SHORT).show();
					}
					viewPager.setCurrentItem(1);
					moreMenuPopup.dismiss();
					moreMenuPopup = null;
				}
			});
			tvMonitor.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					moreMenuPopup.dismiss();
					moreMenuPopup = null;
					viewPager.setCurrentItem(2);
				}
			});
			tvConsult.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					moreMenuPopup.dismiss();
					moreMenuPopup = null;
					FragmentSwitcher.getInstance().chgFragment(OnlinedDoctorFragment.class.getName());
				}
			});
			tvRegistration.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					moreMenuPopup.dismiss();
					moreMenuPopup = null;
					FragmentSwitcher.getInstance().chgFragment(OnlineBookingFragment.class.getName());
				}
			});
			tvRecord.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					moreMenuPopup.dismiss();
					moreMenuPopup = null;
					FragmentSwitcher.getInstance().chgFragment(BookingRecordFragment.class.getName());
				}
			});
			tvAssess.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					moreMenuPopup.dismiss();
					moreMenuPopup = null;
					FragmentSwitcher.getInstance().chgFragment(HealthAssessFragment.class.getName());
				}
			});
		} else {
			moreMenuPopup.dismiss();
			moreMenuPopup = null;
			HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("picList");
		}
	}

	/**
	 * 把加载的视图添加到集合中
	 */
	public class ContactPagerAdapter extends PagerAdapter {
		private List<View> views = new ArrayList<View>();

		/**
		 * Also sets the dots, the more icon and the online entry visible or hidden, each time the
		 * pager asks for the count: 4 pages with "homeviewpager" on, otherwise only the contact
		 * page.
		 */
		@Override
		public int getCount() {
			if (CommonUtils.judgeFunction("homeviewpager")) {
				llPoint.setVisibility(View.VISIBLE);
				ivMore.setVisibility(View.VISIBLE);
				llOnline.setVisibility(View.VISIBLE);
				return 4;
			}
			ivMore.setVisibility(View.GONE);
			llPoint.setVisibility(View.GONE);
			llOnline.setVisibility(View.GONE);
			return 1;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page object is the view itself, so identity decides whether a view belongs to a
			// page.
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the recorded view only when the position was instantiated before; any
			// exception is printed and ignored.
			try {
				if (views.size() > position) {
					container.removeView(views.get(position));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each case swaps the entry stored at its index in views for the new view and then
			// adds the view to the container. An exception from addView is printed, and the view
			// is still returned as the page object.
			View view = null;
			switch (position) {
				case 0:
					view = contactListView;
					if (views.size() > 0) {
						views.remove(0);
					}
					views.add(0, view);
					try {
						container.addView(view);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1:
					// Position 1 depends on WDSTATUS at the moment it is built: "1" shows the
					// health-record view, anything else the real-name view.
					int flag = Integer.parseInt(PreferenceUtil.getInstance().getString("WDSTATUS", "0"));
					if (flag == 1) {
						view = healthRecordView;
					} else {
						view = realNameView;
					}
					if (views.size() > 1) {
						views.remove(1);
					}
					views.add(1, view);
					try {
						container.addView(view);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 2:
					view = healthMonitorView;
					if (views.size() > 2) {
						views.remove(2);
					}
					views.add(2, view);
					try {
						container.addView(view);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 3:
					view = healthSignView;
					if (views.size() > 3) {
						views.remove(3);
					}
					views.add(3, view);
					try {
						container.addView(view);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
			return view;
		}
	}

	public void initGridListeners() {
		friendGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Under "amhg" every tap ignores the tapped cell and calls the first entry of the
				// host friend list as an outgoing call; an empty list does nothing. Otherwise the
				// tapped friend goes to startCallFragment.
				if (CommonUtils.judgeFunction("amhg")) {
					if (HostInterfaceManager.getHostApplicationItf().get_friendList() != null && HostInterfaceManager.getHostApplicationItf().get_friendList().size() > 0) {
						final FriendInfo friendInfo = (FriendInfo) HostInterfaceManager.getHostApplicationItf().get_friendList().get(0);
						CallUtils.getInst().setIsamhg(true);
						HostInterfaceManager.getHostApplicationItf().set_selFriend(friendInfo);
						CallFragment callFragment = CallFragment.createInstance(friendInfo);
						if (callFragment == null) {
							HostInterfaceManager.getHostApplicationItf().addlog("createInstance return null!!");
						} else {
							callFragment.setCallOut(true);
							FragmentSwitcher.getInstance().chgFragment("call_out");
						}
					}
				} else {
					CommonUtils.startCallFragment((FriendInfo) parent.getItemAtPosition(position));
				}
			}
		});
		friendGridView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Long press works only without "amhg" and only while this fragment is current. It
				// stores the friend id as "curfriend", which itemClickListener reads.
				if (!CommonUtils.judgeFunction("amhg") && FragmentSwitcher.getInstance().currentTag.equals(SubContactFragment.class.getName())) {
					final FriendInfo info = (FriendInfo) parent.getItemAtPosition(position);
					HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("curfriend", info.getFriend_id());

					List<BtmPicBean> items = new ArrayList<BtmPicBean>();

					// Menu positions match itemClickListener cases: 0 history, 1 video call, 2
					// auto-answer toggle, 3 delete. The agency-service entry (user type 1 whose
					// phone equals the provider flag) picks its toggle icon from the
					// "isASAutoAnswer" preference. Other entries pick it from isAutoAnswerFlag.
					if (info.getUser_type() == 1 && info.getUser_tel().equals(String.valueOf(HostInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag()))) {
						//客服
						if (PreferenceUtil.getInstance().getString("isASAutoAnswer", "0").equals("0")) {
							items.add(new BtmPicBean(R.drawable.lishi_pic));
							items.add(new BtmPicBean(R.drawable.shiping_pic));
							items.add(new BtmPicBean(R.drawable.jietong2_pic));
						} else {
							items.add(new BtmPicBean(R.drawable.lishi_pic));
							items.add(new BtmPicBean(R.drawable.shiping_pic));
							items.add(new BtmPicBean(R.drawable.jietong1_pic));
						}
					} else if ((info.getUser_type() == 1 && info.getUser_tel().equals(String.valueOf(HostInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag()))) || (info.getUser_type() != 3 && info.getUser_type() != 2 && info.getUser_tel().equals(HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel()))) {
						if (isAutoAnswerFlag(info)) {
							items.add(new BtmPicBean(R.drawable.lishi_pic));
							items.add(new BtmPicBean(R.drawable.shiping_pic));
							items.add(new BtmPicBean(R.drawable.jietong2_pic));
						} else {
							items.add(new BtmPicBean(R.drawable.lishi_pic));
							items.add(new BtmPicBean(R.drawable.shiping_pic));
							items.add(new BtmPicBean(R.drawable.jietong1_pic));
						}

					} else {
						if (isAutoAnswerFlag(info)) {
							items.add(new BtmPicBean(R.drawable.lishi_pic));
							items.add(new BtmPicBean(R.drawable.shiping_pic));
							items.add(new BtmPicBean(R.drawable.jietong2_pic));
							items.add(new BtmPicBean(R.drawable.shanchu_pic));
						} else {
							items.add(new BtmPicBean(R.drawable.lishi_pic));
							items.add(new BtmPicBean(R.drawable.shiping_pic));
							items.add(new BtmPicBean(R.drawable.jietong1_pic));
							items.add(new BtmPicBean(R.drawable.shanchu_pic));
						}
					}

					// A new dialog is made for every long press. The bottom bar is hidden while it
					// shows; onShow brings it back.
					itemMenuDialog = new ItemMenuDialog(getOwner(), items, itemClickListener);
					hideBottomLayout();
					itemMenuDialog.show();

					// Auto-closes the menu after 60 s; removing the pending runnable first
					// restarts the timer on each long press.
					uiHandler.removeCallbacks(dismissMenuRunnable);
					uiHandler.postDelayed(dismissMenuRunnable, 60 * 1000);
				}
				return true;
			}
		});
	}

	/**
	 * Acts on the menu position chosen in the long-press dialog, on the friend whose id is stored
	 * as "curfriend".
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (position) {
				case 0:
					FragmentSwitcher.getInstance().chgFragment(MasterHistoryFragment.class.getName());
					itemMenuDialog.dismiss();
					break;
				case 1:
					try {
						// The map value is unboxed as a long. Any failure in the lookup or the
						// call start is swallowed, and the menu still closes.
						long friendid = (long) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend");
						FriendInfo friendInfo = HostInterfaceManager.getHostApplicationItf().get_friendById(friendid);
						CommonUtils.startCallFragment(friendInfo);
					} catch (Exception e) {
					}
					itemMenuDialog.dismiss();
					break;
				case 2:
					itemMenuDialog.dismiss();
					try {
						long friendid = (long) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend");
						final FriendInfo friendInfo = HostInterfaceManager.getHostApplicationItf().get_friendById(friendid);

						// The agency-service entry only flips the local "isASAutoAnswer"
						// preference between "0" and "1" and redraws the grid. The user's own
						// phone entry cannot be changed.
						if (friendInfo.getUser_type() == 1 && friendInfo.getUser_tel().equals(String.valueOf(HostInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag()))) {
							//客服
							if (PreferenceUtil.getInstance().getString("isASAutoAnswer", "0").equals("0")) {
								PreferenceUtil.getInstance().setString("isASAutoAnswer", "1");
							} else {
								PreferenceUtil.getInstance().setString("isASAutoAnswer", "0");
							}
							changeListOnly();
						} else {
							if (TextUtils.equals(friendInfo.getUser_tel(), HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel())) {
								HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.cannot_cancel_auto_answer));
							} else {
								if (TextUtils.equals(friendInfo.getUser_tel(), HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel())) {
									HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.cannot_cancel_auto_answer));
								} else {
									int new_flag = 0;
									// Only the low six bits of friend_flag are toggled between 10
									// and 11; the upper bits are kept. Example: 74 is 64+10, so
									// the new flag is 64|11 = 75, and 75 gives back 74.
									if ((friendInfo.getFriend_flag() & 0x3F) == 10) {
										new_flag = (friendInfo.getFriend_flag() & (~0x3f)) | 11;
									} else if ((friendInfo.getFriend_flag() & 0x3F) == 11) {
										new_flag = (friendInfo.getFriend_flag() & (~0x3f)) | 10;
									}
									C2SMethod.setAutoAswer(friendInfo, new_flag);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						L.e("家庭端设置是否自动接通异常,Exception :" + e.toString());
					}
					break;
				case 3:
					itemMenuDialog.dismiss();
					// Deletion waits for the dialog's OK. The loading dialog opens before the
					// request and closes in both callbacks.
					final LogErrorDialog dialog = CommonUtils.showDialog(StringResolver.getString(R.string.delete_ecp) + "?");
					dialog.setOkListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							long tempFriendId = (long) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend");
							final FriendInfo f = HostInterfaceManager.getHostApplicationItf().get_friendById(tempFriendId);
							ResultCallback r = new ResultCallback() {
								@Override
								public void processMessage(String s) {
									// On success the local friend gets flag 50 and is written back
									// to the host. The whole host friend list is sent to that
									// friend as notify type 1028, and the grid is redrawn through
									// "contactview".
									if (f != null) {
										f.setFriend_flag(50);
										HostInterfaceManager.getHostApplicationItf().modifyFriendInfoByid(f);
										GetFriendNotification gf = new GetFriendNotification();
										gf.setFriendInfoList(HostInterfaceManager.getHostApplicationItf().get_friendList());
										gf.setNotify_type(1028);
										C2CMethod.send(f.getFriend_id() + "", gf);
										if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview") != null) {
											if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview") instanceof ContactListUIItf) {
												(((ContactListUIItf) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview"))).changeListOnly();
											}
										}
										LoadingDialog.dismiss();
										HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.remove_success));
									}
								}

								@Override
								public void onError(int i) {
									HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.remove_fail));
									LoadingDialog.dismiss();
								}
							};

							LoadingDialog.show(StringResolver.getString(R.string.removing_linkman));
							RelationInfo relationInfo = new RelationInfo();
							relationInfo.setFriend_id(f.getFriend_id());
							HostInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/delfriend", "relationinfo", relationInfo, r);
						}
					});
					break;
			}
			itemMenuDialog.dismiss();
		}
	};

	/**
	 * Posted by the long press and closes the item menu if it is still open when the 60 s run out.
	 */
	Runnable dismissMenuRunnable = new Runnable() {
		@Override
		public void run() {
			if (itemMenuDialog != null && itemMenuDialog.isShowing()) {
				itemMenuDialog.dismiss();
			}
		}
	};

	/**
	 * Closes the most recently created BLE search dialog if it is showing.
	 */
	public void hideSearchBleDialog() {
		HostInterfaceManager.getHostApplicationItf().addlog("hideSearchBleDialog...");
		if (bleSearchDialog != null && bleSearchDialog.isShowing()) {
			bleSearchDialog.dismiss();
		}
	}

	public void dismissItemMenu() {
		if (itemMenuDialog != null && itemMenuDialog.isShowing()) {
			itemMenuDialog.dismiss();
		}
	}

	/**
	 * Stops Bluetooth messages and state changes from reaching this fragment and removes the
	 * "contactview" entry once it is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		BluetoothMsgHandler.bind(null);
		BleConnectManager.getInstance().setStateListener(null);
		HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("contactview");
	}

	/**
	 * Runs each time the screen is shown. It refreshes the badge, shop, device icon and wake
	 * state, then either registers a new device or logs in or refreshes, and finally uploads the
	 * plugin version when it differs.
	 */
	@Override
	public void onShow() {
		super.onShow();
		//更新新好友请求数量
		updateFriendRequestCount();
		// The shop entry is shown only for users with bind_type 1, and only when the "noshop"
		// function is off.
		if (HostInterfaceManager.getHostApplicationItf().get_me() != null && HostInterfaceManager.getHostApplicationItf().get_me().getBind_type() == 1) {
			if (!CommonUtils.judgeFunction("noshop")) {
				llShop.setVisibility(View.VISIBLE);
			} else {
				llShop.setVisibility(View.GONE);
			}
		} else {
			llShop.setVisibility(View.GONE);
		}
		refreshView();
		HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 2);
		WakeLockMgr.getInst(getOwner()).showScreen(0);
		// A "newuser" argument triggers registerDevice once. The flag is cleared so the next show
		// skips it, and the return skips the rest of onShow this time.
		if (getArguments() != null) {
			Boolean newuser = getArguments().getBoolean("newuser");
			if (newuser != null && newuser) {
				registerDevice();
				getArguments().putBoolean("newuser", false);
				return;
			}
		}
		// With no stored identity, only the "substitute.sub" start mode registers here with type
		// 3. Otherwise refreshMystatus refreshes the contacts.
		if (PreferenceUtil.getInstance().getIdentity().isEmpty()) {
			if (PluginCommon.start_mode.equals("substitute.sub")) {
				LoadingDialog.show(StringResolver.getString(R.string.wait_for_init_data));
				HostInterfaceManager.getHostNetItf().fast_regist(3, registerCallback);
			}
		} else {
			refreshMystatus();
		}
		refreshRingAndName();

		ResultCallback resultCallback = new ResultCallback() {
			@Override
			public void processMessage(String s) {
				HostInterfaceManager.getHostApplicationItf().addlog("Update Plugin_version Suc");
				LoadingDialog.dismiss();
			}

			@Override
			public void onError(int i) {
				LoadingDialog.dismiss();
			}
		};
		// The version is written into the user object and sent to the server only when the stored
		// plugin version differs, so each version is uploaded once.
		UserInfo userInfo = HostInterfaceManager.getHostApplicationItf().get_me();
		if (userInfo != null) {
			String version = "1.2.80424a";
			Log.e("sub", "versionName=" + userInfo.getPlugin_version() + "==" + version);
			if (userInfo.getPlugin_version() != null && userInfo.getPlugin_version().equals(version)) {
				//同一个版本，不需要再次上传
			} else {
				userInfo.setPlugin_version(version);
				HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/update", "userinfo", userInfo, resultCallback);
			}
		}
		HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("needSendText", false);
		HostInterfaceManager.getHostApplicationItf().addlog("onshow finish");
		HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("app_start_complete", "1");
		refreshUsbIcon();
		// If a long-press menu was created, it is closed and the bottom bar that the long press
		// hid is shown again.
		if (itemMenuDialog != null) {
			if (itemMenuDialog.isShowing()) {
				itemMenuDialog.dismiss();
			}
			if (rlBottomLayout.getVisibility() == View.GONE) {
				showBottomLayout();
			}
		}
		HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("photoPlaying", false);
	}

	/**
	 * True until getuuid returns a wduuid. While true, the login icon's tap sends the request
	 * again.
	 */
	private boolean needWdLogin = true;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to RealNamePager, which started the activities for real-name checks.
		RealNamePager.getInstances().onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Collects host friends whose flag has low six bits equal to 30 and shows their count on the
	 * add-friend badge. Example: flags 30, 94 (64+30) and 10 give two entries and the badge "2". A
	 * null or empty host list leaves the list and badge as they were.
	 */
	private void updateFriendRequestCount() {
		List<FriendInfo> friend_list = HostInterfaceManager.getHostApplicationItf().get_friendList();
		if (friend_list != null && friend_list.size() > 0) {
			newFriendRequestList.clear();
			for (FriendInfo info : friend_list) {
				if ((info.getFriend_flag() & 0x3f) == 30) {
					newFriendRequestList.add(info);
				}
			}
			if (newFriendRequestList.size() > 0) {
				tvAddFriendCount.setVisibility(View.VISIBLE);
				tvAddFriendCount.setText(String.valueOf(newFriendRequestList.size()));
			} else {
				tvAddFriendCount.setVisibility(View.GONE);
				tvAddFriendCount.setText("");
			}
		}
	}

	public void registerDevice() {
		// Registers (type 2) only when the fragment is alive and the start mode is the device
		// mode; registerCallback then logs in.
		if (!isFinished() && PluginCommon.start_mode.equals("obtenix.device")) {
			LoadingDialog.show(StringResolver.getString(R.string.wait_for_init));
			HostInterfaceManager.getHostNetItf().fast_regist(2, registerCallback);
		}
	}

	/**
	 * Each failed register or login increments the count and posts a message whose what equals it
	 * after 10 s. The handler acts only when what still equals the count, so only the newest retry
	 * runs. Example: two failures within 10 s post 1 and 2; message 1 is ignored and 2 registers
	 * again.
	 */
	int reconnectCount = 0;
	Handler reconnectHandler = new Handler(HostInterfaceManager.getHostApplicationItf().getApplication().getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == reconnectCount) {
				LoadingDialog.show(StringResolver.getString(R.string.wait_for_conn_service));
				if (PluginCommon.start_mode.equals("substitute.sub")) {
					HostInterfaceManager.getHostNetItf().fast_regist(3, registerCallback);
				} else {
					HostInterfaceManager.getHostNetItf().fast_regist(2, registerCallback);
				}
			}
		}
	};

	/**
	 * Fills the bind code text set up by refreshBindView. On error both a toast and the text
	 * report the failure.
	 */
	ResultCallback functionCodeCallback = new ResultCallback() {
		@Override
		public void processMessage(String s) {
			if (!isFinished()) {
				FunctionCodeInfo functionCodeInfo = JsonUtils
						.jsonToBean(s, FunctionCodeInfo.class);
				tvFunctionCodeView.setText(functionCodeInfo.getFunctionCode());
			}
		}

		@Override
		public void onError(int code) {
			HostInterfaceManager.getHostApplicationItf().toast(
					StringResolver.getString(R.string.get_bind_code_fail));
			tvFunctionCodeView.setText(StringResolver.getString(R.string.get_bind_code_fail));
		}
	};

	/**
	 * Shows or hides the first-use bind panel from the "isBindViewShow" map entry and the stored
	 * orientation. The first visible call binds the panel views, requests the function code, draws
	 * a QR of the user's topic and requests the experience list. While the panel is up, the main
	 * controls are made unclickable.
	 */
	public void refreshBindView() {
		isBindViewShow = (Boolean) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("isBindViewShow");
		if (isBindViewShow == null) {
			isBindViewShow = false;
		}
		if (isBindViewShow) {
			View xlayout;
			if ("landscape".equals(PreferenceUtil.getInstance().getString("screenOrientation", "portrait"))) {
				llBindLandBg.setVisibility(View.VISIBLE);
				llBindBg.setVisibility(View.GONE);
				xlayout = llBindLandBg;
			} else {
				llBindLandBg.setVisibility(View.GONE);
				llBindBg.setVisibility(View.VISIBLE);
				xlayout = llBindBg;
			}
			Log.e("sub", "isInitView=" + isInitView);
			if (isInitView) {
				// Views are looked up only on the first visible call, in whichever layout
				// (landscape or portrait) was chosen then.
				ivBindQr = (ImageView) xlayout.findViewById(R.id.im_sub_firstuse_qr);
				tvFunctionCodeView = (TextView) xlayout.findViewById(R.id.tv_sub_firstuse_code);
				tvTips = (TextView) xlayout.findViewById(R.id.tv_tips);
				btnBindYl = (TextView) V.f(xlayout, R.id.btn_bind_yl);
				civKefuPic = (CircleImageView) V.f(xlayout, R.id.kefu_pic);
				tvTips.setVisibility(View.GONE);
				tvFunctionCodeView.setText("");
				// Tapping the code text asks for a new function code with code type 1.
				tvFunctionCodeView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						FunctionCodeInfo functionCodeInfo = new FunctionCodeInfo();
						functionCodeInfo.setCodeType(1);
						HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/functioncoderequest", "codeinfo", functionCodeInfo, functionCodeCallback);
					}
				});
				FunctionCodeInfo functionCodeInfo = new FunctionCodeInfo();
				functionCodeInfo.setCodeType(1);

				HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/functioncoderequest", "codeinfo", functionCodeInfo, functionCodeCallback);
				BindQRInfo p = new BindQRInfo();
				p.setTopic(HostInterfaceManager.getHostApplicationItf().get_me()
						.getTopic_tome());
				// The QR holds the JSON of a BindQRInfo whose topic is the user's topic_tome.
				BitmapTool.createQRImage(JsonUtils.objectToJson(p), ivBindQr);
				HostInterfaceManager.getHostNetItf().c2s_cmd("/app/getexperiencexjb", null, null, experienceListCallback);
				isInitView = false;
			}
			setViewsClickable(false);
		} else {
			llBindLandBg.setVisibility(View.GONE);
			llBindBg.setVisibility(View.GONE);
			tvTips = (TextView) contactView.findViewById(R.id.tv_tips);
			tvTips.setVisibility(View.GONE);
			setViewsClickable(true);
		}
		if (btnBindYl != null) {
			btnBindYl.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a Bluetooth adapter the bind button opens BindTipDialog in mode 1;
					// with one it opens MuteFragment.
					if (!BleConnectManager.getInstance().bleController.isAdapterPresent()) {
						bindDialog = new BindTipDialog(FragmentSwitcher.getInstance().getOwner(), 1);
						bindDialog.show();
					} else {
						FragmentSwitcher.getInstance().chgFragment(MuteFragment.class.getName());
					}
				}
			});
		}
		if (civKefuPic != null) {
			civKefuPic.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The service photo calls the friend chosen through setSelectedFriend, or else
					// the first entry of "experienceList" stored by experienceListCallback.
					if (selectedFriend != null) {
						CommonUtils.startCallFragment(selectedFriend);
					} else {
						List<FriendInfo> experienceList = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("experienceList");
						CommonUtils.startCallFragment(experienceList.get(0));
					}
				}
			});
		}
	}

	private TextView btnBindYl;

	/**
	 * Enables or disables the controls that the bind panel covers; each view is checked for null
	 * because some exist only after refreshBindView. Exceptions are ignored.
	 */
	private void setViewsClickable(boolean flag) {
		try {
			if (tvClock != null) {
				tvClock.setClickable(flag);
			}
			if (llSubcontactName != null) {
				llSubcontactName.setClickable(flag);
			}
			if (tvMessage != null) {
				tvMessage.setClickable(flag);
			}
			if (friendGridView != null) {
				friendGridView.setEnabled(flag);
			}
			if (btnBindYl != null) {
				btnBindYl.setClickable(flag);
			}
			if (civKefuPic != null) {
				civKefuPic.setClickable(flag);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void refreshMystatus() {
		// Runs on the first call (lastRefreshTime still 0) or while this fragment is current;
		// refreshMystatusforce zeroes the time to get through. Without a current user it falls
		// back to updateRelationList, which logs in.
		if (lastRefreshTime == 0 || (FragmentSwitcher.getInstance().currentTag != null && FragmentSwitcher.getInstance().currentTag.equals(SubContactFragment.class.getName()))) {
			HostInterfaceManager.getHostApplicationItf().addlog("refreshMystatus");
			if (viewCreated) {
				if (HostInterfaceManager.getHostApplicationItf().get_me() == null) {//自己还没获取成功
					updateRelationList();
					return;
				}
				CommonUtils.uploadWDList();
				HostInterfaceManager.getHostApplicationItf().addlog("runOnUiThread");
				getOwner().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (refreshNameOnStatus) {
							tvSubcontactName.setText(HostInterfaceManager.getHostApplicationItf().get_me().getUser_name());
							if (PreferenceUtil.getInstance().getCallringring()) {
								ivRing.setImageResource(R.drawable.pic_ring);
							} else {
								ivRing.setImageResource(R.drawable.pic_mute);
							}
						}
					}
				});
				// The medication reminder is fetched once per fragment; the raw answer is kept in
				// preferences under "medication_remind".
				if (needLoadMedication) {
					ResultCallback resultCallback = new ResultCallback() {
						@Override
						public void processMessage(String s) {
							PreferenceUtil.getInstance().setString("medication_remind", s);
						}

						@Override
						public void onError(int i) {
							LoadingDialog.dismiss();
						}
					};
					HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getMedication", null, null, resultCallback);
					needLoadMedication = false;
				}
				// When the user is online, friends are first marked offline and friendList is
				// rebuilt from the host list. Then the grid is redrawn and a reconnect is started.
				// Otherwise updateRelationList asks the server and the network tips are hidden.
				if (HostInterfaceManager.getHostApplicationItf().get_me().getUser_online() == 1) {
					HostInterfaceManager.getHostApplicationItf().setAllFriendOffline();
					List<FriendInfo> friend_list = HostInterfaceManager.getHostApplicationItf().get_friendList();
					friendListLock.lock();
					try {
						friendList.clear();
						for (int i = 0; i < friend_list.size(); i++) {
							// Only flags whose low six bits are 10 or 11 are shown. The user's own
							// phone entry goes first; example: host list A(10), B(30), Me(11)
							// gives Me, A.
							if ((friend_list.get(i).getFriend_flag() & 0x3f) != 10 && (friend_list.get(i).getFriend_flag() & 0x3f) != 11) {
								continue;
							}
							if (friend_list.get(i).getUser_tel().equals(HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel())) {
								friendList.add(0, friend_list.get(i));
							} else {
								friendList.add(friend_list.get(i));
							}
						}
						if (friendList.size() > 0) {
							getOwner().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ivFirstHome.setVisibility(View.GONE);
									BitmapTool.clearImage(ivFirstHome);
								}
							});
						}
					} finally {
						friendListLock.unlock();
					}
					Log.e("sub", "notifyDataChanged2");
					notifyFriendListChanged();
					HostInterfaceManager.getHostNetItf().startReconnect(false);
				} else {
					updateRelationList();
					CommonUtils.showOrHideNetTips(false);
				}
			}
		}
	}

	boolean needLoadMedication = true;

	/**
	 * Redraws from the host's current friend list without a server call. It refreshes the name
	 * label (falling back to the "unnamed" string) and the request badge.
	 */
	@Override
	public void changeListOnly() {
		if (viewCreated) {
			friendListLock.lock();
			String username = "";
			try {
				if (HostInterfaceManager.getHostApplicationItf().get_me() != null) {
					username = HostInterfaceManager.getHostApplicationItf().get_me().getUser_name();
				}
				tvSubcontactName.setText(TextUtils.isEmpty(username) ? StringResolver.getString(R.string.unnamed) : username);
				List<FriendInfo> friend_list = HostInterfaceManager.getHostApplicationItf().get_friendList();
				boolean hasPending = false;
				friendList.clear();
				for (int i = 0; i < friend_list.size(); i++) {
					if ((friend_list.get(i).getFriend_flag() & 0x3f) == 10 || (friend_list.get(i).getFriend_flag() & 0x3f) == 11) {
						// Unlike refreshMystatus, the own phone entry moves to the front only for
						// user types 1 or 4.
						if (friend_list.get(i).getUser_tel().equals(HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel()) && (friend_list.get(i).getUser_type() == 1 || friend_list.get(i).getUser_type() == 4)) {
							friendList.add(0, friend_list.get(i));
						} else {
							friendList.add(friend_list.get(i));
						}
					}
					if ((friend_list.get(i).getFriend_flag() & 0x3f) == 30) {
						hasPending = true;
					}
				}
				if (hasPending) {
					updateFriendRequestCount();
				} else {
					tvAddFriendCount.setVisibility(View.GONE);
				}
				notifyFriendListChanged();
			} finally {
				friendListLock.unlock();
			}
		}
	}

	/**
	 * Zeroing lastRefreshTime lets refreshMystatus pass its gate and also clears
	 * updateRelationList's 200 ms throttle.
	 */
	@Override
	public void refreshMystatusforce() {
		lastRefreshTime = 0;
		refreshMystatus();
	}

	/**
	 * Logs in as type 3 in "substitute.sub" mode, else type 2, and stores the type in preferences.
	 * loginCallback continues the flow.
	 */
	public void login() {
		if (!isFinished()) {
			LoadingDialog.show(StringResolver.getString(R.string.is_the_login));
			if (PluginCommon.start_mode.equals("substitute.sub")) {
				HostInterfaceManager.getHostNetItf().fast_login(3, loginCallback);
				PreferenceUtil.getInstance().setType(3);
			} else {
				HostInterfaceManager.getHostNetItf().fast_login(2, loginCallback);
				PreferenceUtil.getInstance().setType(2);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Runs on the UI thread so it can be called from network callbacks. It looks up the ring icon
	 * again, sets it from the preference, rebinds its listener and shows the user name or the
	 * "unnamed" string.
	 */
	public void refreshRingAndName() {
		getOwner().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean flag = PreferenceUtil.getInstance().getCallringring();
				ImageView ringView = (ImageView) contactView.findViewById(R.id.iv_subcontact_ring);
				if (flag) {
					//开
					ringView.setImageResource(R.drawable.pic_ring);
				} else {
					//关
					ringView.setImageResource(R.drawable.pic_mute);
				}
				ringView.setOnClickListener(ringToggleListener);
				if (HostInterfaceManager.getHostApplicationItf().get_me() != null) {
					String username = HostInterfaceManager.getHostApplicationItf().get_me().getUser_name();
					tvSubcontactName.setText(TextUtils.isEmpty(username) ? StringResolver.getString(R.string.unnamed) : username);
				}
			}
		});
	}

	OnClickListener ringToggleListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			FragmentSwitcher.getInstance().chgFragment(FriendInfoFragment.class.getName());
		}
	};
	/**
	 * Registration success leads straight to login. Error code 2 also goes on to login, and code 0
	 * clears the stored identity and password. Any other code shows a toast and schedules a retry
	 * in 10 s through reconnectHandler.
	 */
	ResultCallback registerCallback = new ResultCallback() {
		@Override
		public void processMessage(String s) {
			if (!isFinished()) {
				LoadingDialog.show(StringResolver.getString(R.string.is_the_login));
				if (PluginCommon.start_mode.equals("substitute.sub")) {
					HostInterfaceManager.getHostNetItf().fast_login(3, loginCallback);
					PreferenceUtil.getInstance().setType(3);
				} else {
					HostInterfaceManager.getHostNetItf().fast_login(2, loginCallback);
					PreferenceUtil.getInstance().setType(2);
				}
			}
		}

		@Override
		public void onError(int code) {
			LoadingDialog.dismiss();
			if (code == 2) {
				LoadingDialog.show(StringResolver.getString(R.string.is_the_login));
				if (PluginCommon.start_mode.equals("substitute.sub")) {
					HostInterfaceManager.getHostNetItf().fast_login(3, loginCallback);
					PreferenceUtil.getInstance().setType(3);
				} else {
					HostInterfaceManager.getHostNetItf().fast_login(2, loginCallback);
					PreferenceUtil.getInstance().setType(2);
				}
			} else if (code == 0) {
				PreferenceUtil.getInstance().setIdentify("");
				PreferenceUtil.getInstance().setPassword("");
			} else {
				HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.init_fail_ten_seconds));
				reconnectCount++;
				reconnectHandler.sendEmptyMessageDelayed(reconnectCount, 10000);
			}
		}
	};
	/**
	 * After login, with "noble" set to "1" a pending "tempsn" entry is moved into the device SN
	 * preference and the device icon hidden; otherwise the icon is refreshed. Then the "newuser"
	 * argument is dropped and the contact refresh begins.
	 */
	ResultCallback loginCallback = new ResultCallback() {
		@Override
		public void processMessage(String s) {
			if (!isFinished()) {
				//登陆成功后的判断
				if (PreferenceUtil.getInstance().getString("noble", "")
						.equals("1")) {
					Object tempsn = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("tempsn");
					if (tempsn != null) {
						PreferenceUtil.getInstance().setDevSN((String) tempsn);
						HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("tempsn");
					}
					ivXjb.setVisibility(View.GONE);
				} else {
					refreshXjbIcon();
				}
				HostInterfaceManager.getHostApplicationItf().addlog("login ok");
				PluginCommon.isLogin = true;
				if (getArguments() != null) {
					getArguments().remove("newuser");
				}
				updateRelationList();
				LoadingDialog.dismiss();
			}
		}

		@Override
		public void onError(int code) {
			LoadingDialog.dismiss();
			HostInterfaceManager.getHostApplicationItf().addlog("login failed:" + code);
			HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.ten_seconds_again));
			// Failed logins are retried after 10 s through reconnectHandler, which chooses
			// register type 3 or 2 by start mode.
			reconnectCount++;
			reconnectHandler.sendEmptyMessageDelayed(reconnectCount, 10000);
		}
	};
	/**
	 * Shared by refreshMystatus, as a first-call gate, and updateRelationList, as a 200 ms
	 * throttle.
	 */
	private long lastRefreshTime = 0;

	/**
	 * Starts the server refresh chain: login when there is no user. Otherwise it runs the optional
	 * "wdmj" requests, the operator list for bind_type 1, and the experience list, whose callback
	 * then asks for friends.
	 */
	private void updateRelationList() {
		long now = System.currentTimeMillis();
		// Calls within 200 ms of the last accepted one are dropped; for example, one at 1000 ms
		// runs, one at 1150 ms is ignored and one at 1250 ms runs.
		if (now - lastRefreshTime < 200) {
			return;
		}
		lastRefreshTime = now;
		Log.w("联系人列表界面", "更新联系人");
		HostInterfaceManager.getHostApplicationItf().addlog("update relation");
		try {
			//更新好友列表
			if (HostInterfaceManager.getHostApplicationItf().get_me() == null) {
				//如果用户对象为空，则需要请求
				login();
			} else {

				if (CommonUtils.judgeFunction("wdmj")) {
					ivWdLogin.setVisibility(View.VISIBLE);
					HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getuuid", null, null, new ResultCallback() {
						@Override
						public void processMessage(String html) {
							if (html == null || html.equals("")) {
								//获取失败
								needWdLogin = true;
								ivWdLogin.setImageResource(R.drawable.wd_register_fail);
							} else {
								WDUserInfo wdUserInfo = JsonUtils.jsonToBean(html, WDUserInfo.class);
								// Success needs a non-empty wduuid. Then the UUID and customer id
								// are saved, the icon is marked registered and the BMI, chart,
								// archive and health-suggestion requests start.
								if (wdUserInfo.getWduuid() == null || wdUserInfo.getWduuid().equals("")) {
									needWdLogin = true;
									ivWdLogin.setImageResource(R.drawable.wd_register_fail);
								} else {
									//获取成功
									PreferenceUtil.getInstance().setString("WDUUID", wdUserInfo.getWduuid());
									PreferenceUtil.getInstance().setString("WDCUSTOMERID", wdUserInfo.getCustomerId());
									Log.e("sub", "WDUUID=" + PreferenceUtil.getInstance().getString("WDUUID", ""));
									Log.e("sub", "WDCUSTOMERID=" + PreferenceUtil.getInstance().getString("WDCUSTOMERID", ""));
									needWdLogin = false;
									ivWdLogin.setImageResource(R.drawable.wd_register_sucss);
									InterfaceMethodManager.getBodymassindex("", "", new NetCallBack() {
										@Override
										public void processMessage(int httpCode, String html) {
											try {
												// The answer is a JSON array. Each element's
												// bodyMassIndex.bmi.value is pushed to three pages,
												// so the last element wins. Example: one element
												// with value 23 stores "bmi" 23 in the global map. A
												// missing value sends 0 to the pages and stores
												// nothing.
												for (com.google.gson.JsonElement obj : new com.google.gson.JsonParser().parse(html.trim()).getAsJsonArray()) {
													com.google.gson.JsonObject jsonObject = obj.getAsJsonObject().get("bodyMassIndex").getAsJsonObject().get("bmi").getAsJsonObject();
													int bmi = -1;
													try {
														bmi = jsonObject.get("value").getAsInt();
													} catch (Exception e) {
													}
													if (bmi == -1) {
														bmi = 0;
													} else {
														HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("bmi", bmi);
													}
													//设置BMI
													HealthMonitoringPager.getInstances().setBMI(bmi);
													HealthSignPager.getInstances().setBMI(bmi);
													HealthRecordPager.getInstances().setBMI(bmi);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}

										@Override
										public void onError(int code) {

										}
									});
									HealthSignPager.getChartData();
									// The archive and the plan ask with WDUUID as well: ask again now
									// that it is here (getselfpeopleinfo below may have answered first).
									HealthRecordPager.getInstances().getData();
									HealthMonitoringPager.getInstances().getHealthSugest();
								}
							}
						}

						@Override
						public void onError(int i) {
							needWdLogin = true;
							ivWdLogin.setImageResource(R.drawable.wd_register_fail);
						}
					});
					InterfaceMethodManager.getHealthTips(new NetCallBack() {
						@Override
						public void processMessage(int httpCode, String html) {
							// Tips are applied only on HTTP 200; the "summary" field goes to the
							// monitoring and record pages.
							if (httpCode == 200) {
								try {
									JSONObject obj = new JSONObject(html);
									HealthMonitoringPager.getInstances().setTips("" + obj.getString("summary"));
									HealthRecordPager.getInstances().setTips("" + obj.getString("summary"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onError(int code) {

						}
					});
					HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getselfpeopleinfo", null, null, new ResultCallback() {
						@Override
						public void processMessage(String html) {
							// The raw answer is kept as "oldmenInfo", and the pages then refresh
							// their names and data from it.
							PreferenceUtil.getInstance().setString("oldmenInfo", html);
							HealthMonitoringPager.getInstances().getHealthSugest();
							RealNamePager.getInstances().setNameID();
							HealthMonitoringPager.getInstances().setName();
							HealthSignPager.getInstances().setName();
							HealthRecordPager.getInstances().setName();
							HealthRecordPager.getInstances().getData();
						}

						@Override
						public void onError(int i) {

						}
					});
				}
				Log.e("sub", "HostInterfaceManager.getHostApplicationItf().get_me().getBind_type()=" + HostInterfaceManager.getHostApplicationItf().get_me().getBind_type());
				// bind_type 1 users also fetch the operator list, which organizationCallback
				// stores as "agencyService", and get the shop entry unless "noshop" is on.
				if (HostInterfaceManager.getHostApplicationItf().get_me().getBind_type() == 1) {
					//机构客服
					HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getoperatorlist", null, null, organizationCallback);
					if (!CommonUtils.judgeFunction("noshop")) {
						llShop.setVisibility(View.VISIBLE);
					} else {
						llShop.setVisibility(View.GONE);
					}
				}
				// The experience list is requested before the friend list; experienceListCallback
				// requests friends after every outcome except a retried error.
				HostInterfaceManager.getHostNetItf().c2s_cmd("/app/getexperiencexjb", null, null, experienceListCallback);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the operator list as "agencyService" for later friend-list builds. If the grid's
	 * first entry is already the service entry, it gets the first operator's name, photo and
	 * friend id -2 right away. Outside English a service suffix is added to the name.
	 */
	ResultCallback organizationCallback = new ResultCallback() {
		@Override
		public void processMessage(String s) {
			if (!isFinished() && s != null) {
				FriendListResult friendListResult = JsonUtils.jsonToBean(s, FriendListResult.class);
				List<FriendInfo> ls = friendListResult.getFriendlst();
				HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("agencyService", ls);
				if (ls != null && ls.size() > 0 && friendList != null && friendList.size() > 0) {
					if (friendList.get(0).getUser_tel().equals(String.valueOf(HostInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag()))) {
						if (CommonUtils.isEnLanguage()) {
							friendList.get(0).setUser_name(ls.get(0).getUser_name());
						} else {
							friendList.get(0).setUser_name(ls.get(0).getUser_name() + StringResolver.getString(R.string.customer_service));
						}
						friendList.get(0).setUser_photo(ls.get(0).getUser_photo());
						friendList.get(0).setFriend_id(-2);
					}
					friendGridAdapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void onError(int i) {
			HostInterfaceManager.getHostApplicationItf().addlog("Get Organization failed!");
		}
	};
	/**
	 * Created with the thread that builds the fragment; used for the menu timeout and the 200 ms
	 * onShow retries.
	 */
	private Handler uiHandler = new Handler();

	/**
	 * Pushes friendList to the grid on the UI thread under friendListLock. Under "amhg" the list
	 * is replaced with one fixed entry (id -3, phone "-1"). A single entry gets one centred column
	 * of wrap height; otherwise 3 columns in landscape or 2 in portrait, filling the parent.
	 */
	private void notifyFriendListChanged() {
		Log.d("tag", "gridview3");
		getOwner().runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						friendListLock.lock();
						try {
							String orientation = PreferenceUtil.getInstance().getString("screenOrientation", "portrait");
							if (CommonUtils.judgeFunction("amhg")) {
								friendList.clear();
								FriendInfo fi = new FriendInfo();
								fi.setUser_name("按此與關員視像通話");
								fi.setUser_tel("-1");
								fi.setFriend_id(-3);
								friendList.add(fi);
							}
							if (friendList.size() == 1) {
								FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
										FrameLayout.LayoutParams.MATCH_PARENT,
										FrameLayout.LayoutParams.WRAP_CONTENT);
								friendGridView.setNumColumns(1);
								lp.gravity = Gravity.CENTER;
								friendGridView.setLayoutParams(lp);
							} else {
								FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
										FrameLayout.LayoutParams.MATCH_PARENT,
										FrameLayout.LayoutParams.MATCH_PARENT);
								if ("landscape".equals(orientation)) {
									friendGridView.setNumColumns(3);
								} else {
									friendGridView.setNumColumns(2);
								}
								friendGridView.setLayoutParams(lp);
							}
							friendGridAdapter.setData(friendList);
							friendGridAdapter.notifyDataSetChanged();
						} finally {
							friendListLock.unlock();
						}
						HostInterfaceManager.getHostApplicationItf().addlog("notifyDataChanged finish");
					}
				});
	}

	/**
	 * Sizes and fills one grid cell. gridWidth and gridHeight come from the first global layout
	 * and are 0 before it. Example: in portrait a 1080-pixel-wide screen gives gridW 1.5, so the
	 * type badge is 84 pixels with margins 7 and 126.
	 */
	private void fillFriendItem(FriendInfo f, final View convertView) {
		AbsListView.LayoutParams ls;
		float gridW;
		if (friendGridView.getNumColumns() == 3) {
			ls = new AbsListView.LayoutParams(gridWidth / 3, gridHeight / 2);
			gridW = (float) BitmapTool.getScreenHeight(getOwner()) / (float) 1280;
		} else {
			ls = new AbsListView.LayoutParams(gridWidth / 2, gridHeight / 3);
			gridW = (float) BitmapTool.getScreenWidth(getOwner()) / (float) 720;
		}
		// A lone entry, or any entry under "amhg", is sized from the screen instead: a quarter of
		// the width by height/2.5 in landscape, a third of the width by a quarter of the height in
		// portrait.
		if (friendList.size() == 1 || CommonUtils.judgeFunction("amhg")) {
			if ("landscape".equals(PreferenceUtil.getInstance().getString("screenOrientation", "portrait"))) {
				ls = new AbsListView.LayoutParams(BitmapTool.getScreenWidth(getOwner()) / 4,
						(int) (BitmapTool.getScreenHeight(getOwner()) / 2.5));
				gridW = (float) BitmapTool.getScreenHeight(getOwner()) / (float) 1280;
			} else {
				ls = new AbsListView.LayoutParams(BitmapTool.getScreenWidth(getOwner()) / 3,
						BitmapTool.getScreenHeight(getOwner()) / 4);
				gridW = (float) BitmapTool.getScreenWidth(getOwner()) / (float) 720;
			}
		}
		convertView.setLayoutParams(ls);
		CircleImageView head_photo = (CircleImageView) convertView.findViewById(R.id.civ_subcontactitem_headphoto);
		FrameLayout fl = (FrameLayout) convertView.findViewById(R.id.layout_fl_circle);
		final int width = fl.getWidth();
		final int height = fl.getHeight();
		// Once the frame is measured, it becomes a square of its shorter side, cut to 85% of the
		// cell's shorter side when it would not fit. Example: frame 300x280 in a 360x240 cell
		// gives 280 > 240, so the side is 204.
		if (width != 0 && height != 0) {
			int maxW = width > height ? height : width;
			int maxH;
			if (ls.width > ls.height) {
				maxH = ls.height;
			} else {
				maxH = ls.width;
			}

			if (maxW > maxH) {
				maxW = (int) (0.85 * maxH);
			}
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) fl.getLayoutParams();
			lp.width = maxW;
			lp.height = maxW;
			lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
			fl.setLayoutParams(lp);
		}
		final ImageView headDefaultPhoto = (ImageView) convertView.findViewById(R.id.civ_defaut_headphoto);
		// Friends without a photo use the default image view; both paths load through
		// AvatarLoader.
		if (f.getUser_photo() == null) {
			head_photo.setVisibility(View.GONE);
			headDefaultPhoto.setVisibility(View.VISIBLE);
			AvatarLoader.load(headDefaultPhoto,f);
		} else {
			head_photo.setVisibility(View.VISIBLE);
			headDefaultPhoto.setVisibility(View.GONE);
			AvatarLoader.load(head_photo,f);
		}
		if (CommonUtils.judgeFunction("amhg")) {
			head_photo.setImageResource(R.drawable.head_pic_amhg);
			headDefaultPhoto.setImageResource(R.drawable.head_pic_amhg);
		}
		FrameLayout.LayoutParams iconlp = new FrameLayout.LayoutParams((int) (56 * gridW), (int) (56 * gridW));
		iconlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		iconlp.bottomMargin = (int) (5 * gridW);
		iconlp.leftMargin = (int) (84 * gridW);
		ImageView type_img = (ImageView) convertView.findViewById(R.id.iv_subcontactitem_type);
		type_img.setLayoutParams(iconlp);
		ImageView onLineIcon = (ImageView) convertView.findViewById(R.id.iv_subcontactitem_online);
		// User types 2 and 3 get the home badge; all others get the phone badge.
		if (f.getUser_type() == 3 || f.getUser_type() == 2) {
			type_img.setImageDrawable(getOwner().getResources().getDrawable(R.drawable.pic_home));
		} else {
			type_img.setImageDrawable(getOwner().getResources().getDrawable(R.drawable.pic_phone));
		}

		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_subcontactitem_name);
		// The label prefers the alias, then the phone when there is no name, then the name.
		if (f.getFriend_alias_name() != null) {
			tv_name.setText(f.getFriend_alias_name());
		} else if (f.getUser_name() == null) {
			tv_name.setText(f.getUser_tel());
		} else {
			tv_name.setText(f.getUser_name());
		}
		// The status icon variant comes from the "isASAutoAnswer" preference for the service entry
		// and from isAutoAnswerFlag for everyone else. user_online 2 gets white icon and text; any
		// other value gets gray.
		if (f.getUser_type() == 1 && f.getUser_tel().equals(String.valueOf(HostInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag()))) {
			//客服
			if (f.getUser_online() != 2) {
				//不在线 文字颜色改灰色
				if (PreferenceUtil.getInstance().getString("isASAutoAnswer", "0").equals("1")) {
					onLineIcon.setImageResource(R.drawable.answer_auto_gray);
				} else {
					onLineIcon.setImageResource(R.drawable.answer_manual_gray);
				}
				tv_name.setTextColor(getOwner().getResources().getColor(R.color.txt_unline));
			} else {
				//在线 文字颜色改白色
				if (PreferenceUtil.getInstance().getString("isASAutoAnswer", "0").equals("1")) {
					onLineIcon.setImageResource(R.drawable.answer_auto_white);
				} else {
					onLineIcon.setImageResource(R.drawable.answer_manual_white);
				}
				tv_name.setTextColor(getOwner().getResources().getColor(R.color.txt_while));
			}
		} else {
			if (f.getUser_online() != 2) {
				//不在线 文字颜色改灰色
				if (!isAutoAnswerFlag(f)) {
					onLineIcon.setImageResource(R.drawable.answer_auto_gray);
				} else {
					onLineIcon.setImageResource(R.drawable.answer_manual_gray);
				}
				tv_name.setTextColor(getOwner().getResources().getColor(R.color.txt_unline));
			} else {
				//在线 文字颜色改白色
				if (!isAutoAnswerFlag(f)) {
					onLineIcon.setImageResource(R.drawable.answer_auto_white);
				} else {
					onLineIcon.setImageResource(R.drawable.answer_manual_white);
				}
				tv_name.setTextColor(getOwner().getResources().getColor(R.color.txt_while));
			}
		}
		convertView.setClickable(false);
	}

	/**
	 * A user without a bound phone gets the bind panel and no list. Otherwise the panel is hidden,
	 * the server list is parsed and merged with the host's online states, and host list, badge and
	 * grid are updated.
	 */
	ResultCallback friendListCallback = new ResultCallback() {
		@Override
		public void processMessage(String s) {
			Log.e("sub", "s=" + s);
			if (!isFinished()) {
				try {
					ivFirstHome.setVisibility(View.GONE);
					BitmapTool.clearImage(ivFirstHome);
				} catch (Exception e) {
				}
				if (HostInterfaceManager.getHostApplicationItf().get_me() != null) {
					if (HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel() == null) {
						HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("isBindViewShow", true);
						refreshBindView();
						return;
					}
					HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("isBindViewShow", false);
					refreshBindView();
				}
				HostInterfaceManager.getHostNetItf().startReconnect(false);
				List<FriendInfo> app_friendlist = HostInterfaceManager.getHostApplicationItf().get_friendList();
				if (s != null) {
					boolean hasPending = false;
					FriendListResult friendListResult = JsonUtils
							.jsonToBean(s, FriendListResult.class);
					List<FriendInfo> ret_lst = friendListResult.getFriendlst();
					List<FriendInfo> friendInfoList = new ArrayList<FriendInfo>();
					// For bind_type 1, a synthetic agency entry with friend_id -2 is put at index
					// 0 of the server list. Its name and photo come from "agencyService" when
					// organizationCallback has already stored that list. A missing server list
					// starts empty.
					if ((HostInterfaceManager.getHostApplicationItf().get_me() != null) &&
							(HostInterfaceManager.getHostApplicationItf().get_me().getBind_type() == 1)) {
						//机构客服
						List<FriendInfo> ls = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("agencyService");
						// For bind_type 1, a synthetic agency entry with friend_id -2 is put at
						// index 0 of the server list. Its name and photo come from "agencyService"
						// when organizationCallback has already stored that list. A missing server
						// list starts empty.
						FriendInfo fir = new FriendInfo();
						fir.setUser_tel(HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel());
						fir.setUser_online(2);
						fir.setFriend_flag(10);
						fir.setUser_type(1);
						fir.setUser_name(StringResolver.getString(R.string.agency_service));
						fir.setFriend_id(-2);
						if (ret_lst == null) {
							ret_lst = new ArrayList<FriendInfo>();
						}
						ret_lst.add(0, fir);
						if (ls != null && ls.size() > 0) {
							if (CommonUtils.isEnLanguage()) {
								ret_lst.get(0).setUser_name(ls.get(0).getUser_name());
							} else {
								ret_lst.get(0).setUser_name(ls.get(0).getUser_name() + StringResolver.getString(R.string.customer_service));
							}
							ret_lst.get(0).setUser_photo(ls.get(0).getUser_photo());
						}
					}

					friendListLock.lock();
					try {
						friendList.clear();
						if (ret_lst != null && ret_lst.size() > 0) {
							for (FriendInfo f : ret_lst) {
								// The online state is copied from the host's previous list, which
								// set_friendList replaces only after this loop.
								for (FriendInfo local_f : app_friendlist) {
									if (local_f.getFriend_id() == f.getFriend_id()) {
										f.setUser_online(local_f.getUser_online());
										break;
									}
								}
								// The service entry is always marked online (2). Friends with a
								// topic get a type 1012 check notice and are put on the offline
								// list. Friends without a topic are set to 1.
								if (f.getUser_type() == 1 && f.getUser_tel().equals(String.valueOf(HostInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag()))) {
									f.setUser_online(2);
								} else {
									if (f.getTopic_tome() != null && !f.getTopic_tome().isEmpty()) {
										CheckNotification cn = new CheckNotification();
										cn.setNotify_type(1012);
										cn.setUid(HostInterfaceManager.getHostApplicationItf().get_me().getId());
										cn.setTopic_tome(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_tome());
										cn.setTopic_aboutme(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_aboutme());
										// The notice carries dev_status "xjb" when getBleState is
										// 3.
										if (BleConnectManager.getInstance().getBleState() == 3) {
											cn.setDev_status("xjb");
										}
										HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(f.getTopic_tome(), cn);
										HostInterfaceManager.getHostApplicationItf().addOfflineList(f.getFriend_id() + "");
									} else {
										f.setUser_online(1);
									}
								}
								// Entries whose low six bits are not 10 or 11 are kept in the host
								// list but left out of the grid. The user's own phone entry of
								// type 1 or 4 goes first in both lists.
								if ((f.getFriend_flag() & 0x3F) != 10 && (f.getFriend_flag() & 0x3F) != 11) {
									//非正式好友不显示
									friendInfoList.add(f);
								} else if (f.getUser_tel() != null && f.getUser_tel().equals(HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel())
										&& (f.getUser_type() == 1 || f.getUser_type() == 4)) {
									friendList.add(0, f);
									friendInfoList.add(0, f);
								} else {
									friendList.add(f);
									friendInfoList.add(f);
								}
								if ((f.getFriend_flag() & 0x3F) == 30) {
									hasPending = true;
								}
							}
						}
						try {
							// The merged list replaces the host list, and a 5000 ms offline timer
							// is started.
							HostInterfaceManager.getHostApplicationItf().set_friendList(friendInfoList);
							HostInterfaceManager.getHostApplicationItf().setOfflineTimer(5000);
							Log.e("sub", "retlst:" + ret_lst.size() + ":newlst:" + friendList.size() + ":friendInfoList:" + friendInfoList.size());
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (hasPending) {
							updateFriendRequestCount();
						} else {
							tvAddFriendCount.setVisibility(View.GONE);
						}
						Log.e("sub", "notifyDataChanged1");
						notifyFriendListChanged();

					} finally {
						friendListLock.unlock();
					}
				}
				Log.w("sub", "更新联系人成功");
			}
		}

		@Override
		public void onError(int i) {
			Log.e("sub", "GET_FRIEND_URL:" + i);
			// Error codes other than 9, 4 and 12 rerun onShow after 200 ms; those three stop the
			// retry.
			if (i != 9 && i != 4 && i != 12) {
				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						onShow();
					}
				}, 200);
			}
		}
	};
	/**
	 * Asks for the experience list again after its own request succeeds; errors other than 9, 4
	 * and 12 rerun onShow after 200 ms.
	 */
	ResultCallback experienceCallback = new ResultCallback() {
		@Override
		public void processMessage(String s) {
			if (!isFinished()) {
				HostInterfaceManager.getHostNetItf().c2s_cmd("/app/getexperiencexjb", null, null, experienceListCallback);
			}
		}

		@Override
		public void onError(int i) {
			if (i != 9 && i != 4 && i != 12) {
				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						onShow();
					}
				}, 200);
			}
		}
	};
	private FriendInfo selectedFriend = null;
	/**
	 * If the user's own id is in the experience list, "experienceList" is dropped and friends are
	 * fetched at once. Otherwise each entry gets a service alias, flag 10 and an empty phone:
	 * three entries become the base name, base name 2 and base name 3. The first photo goes into
	 * the service picture, online checks are sent and the list is stored.
	 */
	ResultCallback experienceListCallback = new ResultCallback() {
		@Override
		public void processMessage(String s) {
			if (!isFinished()) {
				if (s != null) {
					FriendListResult friendListResult = JsonUtils.jsonToBean(s, FriendListResult.class);
					List<FriendInfo> ls = friendListResult.getFriendlst();
					if (ls != null && ls.size() > 0) {
						for (int i = 0; i < ls.size(); i++) {
							if (ls.get(i).getFriend_id() == HostInterfaceManager.getHostApplicationItf().get_me().getId()) {
								HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("experienceList");
								HostInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/getfriend", null, null, friendListCallback);
								return;
							}
							if (i == 0) {
								ls.get(i).setFriend_alias_name(StringResolver.getString(R.string.video_service_));
							} else {
								ls.get(i).setFriend_alias_name(StringResolver.getString(R.string.video_service_) + (i + 1));
							}
							ls.get(i).setFriend_flag(10);
							ls.get(i).setUser_tel("");
						}
						if (civKefuPic != null) {
							if (ls.get(0) == null)
								return;
							if (ls.get(0).getUser_photo() != null) {
								// The photo URL is plain HTTP on the image server address from the
								// current user plus the stored photo path, loaded at 256 size.
								String user_photo = "http://" + HostInterfaceManager.getHostApplicationItf().get_me().getImage_server_ip() + ls.get(0).getUser_photo();
								ImageMethod.loadKFResize256(FragmentSwitcher.getInstance().getOwner(), user_photo, civKefuPic);
							}
						}
						for (int i = 0; i < ls.size(); i++) {
							FriendInfo f = ls.get(i);
							if (f.getTopic_tome() != null && !f.getTopic_tome().isEmpty()) {
								CheckNotification cn = new CheckNotification();
								cn.setNotify_type(1012);
								cn.setUid(HostInterfaceManager.getHostApplicationItf().get_me().getId());
								cn.setTopic_tome(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_tome());
								cn.setTopic_aboutme(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_aboutme());
								if (BleConnectManager.getInstance().getBleState() == 3) {
									cn.setDev_status("xjb");
								}
								HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(f.getTopic_tome(), cn);
								HostInterfaceManager.getHostApplicationItf().addOfflineList(f.getFriend_id() + "");
							} else {
								f.setUser_online(1);
							}
						}
						HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("experienceList", ls);
					}
				}
				HostInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/getfriend", null, null, friendListCallback);
			}
		}

		@Override
		public void onError(int i) {
			// Error codes other than 9, 4 and 12 rerun onShow after 200 ms; for those three the
			// friend list is fetched anyway.
			if (i != 9 && i != 4 && i != 12) {
				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						onShow();
					}
				}, 200);
			} else {
				HostInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/getfriend", null, null, friendListCallback);
			}
		}
	};


	/**
	 * Sets the friend that the service picture calls. When the panel is bound and the friend has a
	 * photo, the picture is loaded from the image server.
	 */
	public void setSelectedFriend(FriendInfo selectedFriend) {
		this.selectedFriend = selectedFriend;
		if (civKefuPic != null) {
			if (selectedFriend != null) {
				if (selectedFriend.getUser_photo() != null) {
					String url = "http://" + HostInterfaceManager.getHostApplicationItf().get_me().getImage_server_ip() + selectedFriend.getUser_photo();
					ImageMethod.loadKFResize256(FragmentSwitcher.getInstance().getOwner(), url, civKefuPic);
				}
			}
		}
	}

	public void onSearching() {
		// With "noble" set to "1" the device icon is hidden. Otherwise, on the UI thread and
		// unless the BLE state is 7, a spin of 1 s per turn repeated 3000 times starts, the tips
		// show and the state resets to 0.
		if (PreferenceUtil.getInstance().getString("noble", "")
				.equals("1")) {
			ivXjb.setVisibility(View.INVISIBLE);
		} else {
			getOwner().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (BleConnectManager.getInstance().getBleState() != 7) {
						rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
						rotateAnimation.setDuration(1000);
						rotateAnimation.setFillAfter(true);
						rotateAnimation.setRepeatCount(3000);
						ivXjb.setImageResource(R.drawable.pic_xjb_searching);
						ivXjb.clearAnimation();
						ivXjb.startAnimation(rotateAnimation);
						autoAnswerState = 0;
						tvTips.setVisibility(View.VISIBLE);
						refreshXjbIcon();
					}
				}
			});
		}
	}

	public void onStopSearching() {
		// Acts only when an animation is attached, so a stop while not searching leaves the tips
		// as they are.
		if (ivXjb.getAnimation() != null) {
			getOwner().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ivXjb.clearAnimation();
					tvTips.setVisibility(View.GONE);
				}
			});
		}
	}

	public void onConnected() {
		// The state changes inside the posted block, so two calls before it runs both post it; the
		// result is the same.
		if (autoAnswerState != 1) {
			getOwner().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ivXjb.setImageResource(R.drawable.icon2x);
					autoAnswerState = 1;
					tvTips.setText("");
					tvTips.setVisibility(View.GONE);
					if (bleSearchDialog != null)
						bleSearchDialog.markConnected();
				}
			});
		}
	}

	public void onDisconnected() {
		if (autoAnswerState != 2) {
			getOwner().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ivXjb.setImageResource(R.drawable.pic_xjbao);
					autoAnswerState = 2;
				}
			});
		}
	}

	/** Shows the board link state (BLE states 0/4 offline, 2 searching, 3 connected, 7 USB). */
	@Override
	public void refreshView() {
		// State 7 shows the USB icon in place of the BLE one. Unknown states restore the BLE icon
		// and hide the USB icon, but only when the BLE icon is not already visible.
		switch (BleConnectManager.getInstance().getBleState()) {
			case 0:
			case 4:
				onStopSearching();
				onDisconnected();
				break;
			case 2:
				onSearching();
				break;
			case 3:
				onStopSearching();
				onConnected();
				break;
			case 7:
				if (ivUsbXjb.getVisibility() != View.VISIBLE) {
					ivUsbXjb.setVisibility(View.VISIBLE);
					ivXjb.setVisibility(View.INVISIBLE);
				}
				break;
			default:
				if (ivXjb.getVisibility() != View.VISIBLE) {
					refreshXjbIcon();
					ivUsbXjb.setVisibility(View.GONE);
				}
				break;
		}
	}

	/**
	 * Status hooks from the connection code: showing offline draws the disconnected icon, and a
	 * reset stops the search spin.
	 */
	@Override
	public void showOffline() {
		onDisconnected();
	}

	@Override
	public void resetView() {
		onStopSearching();
	}

	/**
	 * Data-refresh requests from outside go through refreshMystatus and its current-fragment gate.
	 */
	@Override
	public void refreshData() {
		refreshMystatus();
	}

	@Override
	public void showMessage(final String msg) {
		// A null message hides the tips; other text is shown trimmed.
		if (msg == null) {
			tvTips.setVisibility(View.GONE);
		} else {
			tvTips.setVisibility(View.VISIBLE);
			tvTips.setText(msg.trim());
		}
	}

	/**
	 * True when the low six bits of friend_flag are 11 or 21; the upper bits are ignored, so 75
	 * (64+11) gives true.
	 */
	private boolean isAutoAnswerFlag(FriendInfo friendInfo) {
		if ((friendInfo.getFriend_flag() & 0x3F) == 11 || (friendInfo.getFriend_flag() & 0x3F) == 21) {
			return true;
		}
		return false;
	}

	/**
	 * Switches from the USB icon back to the plain BLE icon, only if the USB icon is visible.
	 */
	public void hideUsbIcon() {
		if (ivUsbXjb.getVisibility() == View.VISIBLE) {
			Log.e("debug", "setUSBIconGone............");
			ivUsbXjb.setVisibility(View.GONE);
			ivXjb.setVisibility(View.VISIBLE);
			ivXjb.setImageResource(R.drawable.pic_xjbao);
		}
	}

	/**
	 * Reads "usbDeviceTypeFlag" from the global map on the UI thread. When it is set, the spin
	 * stops and the BLE icon is hidden. 0x31 shows usb_icon, 0x30 shows pic_xjb_ok, and other
	 * values leave the USB icon unchanged.
	 */
	public void refreshUsbIcon() {
		getOwner().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Object md = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("usbDeviceTypeFlag");
				if (md != null) {
					ivXjb.clearAnimation();
					if (ivXjb.getVisibility() == View.VISIBLE) {
						ivXjb.setVisibility(View.INVISIBLE);
					}
					if ((int) md == 0x31) {
						ivUsbXjb.setVisibility(View.VISIBLE);
						ivUsbXjb.setImageResource(R.drawable.usb_icon);
						ivXjb.setVisibility(View.INVISIBLE);
					} else {
						if ((int) md == 0x30) {
							ivUsbXjb.setVisibility(View.VISIBLE);
							ivUsbXjb.setImageResource(R.drawable.pic_xjb_ok);
							ivXjb.setVisibility(View.INVISIBLE);
						}
					}
				}
			}
		});
	}


	@Override
	public String getRealName() {
		return "SubContact";
	}


	public void showBottomLayout() {
		rlBottomLayout.setVisibility(View.VISIBLE);
	}

	public void hideBottomLayout() {
		rlBottomLayout.setVisibility(View.GONE);
	}

	/**
	 * Measured once by the layout listener in initGridAdapter and used by fillFriendItem to size
	 * cells.
	 */
	int gridHeight = 0;
	int gridWidth = 0;

	/**
	 * Without a stored device SN the "noble" preference is cleared, so the icon shows; "noble"
	 * equal to "1" hides it.
	 */
	public void refreshXjbIcon() {
		if (PreferenceUtil.getInstance().getDevSN().equals("")) {
			//没获取设备SN号
			PreferenceUtil.getInstance().setString("noble", "");
		}
		if (PreferenceUtil.getInstance().getString("noble", "")
				.equals("1")) {
			ivXjb.setVisibility(View.INVISIBLE);
		} else {
			ivXjb.setVisibility(View.VISIBLE);
		}
	}

	private void initGridAdapter() {
		// The adapter shares friendList and fills each cell through fillFriendItem, only when the
		// item and a current user exist.
		friendGridAdapter = new BaseListAdapter(
				FragmentSwitcher.getInstance().getOwner(), friendList, R.layout.sub_contact_item_new) {
			@Override
			public void convert(ViewHolder holder, Object dataBean) {
				bindFriend(holder, (FriendInfo) dataBean);
			}

			public void bindFriend(ViewHolder holder, FriendInfo f) {
				if (f != null && HostInterfaceManager.getHostApplicationItf().get_me() != null) {
					fillFriendItem(f, holder.getItemView());
				}
			}
		};
		if ("landscape".equals(PreferenceUtil.getInstance().getString("screenOrientation", "portrait"))) {
			friendGridView.setNumColumns(3);
		} else {
			friendGridView.setNumColumns(2);
		}
		friendGridView.setAdapter(friendGridAdapter);
		ViewTreeObserver vto = friendGridView.getViewTreeObserver();
		// Records the grid size after the first layout and removes itself, so later layouts do not
		// change gridWidth and gridHeight.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				gridHeight = friendGridView.getHeight();
				gridWidth = friendGridView.getWidth();
				friendGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				HostInterfaceManager.getHostApplicationItf().addlog("OnGlobalLayoutListener: " + "gridview_height=" + gridHeight + ";" + "gridview_width=" + gridWidth);
			}
		});
	}


}
