/*
 * Shows the timers set on a contact's remote device and lets the user add them, edit them or
 * switch them on and off. initView wires the buttons, then shows a loading dialog and sends a type
 * 1019 notification to the contact. The list stays empty until updateSetting installs a
 * RemoteSettingNotification on the UI thread. The adapter renders each RemoteTimer of that shared
 * setting. Toggling a row's switch edits that timer in place and sends the whole setting back as
 * type 1021. Voice reminders play through the VoicePlayer, going through the downloader and
 * handler when the file must be fetched first.
 */
package com.renbenix.plugin.substitute.fragment2;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbenix.common.Notification;
import com.renbenix.common.bean.VoiceInfo;
import com.renbenix.common.c2c.RemoteSettingNotification;
import com.renbenix.common.c2c.RemoteTimer;
import com.renbenix.plugin.substitute.common.C2CMethod;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.fragment.FriendInfoFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.helper.AudioPathHelper;
import com.renbenix.plugin.substitute.dialog.LoadingDialog;
import com.renbenix.plugin.substitute.helper.VoicePlayer;
import com.renbenix.plugin.substitute.helper.WeekFormatter;
import com.renbenix.plugin.substitute.remote.VoiceFileDownloader;
import com.renbenix.plugin.substitute.view.SwitchView;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.JsonUtils;
import com.yyzzt.R;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * 远程定时界面
 */
public class RemoteTimerFragment extends FriendInfoFragment {

	/**
	 * Current setting of the contact, null until the first updateSetting; the adapter, the edit
	 * button and the toggles all read or change this same object.
	 */
	RemoteSettingNotification remoteSetting;
	ListView listView;
	TextView modButton;

