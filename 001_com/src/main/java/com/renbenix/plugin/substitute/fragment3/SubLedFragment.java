/*
 * Shows a scrolling LED-style idle screen and, over it, a list of pending messages taken from the
 * host's global map under "new_msg_list". initView inflates a portrait or landscape layout
 * according to a stored preference. onShow starts the LED views and calls loadMessages, which
 * rebuilds one item per message on the UI thread, with a different layout and set of views for
 * each message type. Voice and voice-alert items fetch audio through VoiceFileDownloader, using
 * the shared handler, which plays a finished file when the ring preference allows it;
 * lastVoiceTime keeps a lone message from auto-playing twice. Close buttons remove both the item
 * and its message from the shared list, and the LED view returns once that list is empty; WebViews
 * for link messages are kept in webViews so the lifecycle callbacks can pause, resume and destroy
 * them.
 */
package com.renbenix.plugin.substitute.fragment3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader.TileMode;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.MsgInfo;
import com.renbenix.common.bean.VoiceInfo;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.L;
import com.renbenix.plugin.substitute.common.OrderStatusChangeMessageUtil;
import com.renbenix.plugin.substitute.common.SendSmsUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.helper.AudioPathHelper;
import com.renbenix.plugin.substitute.helper.AvatarLoader;
import com.renbenix.plugin.substitute.helper.VoicePlayer;
import com.renbenix.plugin.substitute.entity.OrderInfo;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragment2.SendVoiceFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.remote.VoiceFileDownloader;
import com.renbenix.plugin.substitute.view.CircleImageView;
import com.renbenix.plugin.substitute.view.LEDView;
import com.renbenix.plugin.substitute.view.LEDViewLand;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.util.UnitConversionUtil;
import com.renbenix.util.WakeLockMgr;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.yyzzt.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own click listener: the SOS button and the background both route to onClick,
 * and the OK button has its own anonymous listener.
 */
