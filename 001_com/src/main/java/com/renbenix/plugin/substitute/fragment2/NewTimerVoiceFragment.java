/*
 * Previews a recorded voice clip for a timer and lets the user replay it, re-record it, or finish
 * by uploading it. The clip path comes from the "audiopath" argument, its length from "time" and
 * the timer from "newtimer". On a successful upload, the returned URL and the duration are packed
 * into a VoiceInfo, serialized to JSON and stored as the timer's mms before going back. On
 * failure, an alert offers cancel or retry, and retry reuses the same callback, so the flow can
 * repeat until an upload succeeds or the user cancels.
 */
package com.renbenix.plugin.substitute.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.common.bean.VoiceInfo;
import com.renbenix.common.c2c.RemoteTimer;
import com.renbenix.plugin.substitute.dialog.ActionSheetDialog;
import com.renbenix.plugin.substitute.dialog.ActionSheetListener;
import com.renbenix.plugin.substitute.common.FileURLBean;
import com.renbenix.plugin.substitute.dialog.LoadingDialog;
import com.renbenix.plugin.substitute.helper.VoicePlayer;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.yyzzt.R;

import java.io.File;

public class NewTimerVoiceFragment extends BaseFragment {

	RemoteTimer timer;
    /**
     * Used here only to play back the already recorded file at audioPath.
     */
    VoicePlayer recorder = new VoicePlayer();
    String audioPath;
    int duration;
    private ActionSheetDialog dialog;
    /**
     * Shared by the finish button and the retry item, so every upload attempt ends in the same
     * success or failure handling.
     */
    private ResultCallback uploadCallback = new ResultCallback() {
        @Override
        public void processMessage(String msg) {
            LoadingDialog.dismiss();
            // The server reply is JSON parsed into FileURLBean. Its url becomes the VoiceInfo path
            // and duration comes from the arguments; for example, a reply url with time 5 produces
            // JSON holding that path and 5, which becomes the timer's mms.
            FileURLBean fileURLBean = JsonUtils.jsonToBean(msg, FileURLBean.class);
            HostInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.upload_success));
            VoiceInfo info = new VoiceInfo();
            info.setPath(fileURLBean.getUrl());
            info.setTime(duration);
            timer.setMms(JsonUtils.objectToJson(info));
            FragmentSwitcher.getInstance().chgFragment("back");
        }
        @Override
        public void onError(int ret) {
            LoadingDialog.dismiss();
            HostInterfaceManager.getHostApplicationItf().addlog( StringResolver.getString(R.string.upload_fail));

            // Each failure builds a new alert with a cancel button and a try-again button and
            // stores it in the dialog field, which the listener below uses to close it.
            dialog = new ActionSheetDialog(null, null, null, new String[]{StringResolver.getString(R.string.cancel_)}, new String[]{StringResolver.getString(R.string.try_again)}, getOwner(),
                    ActionSheetDialog.DialogStyle.Alert, new ActionSheetListener() {
                        @Override
                        public void onItemClick(Object sender, int which) {
                            switch (which) {
                                // A which of -1 only closes the alert, while 1 shows the loading
                                // dialog and resubmits the same file. Any other value is ignored.
                                case -1:
                                    dialog.dismiss();
                                    break;
                                case 1:
                                    LoadingDialog.show(StringResolver.getString(R.string.uploading_voice));
                                    // The retry passes uploadCallback again, so a second failure
                                    // opens a fresh alert through this same onError.
                                    HostInterfaceManager.getHostNetItf().c2s_uploadFile(new File(audioPath), uploadCallback);
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    }).setCancelable(true).setOnDismissListener(null);
            dialog.show();
        }
    };

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_master_newtimer_voice, container, false);
		((ImageView)view.findViewById(R.id.iv_back)).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				FragmentSwitcher.getInstance().chgFragment("back");
			}
			
		});

        // Both values must be present before any click, because playback, upload and the duration
        // label all read them.
        audioPath = this.getArguments().getString("audiopath");
        duration = this.getArguments().getInt("time");
		
		ImageView record = (ImageView)view.findViewById(R.id.iv_master_newtimer_voice_record);
		record.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
                recorder.play(audioPath);
			}
			
		});
		
		TextView redraw = (TextView)view.findViewById(R.id.tv_master_newtimer_voice_redo);
		redraw.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// This preview is popped first, then SendVoiceFragment is opened with the same
				// timer under "newtimer" so that re-recording continues with this timer object.
				FragmentSwitcher.getInstance().chgFragment("back");
				Bundle bundle = new Bundle();
				bundle.putSerializable("newtimer", timer);
				FragmentSwitcher.getInstance().chgFragment(SendVoiceFragment.class.getName(), bundle);
			}
			
		});
		
		TextView finish = (TextView)view.findViewById(R.id.tv_master_newtimer_voice_finish);
		finish.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
                // Uploads the clip at audioPath, and the outcome is handled by uploadCallback.
                HostInterfaceManager.getHostNetItf().c2s_uploadFile(new File(audioPath), uploadCallback);
			}
			
		});
		
		// Assigned after the listeners are wired but before initView returns, so the timer is set
		// by the time any click or upload result can use it.
		timer = (RemoteTimer)this.getArguments().getSerializable("newtimer");
		TextView durationText = (TextView)view.findViewById(R.id.tv_master_newtimer_voice_duration);
        // The duration is shown with a trailing double quote as the seconds mark; for example, 5
        // displays as 5".
        durationText.setText(duration + "\"");
		return view;
	}

	@Override
	public String getRealName() {
		return "NewTimerVoice";
	}

}