	VoicePlayer player = new VoicePlayer();

	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			// A null setting counts as zero rows, so the list can be attached before any setting
			// arrives.
			return remoteSetting != null ? remoteSetting.getTimerlst().size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every view below is set again for the current timer instead of
			// relying on its earlier state.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getOwner()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.item_remotetimer, null);
			}

			final RemoteTimer timer = (RemoteTimer) remoteSetting.getTimerlst().get(position);

			TextView time = (TextView) convertView.findViewById(R.id.tv_remotetimer_time);
			// Timer values are seconds, multiplied by 1000 and formatted as epoch millis in the
			// zone from getBeiJingTimeZone; in a UTC+8 zone a delay of 3600 is 01:00 UTC and shows
			// as 09:00. Types 1 and 2 show the delay, types 3 and 4 the period.
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			sdf.setTimeZone(TimeZone.getTimeZone(CommonUtils.getBeiJingTimeZone()));
			switch (timer.getType()) {
				case 1:
				case 2:
					time.setText(sdf.format(timer.getDelay() * 1000L));
					break;
				case 3:
				case 4:
					time.setText(sdf.format(timer.getPeriod() * 1000L));
					break;
			}

			TextView weeks = (TextView) convertView.findViewById(R.id.tv_remotetimer_weeks);
			// The default label is the name plus the no-repeat text; only types 3 and 4 replace
			// it, with the formatted weekdays when weeks is not empty.
			weeks.setText(timer.getName() + "," + StringResolver.getString(R.string.no_repeat));

			TextView text = (TextView) convertView.findViewById(R.id.tv_remotetimer_text);
			// Text and voice areas start hidden so a recycled row never shows the other type's
			// content; types 1 and 3 show text, types 2 and 4 show a voice clip.
			text.setVisibility(View.GONE);

			final RelativeLayout voice = (RelativeLayout) convertView.findViewById(R.id.rl_remotetimer_voice);
			voice.setVisibility(View.GONE);
			ImageView voiceicon = (ImageView) convertView.findViewById(R.id.iv_remotetimer_voice);

			TextView voicetime = (TextView) convertView.findViewById(R.id.tv_remotetimer_voicetime);

			voice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// mms holds the VoiceInfo JSON. When downLoad returns true the local copy
					// plays at once; otherwise playback waits for the handler's what-6 message.
					final VoiceFileDownloader download = new VoiceFileDownloader(handler, 6);
					VoiceInfo vinfo = JsonUtils.jsonToBean(timer.getMms(), VoiceInfo.class);
					if (download.downLoad(vinfo.getPath())) {
						player.play(AudioPathHelper.toLocalPath(vinfo.getPath()));
					}
				}
			});
			String no = StringResolver.getString(R.string.no_repeat);
			switch (timer.getType()) {
				case 1:
					text.setText(timer.getMms());
					text.setVisibility(View.VISIBLE);
					break;
				case 2:
					// A VoiceInfo that fails to parse leaves the voice area hidden, so the row
					// shows no clip.
					try {
						VoiceInfo info = JsonUtils.jsonToBean(timer.getMms(), VoiceInfo.class);
						voicetime.setText(info.getTime() + "\"");
						voice.setVisibility(View.VISIBLE);
					} catch (Exception e) {
					}
					break;
				case 3:
					if (!timer.getWeeks().equals("")) {
						no = WeekFormatter.format(timer.getWeeks());
					}
					weeks.setText(timer.getName() + "," + no);
					text.setText(timer.getMms());
					text.setVisibility(View.VISIBLE);
					break;
				case 4:
					if (!timer.getWeeks().equals("")) {
						no = WeekFormatter.format(timer.getWeeks());
					}
					weeks.setText(timer.getName() + "," + no);
					try {
						VoiceInfo info = JsonUtils.jsonToBean(timer.getMms(), VoiceInfo.class);
						voicetime.setText(info.getTime() + "\"");
						voice.setVisibility(View.VISIBLE);
					} catch (Exception e) {
					}
					break;
			}
			final SwitchView enableSwitch = (SwitchView) convertView.findViewById(R.id.sv_remotetimer_enable);
			// Parses as (getState() == 4) != enabled, so setState runs only when the switch and
			// the timer's flag disagree; a null flag leaves the switch as it is.
			if ((timer.getEnable() != null) && enableSwitch.getState() == 4 != timer.getEnable().equalsIgnoreCase("enable")) {
				enableSwitch.setState(timer.getEnable().equalsIgnoreCase("enable"));
			}
			// A new listener is set on every bind so that a recycled switch acts on the timer of
			// its current row.
			enableSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
				@Override
				public void toggleToOn() {
					enableSwitch.setState(true);
					// Changes the timer inside remoteSetting itself, then sends the whole setting
					// to the contact as type 1021, with a loading dialog shown.
					timer.setEnable("enable");
					LoadingDialog.show("");
					remoteSetting.setNotify_type(1021);
					C2CMethod.send("" + friend.getFriend_id(), remoteSetting);
				}

				@Override
				public void toggleToOff() {
					enableSwitch.setState(false);
					timer.setEnable("disable");
					LoadingDialog.show("");
					remoteSetting.setNotify_type(1021);
					C2CMethod.send("" + friend.getFriend_id(), remoteSetting);
				}
			});
			return convertView;
		}
	};

	@Override
	protected View initView(LayoutInflater LayoutInflater, ViewGroup ViewGroup, Bundle savedInstanceState) {
		final View view = LayoutInflater.inflate(R.layout.fragment_master_remotetimer, ViewGroup, false);
		TextView add_tv = (TextView) view.findViewById(R.id.tv_master_remotetimer_add);
		add_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The new-timer screen gets the current setting, which may still be null, and the
				// contact id.
				bundle.putSerializable("remoteset", remoteSetting);
				bundle.putLong("friend_id", friend.getFriend_id());
				FragmentSwitcher.getInstance().chgFragment(NewTimerFragment.class.getName(), bundle);
			}
		});
		ImageView back_iv = (ImageView) view.findViewById(R.id.iv_back);
		back_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentSwitcher.getInstance().chgFragment("back");
			}
		});
		listView = (ListView) view.findViewById(R.id.lv_master_remotetimer_list);
		listView.setAdapter(adapter);
		modButton = (TextView) view.findViewById(R.id.tv_master_remotetimer_mod);
		modButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (remoteSetting == null) {
					HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.no_remind_setting_now));
				} else {
					Bundle extra = new Bundle();
					extra.putSerializable("remoteSetting", remoteSetting);
					FragmentSwitcher.getInstance().chgFragment(RemoteTimerEditFragment.class.getName(), extra);
				}
			}
		});
		// Asks the contact for its timer setting with notification type 1019; the list fills only
		// once updateSetting is given a setting.
		LoadingDialog.show("");
		Notification notifi = new Notification();
		notifi.setNotify_type(1019);
		C2CMethod.send("" + friend.getFriend_id(), notifi);
		return view;
	}

	public void updateSetting(final RemoteSettingNotification setting) {
		// Posts to the UI thread because the adapter and the button must be changed there; a null
		// setting is ignored and the current list is kept.
		getOwner().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (setting != null) {
					remoteSetting = setting;
					adapter.notifyDataSetChanged();
					// The edit button is shown only when there is at least one timer.
					modButton.setVisibility(adapter.getCount() > 0 ? View.VISIBLE : View.GONE);
				}
			}
		});
	}

	/**
	 * Bound to the main looper, so playback triggered by the downloader runs on the main thread.
	 * A finished download comes as what 6 with the path; a failed one (what = HTTP status) plays
	 * nothing.
	 */
	Handler handler = new Handler(HostInterfaceManager.getHostApplicationItf().getApplication().getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Returning false also lets the Handler's own handleMessage run after this callback.
			if (msg.what == 6 && msg.obj != null)
				player.play(AudioPathHelper.toLocalPath(msg.obj.toString()));
			return false;
		}
	});

	@Override
	public void onShow() {
		super.onShow();
		adapter.notifyDataSetChanged();
		// modButton is null until initView has run, so before that the refresh skips the button;
		// afterwards it is shown only when there are rows.
		if (modButton != null) {
			if (adapter.getCount() > 0) {
				modButton.setVisibility(View.VISIBLE);
			} else {
				modButton.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public String getRealName() {
		return "RemoteTimer";
	}
}
