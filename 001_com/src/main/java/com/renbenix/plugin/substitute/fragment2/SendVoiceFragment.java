/*
 * Records a voice clip with a RecordButton, then decides from the optional "replyId" and
 * "newtimer" arguments where the clip goes. With replyId "-2" the path is left in the host's
 * global map for ExecuteOrderFragment. Any other replyId except "-1" hands the clip to
 * NewTimerVoiceFragment2. With no replyId and a timer present, it goes to NewTimerVoiceFragment;
 * otherwise it is sent straight to "curfriend" through QMCoreApi. One MessageBean and one listener
 * serve both the first send and any retry, and the listener reads the audioPath and voiceTime set
 * by onRecordFinished.
 */
package com.renbenix.plugin.substitute.fragment2;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renbenix.common.bean.MsgInfo;
import com.renbenix.common.bean.VoiceInfo;
import com.renbenix.common.c2c.RemoteTimer;
import com.renbenix.plugin.substitute.dialog.ActionSheetDialog;
import com.renbenix.plugin.substitute.dialog.ActionSheetListener;
import com.renbenix.plugin.substitute.dialog.LoadingDialog;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.view.RecordButton;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.VideoHistory;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.obtenix.qmsdk.QMCoreApi;
import com.obtenix.qmsdk.entity.MessageBean;
import com.obtenix.qmsdk.listener.Conversation;
import com.yyzzt.R;

import java.io.File;

/**
 * 语音发送
 */

public class SendVoiceFragment extends BaseFragment implements RecordButton.OnRecordFinishedListener {


