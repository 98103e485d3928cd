/*
 * Lets the user replay a recorded voice clip, record it again, or send it as a voice message to
 * the contact in replyId. initView reads the clip path, its length and the recipient id from the
 * fragment arguments and wires the buttons. Sending fills the shared message field and hands it to
 * QMCoreApi with sendListener. That listener drives the loading dialog, goes back on success and
 * stores a history record of the sent voice. Both failure paths put their retry prompt in the same
 * dialog field.
 */
package com.renbenix.plugin.substitute.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.MsgInfo;
import com.renbenix.common.bean.VoiceInfo;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.FileURLBean;
import com.renbenix.plugin.substitute.dialog.ActionSheetDialog;
import com.renbenix.plugin.substitute.dialog.ActionSheetListener;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.dialog.LoadingDialog;
import com.renbenix.plugin.substitute.helper.VoicePlayer;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.plugincommon.VideoHistory;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.obtenix.qmsdk.QMCoreApi;
import com.obtenix.qmsdk.entity.MessageBean;
import com.obtenix.qmsdk.listener.Conversation;
import com.yyzzt.R;

import java.io.File;

/**
 * 语音试听与发送界面
 */
public class NewTimerVoiceFragment2 extends BaseFragment {

	/**
	 * Local file of the recorded clip; it is played, sent, and stored as the path in the history
	 * record.
	 */
	String audioPath;
	/**
	 * Clip length from argument "time"; it is shown with a trailing quote mark, so 12 reads as
	 * 12", and sent as the voice time.
	 */
	int duration;

	/**
	 * Recipient id as a decimal string; every send parses it with Long.valueOf, so a non-numeric
	 * value throws NumberFormatException.
	 */
	String replyId;

	VoicePlayer player = new VoicePlayer();

