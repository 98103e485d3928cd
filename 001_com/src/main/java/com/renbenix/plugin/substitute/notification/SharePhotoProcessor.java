/*
 * Handles a shared-photo notification in two network steps. First it checks connectivity, then it
 * downloads the picture and saves it. While this runs, a loading dialog names the sender. If
 * `/app/testconnect` succeeds, the callback asks the host to fetch the bitmap from the file URL
 * and delivers the result to a Handler. The Handler saves the picture, refreshes the album if it
 * is showing, and then notifies the user. Each path ends by dismissing the loading dialog:
 * connection failure, download failure, and success.
 */
package com.renbenix.plugin.substitute.notification;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.c2c.ShareFileNotification;
import com.renbenix.plugincommon.FileDeliver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.yyzzt.R;
import com.renbenix.plugin.substitute.dialog.LoadingDialog;
import com.renbenix.plugin.substitute.util.PictureSaver;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.fragment3.AlbumFragment;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;

public class SharePhotoProcessor implements NotificationProcessItf {

	ProgressDialog progressDialog = null;

	@Override
	public void process(String content) {
		ShareFileNotification shareFileNotification = JsonUtils.jsonToBean(content,
				ShareFileNotification.class);

		// The sender is looked up as a friend by the notification uid cast to int. The result is
		// used without a null check.
		FriendInfo friendInfo = HostInterfaceManager.getHostApplicationItf().get_friendById(
				(int) shareFileNotification.getUid());
		// The display name is the alias if it is set and non-empty. Otherwise, for user type 1, it
		// is the phone number alone. For any other type it is phone + "of" text + user name.
		String displayName = "";
		if (friendInfo.getFriend_alias_name() != null && !friendInfo.getFriend_alias_name().isEmpty()) {
			displayName = friendInfo.getFriend_alias_name();
		} else {
			if (shareFileNotification.getUser_type() == 1) {
				displayName = friendInfo.getUser_tel();
			} else {
				displayName = friendInfo.getUser_tel() + StringResolver.getString(R.string.of_) + friendInfo.getUser_name();
			}
		}
		LoadingDialog.show(StringResolver.getString(R.string.receive) + displayName + StringResolver.getString(R.string.receiving_sending_photo));

		// The Handler is created without an explicit Looper, so it is bound to the thread that
		// calls `process`. `handleMessage` runs on that same thread.
		Handler handler = new Handler() {// 线程间数据交互
			@Override
			public void handleMessage(Message msg) {
				// A null `msg.obj` means no bitmap was delivered, and the user is told the
				// download failed.
				if (msg.obj != null) {
					FileDeliver deliver = (FileDeliver) msg.obj;
					// The bitmap is saved under its source URL before the album refreshes, so the
					// refreshed album can list the new picture.
					PictureSaver.save((Bitmap) deliver.getFile(), deliver.getUrl(), true);
					if (FragmentSwitcher.getInstance().currentTag != null
							&& FragmentSwitcher.getInstance().currentTag.equals(AlbumFragment.class.getName())) {
						AlbumFragment fragment = (AlbumFragment) FragmentSwitcher.getInstance().getFragmentByTag(
								AlbumFragment.class.getName());
						fragment.refresh();
					}
					// The tip sound plays only when the call-ringing preference is on. The toast
					// after the one-second pause is shown in every case.
					if (PreferenceUtil.getInstance().getCallringring()) {
						HostInterfaceManager.getHostApplicationItf().playTipSound();
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.receive_a_new_photo));

				} else {
					HostInterfaceManager.getHostApplicationItf()
							.toast(StringResolver.getString(R.string.download_photo_fail));
				}
				// Runs on both the success and failure branches, so the dialog shown before the
				// download always closes here.
				LoadingDialog.dismiss();
				super.handleMessage(msg);

			}
		};

		ResultCallback myCallBack = new ResultCallback() {

			@Override
			public void processMessage(String content) {
				// These decode options are handed to the host with the download request: 32-bit
				// ARGB colour plus the purgeable and input-shareable flags.
				BitmapFactory.Options inSampleOptions = new BitmapFactory.Options();

				inSampleOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
				inSampleOptions.inPurgeable = true;
				inSampleOptions.inInputShareable = true;

				// The file URL is read back from the callback's save object, which was stored
				// before the connectivity request was issued.
				HostInterfaceManager.getHostNetItf().c2s_getBitmap((String) this.getSaveobj(), handler,
						inSampleOptions);

			}

			@Override
			public void onError(int code) {
				LoadingDialog.dismiss();
				HostInterfaceManager.getHostApplicationItf().toast(
						StringResolver.getString(R.string.download_photo_network_exception));
				HostInterfaceManager.getHostApplicationItf().addlog(
						StringResolver.getString(R.string.download_photo_network_exception_));
			}

		};
		// Stores the URL on the callback before the request is sent, so `processMessage` has it
		// whenever the response arrives.
		myCallBack.setSaveobj(shareFileNotification.getFile_url());
		HostInterfaceManager.getHostNetItf().c2s_cmd("/app/testconnect", null, null, myCallBack);

	}

}