public class SubLedFragment extends BaseFragment implements
	OnClickListener {
    /**
     * Full LED view; it is shown when there are no messages, and in landscape it stays visible
     * above the message list.
     */
    LEDView ledView;
    /**
     * Second LED view; in portrait it replaces ledView as a shorter strip above the messages.
     */
    LEDViewLand ledViewLand;
    /**
     * Background container; tapping it leaves this screen through the else branch of onClick.
     */
    LinearLayout ledBackground;

    /**
     * Holds msgContainer; hidden until loadMessages finds at least one message and hidden again
     * when the last one is closed.
     */
    ScrollView msgScroll;
    LinearLayout msgContainer;
    private ImageView sendEcpButton;
    private ImageView sendOkButton;
    private LinearLayout sosLayout;

    View rootView;

    /**
     * One player shared by every item, by the download handler and by onClick, so starting or
     * stopping audio in one place affects all of them.
     */
    VoicePlayer player = new VoicePlayer();

    /**
     * Time string of the last single voice message that was auto-played or handed to the
     * downloader; it stops a reload from playing the same message again.
     */
    private String lastVoiceTime = "";

    //屏幕高度
    private int screenHeight = 0;
    /**
     * Set only in initView from the preference and decides the layout, which LED view starts, and
     * the item height factors.
     */
    private boolean landscape;
    
    /**
     * Every WebView built for a link message, kept so they can be destroyed on reload or close and
     * paused/resumed with the fragment.
     */
    private List<WebView> webViews = new ArrayList<WebView>();
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	// Any stored value other than "landscape", including a missing one, selects the portrait
	// layout.
	String orientation = PreferenceUtil.getInstance().getString("screenOrientation", "portrait");
	if ("landscape".equals(orientation)) {
	    rootView = inflater.inflate(R.layout.fragment_sub_led_land, container,
		    false);
	    landscape = true;
	} else {
	    rootView = inflater.inflate(R.layout.fragment_sub_led, container,
		    false);
	    landscape = false;
	}
	screenHeight = getScreenHeight(getOwner());
	ledView = rootView.findViewById(R.id.ledview);
	// Both LED views are looked up and used in either orientation, so each layout is expected to
	// contain both ids.
	ledViewLand = rootView.findViewById(R.id.ledview_land);
	ledBackground = rootView.findViewById(R.id.rl_subled_bg);
	ledBackground.setOnClickListener(this);

	msgScroll = rootView.findViewById(R.id.sl_subled_msg);
	msgScroll.setVisibility(View.GONE);

	msgContainer = rootView.findViewById(R.id.ll_subled_msgcontainter);

	sendEcpButton = rootView.findViewById(R.id.iv_send_sms_to_ecp);
	sendOkButton = rootView.findViewById(R.id.iv_send_sms_to_ok);
	sosLayout = rootView.findViewById(R.id.sos_layout);
	// The SOS row and its two buttons become visible only when the "sosbtn" function is enabled;
	// the listeners below are attached either way.
	if (CommonUtils.judgeFunction("sosbtn")) {
	    sosLayout.setVisibility(View.VISIBLE);
	    sendEcpButton.setVisibility(View.VISIBLE);
	    sendOkButton.setVisibility(View.VISIBLE);
	}
	sendEcpButton.setOnClickListener(this);
	sendOkButton.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {
		    // The text sent is a localized prefix, then the current user's name, then a localized
		    // suffix.
		    CommonUtils.sendMsgToAnim(StringResolver.getString(R.string.pre_ok_sms) + HostInterfaceManager.getHostApplicationItf().get_me().getUser_name() + StringResolver.getString(R.string.suffix_ok));
		}
	    });
	return rootView;
    }

    @Override
    public void onShow() {
	super.onShow();
	// ledView always starts; ledViewLand is started only in portrait, the one orientation where
	// loadMessages shows it.
	ledView.start();
	WakeLockMgr.getInst(getOwner()).showScreen(300000);

	if (!landscape) {
	    ledViewLand.start();
	}
	loadMessages();

	// The broadcast with type 6 goes out only when xjbIsBg returns false.
	if (!CommonUtils.xjbIsBg()) {
	    CommonUtils.sendBdcastToDesk(
		    6,
		    "com.obtenix.home.receive.msg", "msgType");
	}
    }

    // 加载消息
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void loadMessages() {
	// The list is the host's own object, not a copy, so every messages.remove in the close
	// handlers also shrinks the list the host holds.
	final List<MsgInfo> messages = (List<MsgInfo>) HostInterfaceManager
		.getHostApplicationItf().getGlobalMap().get("new_msg_list");
	// A null list leaves the screen as it was; only a non-null list is rebuilt, and an empty one
	// falls to the LED-only branch.
	if (messages != null) {
	    getOwner().runOnUiThread(new Runnable() {

		    @Override
		    public void run() {
			if (messages.size() > 0) {
			    msgScroll.setVisibility(View.VISIBLE);
			    if (!landscape) {// 竖屏
				// The portrait strip is one sixth of the screen height, e.g. 1920 px gives a 320
				// px minimum.
				float itemPartHeight = screenHeight / 6f;
				ledViewLand.setMinimumHeight((int) itemPartHeight);
				ledView.setVisibility(View.GONE);
				ledViewLand.setVisibility(View.VISIBLE);
			    } else {
				ledView.setVisibility(View.VISIBLE);
				ledViewLand.setVisibility(View.GONE);
			    }

			    // Old items and their WebViews are torn down before rebuilding, so repeated calls
			    // do not stack duplicate items or keep old pages alive.
			    msgContainer.removeAllViews();
			    for (WebView oldWebView : webViews) {
				oldWebView.removeAllViews();
				oldWebView.destroy();
			    }
			    webViews.clear();
			    for (final MsgInfo msg : messages) {
				// Each message's time is parsed as "yyyy-MM-dd HH:mm:ss" and re-shown as month,
				// day, hour and minute; if parsing fails the raw string is shown.
				@SuppressLint("SimpleDateFormat")
				SimpleDateFormat simFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
				@SuppressLint("SimpleDateFormat")
				SimpleDateFormat simFormat1 = new SimpleDateFormat(
					"MM月dd日 HH:mm");
				// Type 9 gets its own layout with a single close button; all other types share the
				// general item layout below.
				if (msg.getMsg_type() == 9) {
				    @SuppressLint("InflateParams")
				    final View itemView = ((LayoutInflater) rootView
					    .getContext().getSystemService(
						    Context.LAYOUT_INFLATER_SERVICE))
					    .inflate(
						    R.layout.msg_medication_item,
						    null);
				    TextView tvMsgTxt = itemView
					    .findViewById(R.id.tv_msgitem_txt);
				    CircleImageView civHeadPhoto = itemView
					    .findViewById(R.id.civ_msgitem_headphoto);
				    TextView tvMsgTitle = itemView
					    .findViewById(R.id.tv_msgitem_title);
				    TextView tvTime = itemView
					    .findViewById(R.id.tv_msgitem_time);
				    TextView tv_close = itemView.findViewById(R.id.tv_close);
				    tv_close.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					    msgContainer.removeView(itemView);

					    // Removing from the shared list keeps the host's copy in step with what is
					    // on screen.
					    messages.remove(msg);

					    // When the last message is gone, the list is hidden and the full LED view
					    // comes back.
					    if (messages.size() <= 0) {
						msgScroll.setVisibility(View.GONE);

						itemView.setMinimumHeight((int) getItemHeight(messages.size()));
						ledView.setVisibility(View.VISIBLE);
						ledViewLand.setVisibility(View.GONE);
					    }
					}
				    });
				    tvMsgTxt.setText(msg.getMsg_content());
				    // For this type the sender is looked up only through getAgencyService, not in
				    // the host's friend list.
				    FriendInfo friend = CommonUtils.getAgencyService(msg.getSender_uid());
				    if (friend != null) {
					if (friend.getUser_photo() != null && !friend.getUser_photo().equals("")) {
					    String photoUrl = ("http://" 
						    + HostInterfaceManager.getHostApplicationItf().get_me().getImage_server_ip()
						    + friend.getUser_photo());
					    Picasso.with(getOwner())
						    .load(photoUrl)
						    .transform(new CircleTransform())
						    .error(R.drawable.pic_default_photo)
						    .into(civHeadPhoto);
					}
					// Title priority is alias, then user name, then phone number.
					if (friend.getFriend_alias_name() != null) {
					    tvMsgTitle.setText(friend.getFriend_alias_name());
					} else {
					    if (friend.getUser_name() != null) {
						tvMsgTitle.setText(friend.getUser_name());
					    } else {
						tvMsgTitle.setText(friend.getUser_tel());
					    }
					}
				    }
				    try {
					tvTime.setText(simFormat1.format(simFormat.parse(msg.getTime())));
				    } catch (ParseException e) {
					e.printStackTrace();
					tvTime.setText(msg.getTime());
				    }

				    // Items span the full width and wrap their content, with a 10 dp gap below
				    // each.
				    LinearLayout.LayoutParams tempLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				    tempLayoutParams.setMargins(0, 0, 0, UnitConversionUtil.Dp2Px(getOwner(), 10f));
				    // The height uses the total message count, so a single message fills most of
				    // the screen (see getItemHeight).
				    itemView.setMinimumHeight((int) getItemHeight(messages.size()));

				    msgContainer.addView(itemView,
					    tempLayoutParams);
				} else {
				    @SuppressLint("InflateParams")
				    final View itemView = ((LayoutInflater) rootView
					    .getContext().getSystemService(
						    Context.LAYOUT_INFLATER_SERVICE))
					    .inflate(R.layout.msg_viewpager_item,
						    null);
				    TextView tvMsgTxt = itemView
					    .findViewById(R.id.tv_msgitem_txt);
				    CircleImageView civHeadPhoto = itemView
					    .findViewById(R.id.civ_msgitem_headphoto);
				    TextView tvMsgTitle = itemView
					    .findViewById(R.id.tv_msgitem_title);
				    TextView tvDuration = itemView
					    .findViewById(R.id.tv_msgitem_duration);
				    ImageView ivVoice = itemView
					    .findViewById(R.id.iv_msgitem_voice);

				    TextView tvTime = itemView
					    .findViewById(R.id.tv_msgitem_time);

				    final WebView webView = itemView
					    .findViewById(R.id.webview_msg);
				    TextView tvChakan = itemView
					    .findViewById(R.id.tv_chakan);
				    // The "view" and web-close buttons are hidden by default and shown only for
				    // link messages of type 8.
				    tvChakan.setVisibility(View.GONE);
				    TextView tvClose3 = itemView
					    .findViewById(R.id.tv_close_3);
				    tvClose3.setVisibility(View.GONE);
				    TextView tvClose = V
					    .f(itemView,
						    R.id.tv_close);
				    LinearLayout llBtmbtn = V.f(
					    itemView, R.id.btm_btn);

				    // A null time leaves the time view untouched; any parse error falls back to
				    // the raw text.
				    if (msg.getTime() != null) {
					try {
					    tvTime.setText(simFormat1.format(simFormat.parse(msg.getTime())));
					} catch (Exception e) {
					    e.printStackTrace();
					    tvTime.setText(msg.getTime());
					}
				    }

				
				    if (msg != null) {
					FriendInfo friend;
					// Types 1, 10, 2, 7, 6 and 8 are handled; for any other type, continue skips
					// to the next message, so the inflated item is never added.
					switch (msg.getMsg_type()) {
					 case 1:
					 case 10:
					    tvDuration.setVisibility(View.GONE);
					    ivVoice.setVisibility(View.GONE);
					    // Type 10 content is parsed as OrderInfo JSON and turned into a status
					    // notification from the order status and product name; if anything throws,
					    // the raw content is shown.
					    if(msg.getMsg_type()==10){
						try{
						    OrderInfo order=JsonUtils.jsonToBean(msg.getMsg_content(), OrderInfo.class);
						    tvMsgTxt.setText(OrderStatusChangeMessageUtil.getNotificationMesage(OrderStatusChangeMessageUtil.TYPE_DEVICE_CLIENT,order.getOrder_status(),order.getProduct_name()));
						}catch(Exception e){
						    e.printStackTrace();
						    tvMsgTxt.setText(msg.getMsg_content());
						    
						}
					    }else{
						tvMsgTxt.setText(msg.getMsg_content());
					    }
					    
					    // The sender is looked up in the host's friend list first and only then as
					    // an agency service; bindSender does the same lookup.
					    friend = HostInterfaceManager.getHostApplicationItf().get_friendById(msg.getSender_uid());
					    if (friend == null) {
						friend = CommonUtils.getAgencyService(msg.getSender_uid());
					    }
					    if (friend != null) {
						AvatarLoader.loadAvatar(
							civHeadPhoto, friend);
						if (friend.getFriend_alias_name() != null) {
						    tvMsgTitle.setText(friend.getFriend_alias_name());
						} else {
						    if (friend.getUser_name() != null) {
							tvMsgTitle.setText(friend.getUser_name());
						    } else {
							tvMsgTitle.setText(friend.getUser_tel());
						    }
						}
						// Messages from an agency service or from sender uid 0 lose the bottom
						// button row, which holds reply, and show the one-key close instead.
						if (CommonUtils.isAgencyService(friend) || msg.getSender_uid() == 0) {
						    llBtmbtn.setVisibility(View.GONE);
						    tvClose.setVisibility(View.VISIBLE);
						}
					    } else {
						// An unknown sender is treated the same way, since there is no one to
						// reply to.
						llBtmbtn.setVisibility(View.GONE);
						tvClose.setVisibility(View.VISIBLE);
					    }

					    break;

					// Voice message: the text view is hidden and the duration and play icon are
					// used instead.
					case 2:// 留言
					    tvMsgTxt.setVisibility(View.GONE);
					    friend = HostInterfaceManager.getHostApplicationItf().get_friendById(msg.getSender_uid());
					    if (friend == null) {
						friend = CommonUtils.getAgencyService(msg.getSender_uid());
					    }
					    if (friend != null) {
						AvatarLoader.loadAvatar(
							civHeadPhoto, friend);
						if (friend.getFriend_alias_name() != null) {
						    tvMsgTitle.setText(friend.getFriend_alias_name());
						} else {
						    if (friend.getUser_name() != null) {
							tvMsgTitle.setText(friend.getUser_name());
						    } else {
							tvMsgTitle.setText(friend.getUser_tel());
						    }
						}
					    }
					    // The what code 2 matches the handler's case 2, which plays a file when
					    // its download finishes.
					    final VoiceFileDownloader downloader = new VoiceFileDownloader(
						    handler, 2);
					     // a voice message without content is not shown
					     if (msg.getMsg_content() == null) {
						 continue;
					     }
					    // If the content is not valid VoiceInfo JSON, the resulting exception is
					    // caught below and the item is still added without a working voice part.
					    final VoiceInfo ele = JsonUtils
						    .jsonToBean(msg.getMsg_content(),VoiceInfo.class);
					     try {
						 // The duration gets a trailing double quote as its seconds mark, e.g. 12
						 // shows as 12".
						 tvDuration.setText(ele.getTime() + "\"");
						 // Tapping the icon asks the downloader again and, only if downLoad
						 // returns true, resets the player and plays the local copy of the file.
						 ivVoice.setOnClickListener(new OnClickListener() {

						       @Override
						       public void onClick(View v) {
							   if (ele.getPath() != null) {
							       if (downloader.downLoad(ele.getPath())) {
								   player.reset();
								   player.play(AudioPathHelper.getLocalPath(ele.getPath()));
							       }
							   }
						       }
						   });
						 // Auto-play needs four things at once: downLoad returns true now, this is
						 // the only message, its time is non-empty, and that time differs from
						 // lastVoiceTime.
						 if (ele.getPath() != null
							 && downloader.downLoad(ele.getPath())) {
						     if (messages.size() == 1) {
							 if (!TextUtils.isEmpty(msg.getTime())
								 && !msg.getTime()
								     .equals(lastVoiceTime)) {
							     if (msg == null) {
								 return;
							     }
							     // The time is recorded before playing, so the next loadMessages
							     // with the same message does not replay it.
							     lastVoiceTime = msg
								     .getTime();
							     PreferenceUtil sharedPreference = PreferenceUtil
								     .getInstance();
							     // Playback also needs the ring preference; when deskIsInstalled
							     // is true it further needs xjbIsBg to be false, otherwise it
							     // plays unconditionally.
							     boolean isOpen = sharedPreference
								     .getCallringring();
							     if (isOpen) {
								 if (CommonUtils.deskIsInstalled(getOwner())) {
								     if (!CommonUtils.xjbIsBg()) {
									 player.play(AudioPathHelper.getLocalPath(ele.getPath()));
								     }
								 } else {
								     player.play(AudioPathHelper.getLocalPath(ele.getPath()));
								 }
							     }
							 }
						     }
						 } else if (messages.size() == 1) {
						     // the download's handler plays it, so a later reload does not play it again
						     lastVoiceTime = msg.getTime();
						 }
					     } catch (Exception e) {
						 e.printStackTrace();
						 Log.e("sub", "e=" + e.toString());
					     }
					    // Voice items from an unknown sender or an agency service show only the
					    // close button.
					    if (friend == null || CommonUtils.isAgencyService(friend)) {
						llBtmbtn.setVisibility(View.GONE);
						tvClose.setVisibility(View.VISIBLE);
					    }
					    break;

					// Word alert: no avatar or voice; the title is the message tag, a line break,
					// and the localized word-alert label.
					case 7:// 词语提醒
					    civHeadPhoto.setVisibility(View.GONE);
					    tvDuration.setVisibility(View.GONE);
					    ivVoice.setVisibility(View.GONE);
					    tvMsgTxt.setText(msg.getMsg_content());
					    tvMsgTitle
						    .setText(msg.getMsg_tag()
							    + "\n"
							    + StringResolver.getString(R.string.word_alerts));
					    llBtmbtn.setVisibility(View.GONE);
					    tvClose.setVisibility(View.VISIBLE);
					    break;

					// Voice alert: like a voice message, but the title is built from the tag and
					// its audio goes through a downloader with what code 6.
					case 6:// 语音提醒
					    civHeadPhoto.setVisibility(View.GONE);
					    tvMsgTxt.setVisibility(View.GONE);
					    tvMsgTitle
						    .setText(msg.getMsg_tag()
							    + "\n"
							    + StringResolver.getString(R.string.voice_alerts));
					    final VoiceFileDownloader downloaderofAlert = new VoiceFileDownloader(
						    handler, 6);
					    final VoiceInfo ele2 = JsonUtils
						    .jsonToBean(msg.getMsg_content(),VoiceInfo.class);
					    // Alert content that does not parse to VoiceInfo skips this message
					    // entirely.
					    if (ele2 == null) {
						continue;
					    }
					    // The download is requested at once; its result decides whether this pass
					    // can auto-play.
					    boolean downloadOK = downloaderofAlert
						    .downLoad(ele2.getPath());
					    tvDuration.setText(ele2.getTime() + "\"");

					    ivVoice.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
						    if (downloaderofAlert
							    .downLoad(ele2.getPath())) {
							player.play(AudioPathHelper.getLocalPath(ele2.getPath()));
						    }
						}
					    });
					    if (downloadOK && messages.size() == 1) {
						// Plays when both the time and lastVoiceTime are empty, or when the time
						// is non-empty and new; for example, an alert with no time shown after
						// lastVoiceTime was "" plays and sets lastVoiceTime empty again, so a
						// later untimed alert also plays.
						if ((TextUtils.isEmpty(msg.getTime())
							&& TextUtils.isEmpty(lastVoiceTime)
							|| (!TextUtils
							    .isEmpty(msg
								.getTime())
							    && !msg.getTime()
								.equals(lastVoiceTime)))) {

						    lastVoiceTime = msg.getTime();
						    PreferenceUtil sharedPreference = PreferenceUtil
							    .getInstance();
						    boolean isOpen = sharedPreference
							    .getCallringring();
						    if (isOpen) {
							if (CommonUtils.deskIsInstalled(getOwner())) {
							    if (!CommonUtils.xjbIsBg()) {
								player.play(AudioPathHelper.getLocalPath(ele2.getPath()));
							    }
							} else {
							    player.play(AudioPathHelper.getLocalPath(ele2.getPath()));
							}
						    }
						}
					    } else if (messages.size() == 1) {
						// the download's handler plays it, so a later reload does not play it again
						lastVoiceTime = msg.getTime();
					    }
					    // Voice alerts never show the bottom buttons, whoever sent them.
					    llBtmbtn.setVisibility(View.GONE);
					    tvClose.setVisibility(View.VISIBLE);
					    break;
					case 8:
					    String content = msg.getMsg_content();
					    if (content != null
						    && (content.contains("http://") || content
							    .contains("https://"))) {

						webView.setVisibility(View.VISIBLE);
						tvDuration.setVisibility(View.GONE);
						ivVoice.setVisibility(View.GONE);
						tvMsgTxt.setVisibility(View.GONE);
						tvChakan.setVisibility(View.VISIBLE);
						tvClose3.setVisibility(View.VISIBLE);
						webView.loadUrl(content);
						// Registers the WebView in webViews and sets its height, settings, client
						// and touch handling.
						initWebView(webView);

						bindSender(tvMsgTitle, civHeadPhoto, msg);
						friend = HostInterfaceManager
							.getHostApplicationItf().get_friendById(msg.getSender_uid());
						if (friend == null) {
						    friend = CommonUtils.getAgencyService(msg.getSender_uid());
						}
						// The bottom buttons are hidden for unknown senders, agency services and
						// uid 0; this type is closed with tvClose3 rather than tvClose.
						if (friend == null || CommonUtils.isAgencyService(friend) || msg.getSender_uid() == 0) {
						    llBtmbtn.setVisibility(View.GONE);
						}

						tvChakan.setOnClickListener(new OnClickListener() {
						    @Override
						    public void onClick(View v) {
							// Puts the link into the host's global map under "h5url" and then
							// switches to ShopFragment.
							HostInterfaceManager
								.getHostApplicationItf().getGlobalMap()
								.put("h5url",
									msg.getMsg_content());
							FragmentSwitcher
								.getInstance()
								.chgFragment(
									ShopFragment.class.getName());
						    }
						});
					    }
					    break;
					default:
					    continue;
					}
				    }

				    // This handler and the two below it do the same steps: stop this item's audio
				    // for voice types, remove the view, destroy and untrack its WebView, drop the
				    // message, and show the LED view when none remain.
				    TextView mtvMsgItemClose = itemView
					    .findViewById(R.id.tv_msgitem_close);
				    mtvMsgItemClose
					    .setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
						    if (msg != null
							    && (msg.getMsg_type() == 2 || msg.getMsg_type() == 6)) {

							VoiceInfo ele = JsonUtils
								.jsonToBean(msg
									.getMsg_content(),VoiceInfo.class);

							// Stopping by this item's path stops only its own audio if it is the
							// one playing.
							player.stopByPath(ele.getPath());
						    }
						    msgContainer.removeView(itemView);
						    if (webView != null) {
							webView.getSettings()
								.setBuiltInZoomControls(
									true);
							webView.removeAllViews();
							webView.destroy();
							// Untracking means the lifecycle callbacks no longer touch a destroyed
							// WebView.
							webViews.remove(webView);
						    }
						    messages.remove(msg);
						    if (messages.size() <= 0) {
							msgScroll
								.setVisibility(View.GONE);
							itemView.setMinimumHeight((int) getItemHeight(messages
								.size()));
							ledView.setVisibility(View.VISIBLE);
							ledViewLand
								.setVisibility(View.GONE);
						    }
						}
					    });

				    // 一键关闭屏幕
				    tvClose.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					    if (msg != null
						    && (msg.getMsg_type() == 2 || msg.getMsg_type() == 6)) {

						VoiceInfo ele = JsonUtils
							.jsonToBean(msg
								.getMsg_content(),VoiceInfo.class);

						player.stopByPath(ele.getPath());
					    }
					    msgContainer.removeView(itemView);
					    if (webView != null) {
						webView.getSettings()
							.setBuiltInZoomControls(
								true);
						webView.removeAllViews();
						webView.destroy();
						webViews.remove(webView);
					    }
					    messages.remove(msg);
					    if (messages.size() <= 0) {
						msgScroll
							.setVisibility(View.GONE);
						itemView.setMinimumHeight((int) getItemHeight(messages
							.size()));
						ledView.setVisibility(View.VISIBLE);
						ledViewLand
							.setVisibility(View.GONE);
					    }
					}
				    });

				    // 浏览网页一键关闭
				    tvClose3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					    if (msg != null
						    && (msg.getMsg_type() == 2 || msg.getMsg_type() == 6)) {

						VoiceInfo ele = JsonUtils
							.jsonToBean(msg
								.getMsg_content(),VoiceInfo.class);

						player.stopByPath(ele.getPath());
					    }
					    msgContainer.removeView(itemView);
					    if (webView != null) {
						webView.getSettings()
							.setBuiltInZoomControls(
								true);
						webView.removeAllViews();
						webView.destroy();
						webViews.remove(webView);
					    }
					    messages.remove(msg);
					    if (messages.size() <= 0) {
						msgScroll
							.setVisibility(View.GONE);
						itemView.setMinimumHeight((int) getItemHeight(messages
							.size()));
						ledView.setVisibility(View.VISIBLE);
						ledViewLand
							.setVisibility(View.GONE);
					    }
					}
				    });

				    // 发送语音
				    TextView tvReply = itemView
					    .findViewById(R.id.tv_reply);
				    // The reply screen gets the sender uid as a string under "replyId".
				    tvReply.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					    Bundle bundle = new Bundle();
					    bundle.putSerializable("replyId",
						    msg.getSender_uid() + "");
					    FragmentSwitcher
						    .getInstance()
						    .chgFragment(
							    SendVoiceFragment.class
								    .getName(),
							    bundle);
					}
				    });
				    

				    LinearLayout.LayoutParams tempLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				    tempLayoutParams.setMargins(0, 0, 0, UnitConversionUtil.Dp2Px(getOwner(), 10f));
				    itemView.setMinimumHeight((int) getItemHeight(messages.size()));
				    
				    msgContainer.addView(itemView,
					    tempLayoutParams);
				}
			    }
			} else {
			    // An empty list hides the message area and shows only the full LED view.
			    msgScroll.setVisibility(View.GONE);
			    ledView.setVisibility(View.VISIBLE);
			    ledViewLand.setVisibility(View.GONE);
			}
		    }
		});

	}
    }

    /**
     * Public so other code can silence any voice this screen started.
     */
    public void stopVoice() {
	if (player != null) {
	    L.e("stop play voice");
	    player.stop();
	}
    }

    private void initWebView(WebView webView) {
	webViews.add(webView);
	// The page area is 60% of the current screen height, e.g. 1920 px gives 1152 px.
	webView.setLayoutParams(new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.MATCH_PARENT,
		(int) (getScreenHeight(getOwner()) * 0.6)));

	webView.setFocusable(true);

	WebSettings settings = webView.getSettings();
	settings.setUseWideViewPort(true);
	settings.setJavaScriptCanOpenWindowsAutomatically(true);
	// File access from and across file URLs is turned off, while JavaScript is enabled below.
	settings.setAllowFileAccess(false); //不允许访问本地文件
	settings.setAllowFileAccessFromFileURLs(false);
	settings.setAllowUniversalAccessFromFileURLs(false);
	settings.setDefaultTextEncodingName("UTF-8");
	settings.setLoadWithOverviewMode(true);

	settings.setUseWideViewPort(true);

	settings.setJavaScriptEnabled(true);
	settings.setLoadWithOverviewMode(true);

	// Every navigation is loaded in the same WebView and reported as handled, so links never open
	// outside this item.
	webView.setWebViewClient(new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    view.loadUrl(url);
		    return true;
		}
	    });
	// Each touch asks the parents, including the ScrollView, not to intercept, so the page scrolls
	// itself; returning false lets the WebView still handle the event.
	webView.setOnTouchListener(new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
		    WebView swipeRefreshLayout = (WebView) v;
		    swipeRefreshLayout
			    .requestDisallowInterceptTouchEvent(true);
		    return false;
		}
	    });
    }

    // 消息条目的最小高度：只有一条消息时更高
    private float getItemHeight(int size) {
	if (!landscape) {
	    return size == 1 ? screenHeight * 4.8f / 6 : screenHeight * 3.5f / 6;

	} else {
	    return size == 1 ? screenHeight * 5.8f / 6 : screenHeight * 4.5f / 6;
	}
    }

    @Override
    public void onClick(View v) {
	// The SOS button sends an SMS through sendSmsToECP and a message built from prefix, user name
	// and suffix; every other registered view, which is the background, leaves the screen.
	if (v == sendEcpButton) {
	    SendSmsUtils.sendSmsToECP();
	    CommonUtils.sendSmsAndMsgToAnim(StringResolver.getString(R.string.pre_sos_sms) + HostInterfaceManager.getHostApplicationItf().get_me().getUser_name() + StringResolver.getString(R.string.suffix_sos_sms));
	} else {

	    player.stopByPath("");
	    // When deskIsInstalled is true the exit goes through xjbBackToHome, otherwise the switcher
	    // is told "back".
	    if (CommonUtils.deskIsInstalled(getOwner())) {
		CommonUtils.xjbBackToHome();
	    } else {
		FragmentSwitcher.getInstance().chgFragment("back");
	    }
	}
    }

    /****
     * 获得屏幕高度
     * 
     */
    public static final int getScreenHeight(Activity activity) {
	DisplayMetrics outMetrics = new DisplayMetrics();
	activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
	int width = outMetrics.heightPixels;// 获取屏幕高度
	return width;
    }
    
	/**
	 * Runs on the application's main looper so playback starts on the UI thread, whichever thread
	 * the downloader reports from.
	 */
	Handler handler = new Handler(
		HostInterfaceManager.getHostApplicationItf().getApplication().getMainLooper(), new Handler.Callback() {
	    @Override
	    public boolean handleMessage(Message msg) {
		switch (msg.what) {
		    // Codes 2 and 6 match the voice and voice-alert downloaders; msg.obj holds the remote
		    // path, turned into a local path before playing.
		    case 2:
		    case 6:
			PreferenceUtil sharedPreference = PreferenceUtil.getInstance();
			boolean isOpen = sharedPreference.getCallringring();
			// Same gating as the inline auto-play: ring preference on, and xjbIsBg false when
			// deskIsInstalled is true.
			if (isOpen) {
			    if (CommonUtils.deskIsInstalled(getOwner())) {
				if (!CommonUtils.xjbIsBg()) {
				    player.play(AudioPathHelper.getLocalPath(msg.obj.toString()));
				}
			    } else {
				player.play(AudioPathHelper.getLocalPath(msg.obj.toString()));
			    }
			}
			break;
			default:
			    // Any other code is logged to the host as a failed voice download.
			    HostInterfaceManager.getHostApplicationItf().addlog("download voice file error！");
			    break;
		}

		return false;
	    }
	});

	/**
	 * Picasso transformation that crops the centered square of the image and draws it as a circle.
	 */
	public class CircleTransform implements Transformation {
	
		@Override
		public Bitmap transform(Bitmap bitmap) {
		    // The square side is the shorter edge, and the crop is centered, e.g. 200x300 gives
		    // side 200 at offset (0, 50).
		    int min = Math.min(bitmap.getWidth(), bitmap.getHeight());
		    Bitmap target = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - min) / 2, (bitmap.getHeight() - min) / 2, min,
			    min);
		    // The input is recycled only when the crop made a new bitmap, since Picasso requires
		    // the original to be recycled once a different one is returned.
		    if (target != bitmap) {
			bitmap.recycle();
		    }
		    Bitmap output = Bitmap.createBitmap(min, min, target.getConfig());
		    Canvas canvas = new Canvas(output);
		    Paint paint = new Paint();
		    // The circle is filled from the cropped bitmap through a clamped shader with
		    // anti-aliasing; radius is half the side.
		    BitmapShader shader = new BitmapShader(target, TileMode.CLAMP, TileMode.CLAMP);
		    paint.setShader(shader);
		    paint.setAntiAlias(true);
		    float radius = min / 2f;
		    canvas.drawCircle(radius, radius, radius, paint);
		    target.recycle();
		    return output;
		}
	
		@Override
		public String key() {
		    // Picasso uses this key in its cache key, so every circle-cropped copy shares the
		    // suffix "circle".
		    return "circle";
		}
	
	}

	@Override
	public void onResume() {
	    // Each tracked WebView resumes before the fragment itself does.
	    if(webViews!=null&&webViews.size()>0){
		for(WebView webView : webViews) {
		    webView.onResume();
		}
	    }
	    super.onResume();
	}
	@Override
	public void onPause() {
	    if(webViews!=null&&webViews.size()>0){
		// Pausing only runs on API level 11 and above.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
		    for(WebView webView : webViews) {
			if(webView!=null){
			    webView.onPause();
			}
		    }
		}
	    }
	    super.onPause();
	}
	@Override
	public void onDestroyView() {
	    // All WebViews still tracked are destroyed when the view is torn down.
	    if(webViews!=null&&webViews.size()>0){
		for(WebView webView : webViews) {
		    if(webView!=null&& webView.getSettings()!=null ){
			webView.getSettings().setBuiltInZoomControls(true);
		
			webView.removeAllViews();
			webView.destroy();
		    }
		}
	    }
	    super.onDestroyView();
	}

	@Override
	public String getRealName() {
	    return "SubLed";
	}
	
	/**
	 * Fills the title and avatar for a link message, using the same friend-then-agency lookup and
	 * alias, name, phone order as the inline code; an unknown sender leaves both views unchanged.
	 */
	private void bindSender(TextView tvMsgTitle,CircleImageView civHeadPhoto,MsgInfo msg ) {
	    FriendInfo friend = HostInterfaceManager.getHostApplicationItf().get_friendById(msg.getSender_uid());
	    if(friend==null) {
		friend= CommonUtils.getAgencyService(msg.getSender_uid());
	    }
	    
	    if(friend!=null) {
		AvatarLoader.loadAvatar(civHeadPhoto, friend);
		if (friend.getFriend_alias_name() != null) {
		    tvMsgTitle.setText(friend.getFriend_alias_name());
		} else {
		    if (friend.getUser_name() != null) {
			tvMsgTitle.setText(friend.getUser_name());
		    } else {
			tvMsgTitle.setText(friend.getUser_tel());
		    }
		}
	    }
	}
}
