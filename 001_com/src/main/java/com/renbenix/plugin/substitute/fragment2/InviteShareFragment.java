/*
 * Shows the invite options: searching by number, sharing the download link to a WeChat chat or to
 * the timeline, or opening an SMS draft that holds the link. One click listener dispatches by view
 * id to a screen switch or to a share method. initView calls initWxApi before any click can
 * arrive, so shareToWx always finds the API object created. shareBySms starts the SMS app with
 * request code 1002, and onActivityResult maps that result to a success or failure toast.
 */
package com.renbenix.plugin.substitute.fragment2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.yyzzt.R;

import java.io.ByteArrayOutputStream;

public class InviteShareFragment extends BaseFragment {

	/**
	 * Created once in initWxApi and then reused; shareToWx calls it without a null check, relying
	 * on initView having run.
	 */
	private IWXAPI wxApi;

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_close:
				FragmentSwitcher.getInstance().chgFragment(
						"back");
				break;
			// Inviting by phone opens InviteSearchFragment, which does the number search.
			case R.id.iv_master_inv1_byphone:
				FragmentSwitcher.getInstance().chgFragment(
						InviteSearchFragment.class.getName());
				break;
			case R.id.iv_master_inv1_bywx:
				// The two WeChat buttons differ only in the scene passed: a chat session here, the
				// timeline for the circle button.
				shareToWx(SendMessageToWX.Req.WXSceneSession);
				break;
			case R.id.iv_master_inv1_circle:
				shareToWx(SendMessageToWX.Req.WXSceneTimeline);
				break;
			case R.id.iv_master_inv1_sms:
				shareBySms(StringResolver.getString(R.string.str_url_download));
				break;
			default:
				break;
			}
		}
	};

	@Override
	public String getRealName() {
		return "Invite1";
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_master_invite_1,
				container, false);
		ImageView iv_close = (ImageView) rootView.findViewById(R.id.iv_close);
		ImageView iv_master_inv1_byphone = (ImageView) rootView
				.findViewById(R.id.iv_master_inv1_byphone);
		ImageView iv_master_inv1_bywx = (ImageView) rootView
				.findViewById(R.id.iv_master_inv1_bywx);
		ImageView iv_master_inv1_circle = (ImageView) rootView
				.findViewById(R.id.iv_master_inv1_circle);
		ImageView iv_master_inv1_sms = (ImageView) rootView
				.findViewById(R.id.iv_master_inv1_sms);

		LinearLayout ll_wx_friend = (LinearLayout) rootView
				.findViewById(R.id.ll_wx_friend);
		LinearLayout ll_wx_moments = (LinearLayout) rootView
				.findViewById(R.id.ll_wx_moments);

        LinearLayout ll_share = (LinearLayout)rootView.findViewById(R.id.ll_share);
        // When the "noshare" function is on, the share row is hidden; shareBySms checks the same
        // flag and empties its message.
        if(CommonUtils.judgeFunction("noshare")){
            ll_share.setVisibility(View.GONE);
        }

		initWxApi();

		iv_close.setOnClickListener(clickListener);
		iv_master_inv1_byphone.setOnClickListener(clickListener);
		iv_master_inv1_bywx.setOnClickListener(clickListener);
		iv_master_inv1_circle.setOnClickListener(clickListener);
		iv_master_inv1_sms.setOnClickListener(clickListener);

		return rootView;
	}

	private void initWxApi() {
		if (wxApi == null) {
			String appId = StringResolver.getString(R.string.wx_app_id);
			// Uses the owner activity and the app id from resources with signature checking on,
			// then registers the same app id.
			wxApi = WXAPIFactory.createWXAPI(FragmentSwitcher.getInstance()
					.getOwner(), appId, true);
			wxApi.registerApp(appId);
		}
	}

	private void shareToWx(int scene) {
		// If WeChat is not installed, only a toast is shown and no message is built.
		if (wxApi.isWXAppInstalled() == false) {
			HostInterfaceManager.getHostApplicationItf().toast(
					StringResolver.getString(R.string.wx_is_not_install));
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			String url = StringResolver.getString(R.string.str_url_download);
			webpage.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			String company_name = StringResolver
					.getString(R.string.COMPANY_NAME);
			// The title is the company name followed by the title text; the description puts the
			// company name twice between three text parts.
			msg.title = company_name
					+ StringResolver
							.getString(R.string.share_web_title);
			msg.description = StringResolver.getString(R.string.share_web_context_first) + company_name + StringResolver.getString(R.string.share_web_context_second) + company_name + StringResolver.getString(R.string.share_web_context_third);
			// The thumbnail comes from the host application's icon, scaled to 120x120 with
			// filtering. The full-size bitmap is recycled once scaled, because only the copy is
			// used after that.
			Bitmap thumb = BitmapFactory.decodeResource(HostInterfaceManager
					.getHostApplicationItf().getApplication().getResources(),
					HostInterfaceManager.getHostApplicationItf()
							.getApplication().getApplicationInfo().icon);
			Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 120, 120, true);
			thumb.recycle();
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			// Encoded as PNG, so the quality value 100 has no effect and the bytes go into
			// thumbData.
			thumbBmp.compress(Bitmap.CompressFormat.PNG, 100, output);
			msg.thumbData = output.toByteArray();
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds serves as the transaction id of the request.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			/**
			 * SendMessageToWX.Req.WXSceneSession ：分享到好友<br>
			 * SendMessageToWX.Req.WXSceneTimeline ：分享到朋友圈
			 */
			req.scene = scene;
			wxApi.sendReq(req);
		}
	}

	public void shareBySms(String url) {
		String company_name = StringResolver.getString(R.string.COMPANY_NAME);
		// The message is two prompt parts around the company name, then the url, then two closing
		// parts with the company name between them.
		String msg = StringResolver.getString(R.string.share_msg_home)
				+ company_name
				+ StringResolver.getString(R.string.share_msg_click) + url
				+ StringResolver.getString(R.string.share_msg_end)
				+ company_name + StringResolver.getString(R.string.share_msg_end_);
        if(CommonUtils.judgeFunction("noshare")){
			msg = "";
		}
		try {
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
			// ACTION_SENDTO with an "smsto:" address and no recipient opens an SMS app on a new
			// draft, with the text in the "sms_body" extra.
			sendIntent.setData(Uri.parse("smsto:"));
			sendIntent.putExtra("sms_body", msg);
			// Request code 1002 ties the result to onActivityResult; a failure to start is printed
			// and logged, and no toast is shown.
			getOwner().startActivityForResult(sendIntent, 1002);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("sub", "share sms error="+e.toString());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The base class is called first; only request 1002 is handled here.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1002) {
			// RESULT_OK gives a success toast and the three SmsManager error codes give a failure
			// toast; any other result code, such as a cancel, shows nothing.
			switch (resultCode) {
			case Activity.RESULT_OK:
				HostInterfaceManager.getHostApplicationItf().toast(
						StringResolver.getString(R.string.share_msg_success));
				break;
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
			case SmsManager.RESULT_ERROR_RADIO_OFF:
			case SmsManager.RESULT_ERROR_NULL_PDU:
				HostInterfaceManager.getHostApplicationItf().toast(
						StringResolver.getString(R.string.share_msg_fail));
				break;
			default:
				break;
			}
		}

	}

}