	/**
	 * One message object is shared by the first send and every retry; each send overwrites its
	 * uid, type, token, file and time before calling QMCoreApi.
	 */
	MessageBean message = new MessageBean();
	Conversation.sendMsgListener sendListener = new Conversation.sendMsgListener() {
		@Override
		public void uploadStart() {
			LoadingDialog.show(StringResolver.getString(R.string.send) + StringResolver.getString(R.string.voice) + "...");
		}

		@Override
		public void uploadComplete(MsgInfo msg) {
			LoadingDialog.dismiss();
			// The loading dialog is closed either way, but the toast, the back navigation and the
			// history write happen only while the fragment is not finished.
			if (!isFinished()) {
				HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.send_success));
				FragmentSwitcher.getInstance().chgFragment("back");
				// Records the sent voice locally: the content is the JSON of a VoiceInfo holding
				// the clip path and length, stored as type 7 and unread, in the database named
				// after the current identity plus .db.
				VideoHistory history = new VideoHistory();
				history.setContactid(msg.getReceiver_uid() + "");
				history.setTime(msg.getTime());
				history.setDuration(0);
				history.setVideomessagefile("");
				VoiceInfo info = new VoiceInfo();
				info.setPath(audioPath);
				info.setTime(duration);
				history.setMsg_content(JsonUtils.objectToJson(info));
				history.setMsg_type(7);
				history.setIsvideomessage(0);
				history.setReadflag(0);
				HostInterfaceManager.getHostApplicationItf().addHistory(FragmentSwitcher.getInstance().getOwner(), PreferenceUtil.getInstance().getIdentity() + ".db", history);
			}
		}

		@Override
		public void uploadFailure(int errcode) {
			LoadingDialog.dismiss();//关闭对话框
			// Only error code 33 gets the retry prompt; any other code just shows the network
			// error toast.
			if (errcode == 33) {
				HostInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.upload_fail));
				dialog = new ActionSheetDialog(StringResolver.getString(R.string.upload_fail), null, null, new String[]{StringResolver.getString(R.string.cancel_)},
						new String[]{StringResolver.getString(R.string.try_again)}, getOwner(),
						ActionSheetDialog.DialogStyle.Alert, new ActionSheetListener() {
					@Override
					public void onItemClick(Object sender, int index) {
						switch (index) {
							// Index 1 is the try-again button; it repeats the same send with the
							// same listener, so a further failure with code 33 prompts again.
							case 1:
								LoadingDialog.show("");
								FriendInfo friend = HostInterfaceManager.getHostApplicationItf().get_friendById(Long.valueOf(replyId));
								// 非好友时按代理服务查找
								if (friend == null)
								{
									friend = CommonUtils.getAgencyService(Long.valueOf(replyId));
								}
								message.setUid(Long.valueOf(replyId));
								message.setMsg_type(2);
								message.setToken(friend.getTopic_tome());
								message.setVoice_file(new File(audioPath));
								message.setVoice_time(duration);
								QMCoreApi.sendMessage(message, sendListener);
								dialog.dismiss();//关闭对话框
								break;
						}
						dialog.dismiss();//关闭对话框
					}
				}).setCancelable(true).setOnDismissListener(null);
				dialog.show();//显示对话框
			}
			else{
				HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.network_exception_send_fail));
			}
		}
	};

	@Override
	protected View initView(LayoutInflater LayoutInflater, ViewGroup ViewGroup, Bundle savedInstanceState) {
		final View view = LayoutInflater.inflate(R.layout.fragment_master_newtimer_voice, ViewGroup, false);
		ImageView back_iv = (ImageView) view.findViewById(R.id.iv_back);
		back_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentSwitcher.getInstance().chgFragment("back");
			}
		});
		audioPath = getArguments().getString("audiopath");
		duration = getArguments().getInt("time");
		ImageView voice = (ImageView) view.findViewById(R.id.iv_master_newtimer_voice_record);
		voice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				player.play(audioPath);
			}
		});
		TextView voice_redo = (TextView) view.findViewById(R.id.tv_master_newtimer_voice_redo);
		voice_redo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves this screen first so the recording screen opens in its place, and passes
				// replyId on so the new clip goes to the same recipient.
				FragmentSwitcher.getInstance().chgFragment("back");
				Bundle extra = new Bundle();
				extra.putSerializable("replyId", replyId);
				FragmentSwitcher.getInstance().chgFragment(SendVoiceFragment.class.getName(), extra);
			}
		});
		TextView voice_finish = (TextView) view.findViewById(R.id.tv_master_newtimer_voice_finish);
		voice_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FriendInfo friend = HostInterfaceManager.getHostApplicationItf().get_friendById(Long.valueOf(replyId));
				// 非好友时按代理服务查找
				if (friend == null)
				{
					friend = CommonUtils.getAgencyService(Long.valueOf(replyId));
				}
				message.setUid(Long.valueOf(replyId));
				message.setMsg_type(2);
				// If neither lookup finds the contact, the token call throws; the exception is
				// printed and the send still goes ahead with whatever token the reused message
				// already holds.
				try {
					message.setToken(friend.getTopic_tome());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				message.setVoice_file(new File(audioPath));
				message.setVoice_time(duration);
				QMCoreApi.sendMessage(message, sendListener);
			}
		});
		// Read after the listeners are set up, which works because they only use replyId when
		// clicked.
		replyId = (String) getArguments().getSerializable("replyId");
		TextView time = (TextView) view.findViewById(R.id.tv_master_newtimer_voice_duration);
		time.setText(duration + "\"");
		return view;
	}

	private com.renbenix.plugin.substitute.dialog.ActionSheetDialog dialog;
	/**
	 * Callback for a plain file upload: success closes the loading dialog, logs and goes back; an
	 * error offers a retry that uploads the same file again with this same callback.
	 */
	private ResultCallback uploadCallback = new ResultCallback() {
		@Override
		public void processMessage(String ack) {
			LoadingDialog.dismiss();//关闭对话框
			FileURLBean fuBean = JsonUtils.jsonToBean(ack, FileURLBean.class);
			HostInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.upload_success));
			FragmentSwitcher.getInstance().chgFragment("back");
		}

		@Override
		public void onError(int errcode) {
			LoadingDialog.dismiss();//关闭对话框
			HostInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.upload_fail));
			dialog = new ActionSheetDialog(null, null, null, new String[]{StringResolver.getString(R.string.cancel_)},
					new String[]{StringResolver.getString(R.string.try_again)}, getOwner(),
					ActionSheetDialog.DialogStyle.Alert, new ActionSheetListener() {
				@Override
				public void onItemClick(Object sender, int index) {
					switch (index) {
						// Index -1 only closes the prompt; index 1 shows the uploading message and
						// restarts the upload.
						case -1:
							dialog.dismiss();//关闭对话框
							break;
						case 1:
							LoadingDialog.show(StringResolver.getString(R.string.uploading_voice));
							HostInterfaceManager.getHostNetItf().c2s_uploadFile(new File(audioPath), uploadCallback);
							dialog.dismiss();//关闭对话框
							break;
					}
				}
			}).setCancelable(true).setOnDismissListener(null);
			dialog.show();//显示对话框
		}
	};

	@Override
	public String getRealName() {
		return "NewTimerVoice";
	}
}