    RecordButton recordButton;
    /**
     * Set only from the "newtimer" argument; when present, a finished recording is routed to
     * NewTimerVoiceFragment instead of being sent.
     */
    RemoteTimer remoteTimer;
    private String audioPath;
    int voiceTime = 0;
    private ActionSheetDialog alertDialog;
    /**
     * "-1" means no reply target and keeps the direct-send or timer path; "-2" and any other value
     * select the reply paths in onRecordFinished.
     */
    private String replyId = "-1";
    /**
     * Reused across retries: each send overwrites uid, type, token, file and duration on this same
     * object.
     */
    MessageBean message = new MessageBean();
    private String token;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mView = inflater.inflate(R.layout.fragment_send_voice, container, false);
        ImageView iv_close = (ImageView) mView.findViewById(R.id.iv_master_sendvoice_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment("back");
            }
        });

        recordButton = (RecordButton) mView.findViewById(R.id.iv_sendvoice_record_btn);
        // The save path is computed once here, so its timestamped file name is fixed when the view
        // is built.
        recordButton.setSavePath(createSavePath());
        recordButton.setOnFinishedRecordListener(this);
        if ((getArguments() != null) && (getArguments().getSerializable("newtimer")) != null) {
            remoteTimer = (RemoteTimer) getArguments().getSerializable("newtimer");
        }

        if ((getArguments() != null) && (getArguments().getSerializable("replyId")) != null) {
            replyId = (String) getArguments().getSerializable("replyId");
        }
        // The token is read once and removed from the global map; it stays null if the entry is
        // absent or empty.
        Object u = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("curToken"); //为了判断是否获取到有效的token
        if (u != null && !((String) u).equals("")) {
            token = (String) u;
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("curToken");
        }
        return mView;
    }

    /**
     * Uses external storage when it is mounted, else the app's files directory. It creates
     * download_cache there with a single mkdir and appends the current millisecond time, e.g.
     * download_cache/<current millis>.aac.
     */
    public String createSavePath() {
        String path = "";
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory() + "/download_cache";
        } else {
            path = getOwner().getFilesDir().getAbsolutePath() + "/download_cache";
        }

        File file = new File(path);
        if (!file.exists())
            file.mkdir();

        path += "/" + System.currentTimeMillis() + ".aac";
        return path;
    }

    @Override
    public void onRecordFinished(String audioPath, int time) {
        // Stored on the fragment so the send listener and the retry dialog can use them later.
        this.audioPath = audioPath;
        this.voiceTime = time;
        if (!replyId.equals("-1")) {
            if (replyId.equals("-2")) {//回复工单
                // The path is put in the map before going back, so it is already there when
                // ExecuteOrderFragment's play button is refreshed below.
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("audioPath", this.audioPath);
                FragmentSwitcher.getInstance().chgFragment("back");
                // After going back, that fragment is looked up and refreshed only if the
                // now-current tag is ExecuteOrderFragment's class name.
                if (FragmentSwitcher.getInstance().currentTag != null) {
                    if (FragmentSwitcher.getInstance().currentTag.equals(ExecuteOrderFragment.class.getName())) {
                        ExecuteOrderFragment f = (ExecuteOrderFragment) FragmentSwitcher.getInstance()
                                .getFragmentByTag(ExecuteOrderFragment.class.getName());
                        f.updatePlayButton();
                    }

                }
            } else {
                // Goes back first, then opens NewTimerVoiceFragment2 with the clip path, its
                // length and the reply id.
                FragmentSwitcher.getInstance().chgFragment("back");
                Bundle bundle = new Bundle();
                bundle.putString("audiopath", audioPath);
                bundle.putInt("time", voiceTime);
                bundle.putSerializable("replyId", replyId);
                FragmentSwitcher.getInstance().chgFragment(NewTimerVoiceFragment2.class.getName(), bundle);
            }
        } else {
            if (remoteTimer == null) {
                // "curfriend" must be a Long in the global map; the cast unboxes it as the
                // recipient id.
                long no = (long) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend");
                message.setUid(no);
                message.setMsg_type(2);
                message.setToken(token);
                message.setVoice_file(new File(audioPath));
                message.setVoice_time(time);
                // The result arrives at sendListener, which dismisses the loading dialog on both
                // completion paths.
                QMCoreApi.sendMessage(message, sendListener);
            } else {
                FragmentSwitcher.getInstance().chgFragment("back");
                Bundle bundle = new Bundle();
                bundle.putString("audiopath", audioPath);
                bundle.putInt("time", voiceTime);
                bundle.putSerializable("newtimer", remoteTimer);
                // Same hand-off as the reply case, but it carries the timer under "newtimer"
                // instead of a reply id.
                FragmentSwitcher.getInstance().chgFragment(NewTimerVoiceFragment.class.getName(), bundle);
            }

        }
    }

    Conversation.sendMsgListener sendListener = new Conversation.sendMsgListener() {
        @Override
        public void uploadStart() {
            // The loading text joins the send and voice strings and adds "...".
            LoadingDialog.show(StringResolver.getString(R.string.send) + StringResolver.getString(R.string.voice) + "...");
        }

        @Override
        public void uploadComplete(MsgInfo info) {
            LoadingDialog.dismiss();
            // When isFinished() reports true, everything except dismissing the dialog is skipped.
            if (!isFinished()) {
                HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.send_success));
                FragmentSwitcher.getInstance().chgFragment("back");

                VideoHistory history = new VideoHistory();
                history.setContactid(info.getReceiver_uid() + "");
                history.setTime(info.getTime());
                history.setDuration(0);
                history.setVideomessagefile("");

                VoiceInfo voiceInfo = new VoiceInfo();
                voiceInfo.setPath(audioPath);
                voiceInfo.setTime(voiceTime);
                // The history content is the JSON form of a VoiceInfo holding the local clip path
                // and duration, and the record is stored as type 7.
                history.setMsg_content(JsonUtils.objectToJson(voiceInfo));


                history.setMsg_type(7);
                history.setIsvideomessage(0);
                history.setReadflag(0);
                HostInterfaceManager.getHostApplicationItf().addHistory(FragmentSwitcher.getInstance().getOwner(), PreferenceUtil.getInstance().getIdentity() + ".db", history);
            }
        }

        @Override
        public void uploadFailure(int errorCode) {
            LoadingDialog.dismiss();
            // Only error code 33 writes a host log entry and offers a retry dialog; every other
            // code just shows a toast.
            if (errorCode == 33) {
                HostInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.upload_fail));
                alertDialog = new ActionSheetDialog(
                        StringResolver.getString(R.string.upload_fail), null, null, new String[]{StringResolver.getString(R.string.cancel_)}, new String[]{StringResolver.getString(R.string.try_again)}, getOwner(),
                        ActionSheetDialog.DialogStyle.Alert, new ActionSheetListener() {
                    @Override
                    public void onItemClick(Object sender, int index) {
                        // Index 1 rebuilds the shared message from the current fields and resends
                        // it through the same listener, so another 33 failure opens a fresh
                        // dialog.
                        switch (index) {
                            case 1://重试
                                LoadingDialog.show("");
                                long no = (long) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend");
                                message.setUid(no);
                                message.setMsg_type(2);
                                message.setToken(token);
                                message.setVoice_file(new File(audioPath));
                                message.setVoice_time(voiceTime);
                                QMCoreApi.sendMessage(message, sendListener);
                                alertDialog.dismiss();
                                break;
                            case 2:
                                break;
                        }
                        // Runs for every index, so any choice closes the dialog.
                        alertDialog.dismiss();
                    }
                })
                        .setCancelable(true)
                        .setOnDismissListener(null);
                alertDialog.show();
            } else {
                HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.network_exception_send_fail));
            }
        }
    };

    @Override
    public String getRealName() {
        return "Sendvoice";
    }
}
