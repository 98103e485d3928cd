/*
 * Edits the timer list of a RemoteSettingNotification passed in the arguments as "remoteSetting".
 * Each row shows the timer's time, its name (plus weekdays for repeating types), its text or voice
 * length, and a delete button. A deletion marks the screen changed. Save sends the whole setting
 * to the friend through C2CMethod with notify type 1021. Back with unsaved changes asks whether to
 * send or to discard, and discarding restores a copy of the list taken when the view was built.
 */
package com.renbenix.plugin.substitute.fragment2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbenix.common.bean.VoiceInfo;
import com.renbenix.common.c2c.RemoteSettingNotification;
import com.renbenix.common.c2c.RemoteTimer;
import com.renbenix.plugin.substitute.common.C2CMethod;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.fragment.FriendInfoFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.dialog.LoadingDialog;
import com.renbenix.plugin.substitute.helper.WeekFormatter;
import com.renbenix.plugin.substitute.view.SwitchView;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.JsonUtils;
import com.yyzzt.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class RemoteTimerEditFragment extends FriendInfoFragment {

	RemoteSettingNotification remoteSetting;
	ListView listView;
	BaseAdapter timerAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			// Returns 0 until initView has read the setting, because the adapter is attached
			// before the arguments are read.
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
			if (convertView == null) {
				convertView = ((LayoutInflater) getOwner().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_remotetimer, null);
			}
			// The timer is captured so the delete handler removes that object itself, whatever its
			// position is by the time it is clicked.
			final RemoteTimer timer = remoteSetting.getTimerlst().get(position);
			ImageView iv_delete = (ImageView) convertView.findViewById(R.id.iv_remotetimer_del);
			iv_delete.setVisibility(View.VISIBLE);
			iv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					changed = true;
					remoteSetting.getTimerlst().remove(timer);
					notifyDataSetChanged();
				}
			});

			TextView tv_time = (TextView) convertView.findViewById(R.id.tv_remotetimer_time);
			SimpleDateFormat sd = new SimpleDateFormat("HH:mm");
			// Delay and period are seconds, multiplied by 1000 to milliseconds and shown as hours
			// and minutes in the time zone from CommonUtils.
			sd.setTimeZone(TimeZone.getTimeZone(CommonUtils.getBeiJingTimeZone()));
			// 1=textOnce,2=voiceOnce,3=textCycle,4=voiceCycle
			switch (timer.getType()) {
				case 1:
				case 2:
					tv_time.setText(sd.format(timer.getDelay() * 1000L));
					break;
				case 3:
				case 4:
					tv_time.setText(sd.format(timer.getPeriod() * 1000L));
					break;
			}

			TextView tv_week = (TextView) convertView.findViewById(R.id.tv_remotetimer_weeks);
			tv_week.setText(timer.getName());

			TextView tv_text = (TextView) convertView.findViewById(R.id.tv_remotetimer_text);
			// Text and voice views are hidden first so a recycled row does not keep the previous
			// timer's content; the type switch below shows only what applies.
			tv_text.setVisibility(View.GONE);
			RelativeLayout rl_voice = (RelativeLayout) convertView.findViewById(R.id.rl_remotetimer_voice);
			rl_voice.setVisibility(View.GONE);
			ImageView iv_voice = (ImageView) convertView.findViewById(R.id.iv_remotetimer_voice);
			TextView tv_voiceTime = (TextView) convertView.findViewById(R.id.tv_remotetimer_voicetime);

			switch (timer.getType()) {
				case 1:
					tv_text.setText(timer.getMms());
					tv_text.setVisibility(View.VISIBLE);
					break;
				case 2:
					try {
						// For voice timers the message is VoiceInfo JSON; a parse failure leaves
						// the voice area hidden. The length is shown followed by a double quote.
						VoiceInfo voiceInfo = JsonUtils.jsonToBean(timer.getMms(), VoiceInfo.class);
						tv_voiceTime.setText(voiceInfo.getTime() + "\"");
						rl_voice.setVisibility(View.VISIBLE);
					} catch (Exception e) {
					}
					break;
				case 3:
					// Repeating types append their weekdays to the name.
					tv_week.setText(timer.getName() + "," + WeekFormatter.formatWeeks(timer.getWeeks()));
					tv_text.setText(timer.getMms());
					tv_text.setVisibility(View.VISIBLE);
					break;
				case 4:
					tv_week.setText(timer.getName() + "," + WeekFormatter.formatWeeks(timer.getWeeks()));
					try {
						VoiceInfo voiceInfo = JsonUtils.jsonToBean(timer.getMms(), VoiceInfo.class);
						tv_voiceTime.setText(voiceInfo.getTime() + "\"");
						rl_voice.setVisibility(View.VISIBLE);
					} catch (Exception e) {
					}
					break;
			}

			final SwitchView enableSwitch = (SwitchView) convertView.findViewById(R.id.sv_remotetimer_enable);
			// The switch is hidden, but its listener still writes "enable" or "disable" to the
			// timer. Those toggles do not set changed.
			enableSwitch.setVisibility(View.GONE);
			if (timer.getEnable() != null) {
				enableSwitch.setState(timer.getEnable().equalsIgnoreCase("enable"));
			}
			enableSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
				@Override
				public void toggleToOn() {
					enableSwitch.setState(true);
					timer.setEnable("enable");
				}

				@Override
				public void toggleToOff() {
					enableSwitch.setState(false);
					timer.setEnable("disable");
				}
			});


			return convertView;
		}
	};
	/**
	 * A new list holding the same timer objects, so discarding restores deleted entries but not
	 * changes made to the timers themselves.
	 */
	List<RemoteTimer> timerBackup;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_master_remotetimer_edit, container, false);

		ImageView iv_back = (ImageView) view.findViewById(R.id.iv_back);
		TextView tv_save = (TextView) view.findViewById(R.id.tv_save);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (changed) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getOwner());
					builder.setMessage(StringResolver.getString(R.string.ensure_save_setting));
					builder.setTitle(StringResolver.getString(R.string.warning));
					builder.setPositiveButton(StringResolver.getString(R.string.ensure), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The notify type is set just before the setting is sent to the
							// friend.
							remoteSetting.setNotify_type(1021);
							C2CMethod.send(friend.getFriend_id() + "", remoteSetting);
							FragmentSwitcher.getInstance().chgFragment("back");
							LoadingDialog.show("");
						}
					});
					builder.setNegativeButton(StringResolver.getString(R.string.cancel_), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Discarding puts back the list copied in initView.
							remoteSetting.setTimerlst(timerBackup);
							FragmentSwitcher.getInstance().chgFragment("back");
							dialog.dismiss();
						}
					});
					builder.create().show();
				} else {
					FragmentSwitcher.getInstance().chgFragment("back");
				}
			}
		});
		tv_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (changed) {
					// changed is cleared before sending, so a second save does nothing until
					// another deletion; with no changes only a toast is shown.
					changed = false;
					remoteSetting.setNotify_type(1021);
					C2CMethod.send(friend.getFriend_id() + "", remoteSetting);
					FragmentSwitcher.getInstance().chgFragment("back");
					LoadingDialog.show(StringResolver.getString(R.string.remoting_setting));
				} else {
					HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.save_setting));
				}
			}
		});

		listView = (ListView) view.findViewById(R.id.lv_master_remotetimeredit_list);
		listView.setAdapter(timerAdapter);
		// The "remoteSetting" argument must be present, because the backup copy below reads its
		// timer list at once.
		remoteSetting = (RemoteSettingNotification) getArguments().getSerializable("remoteSetting");
		timerBackup = new ArrayList<>();
		timerBackup.addAll(remoteSetting.getTimerlst());
		return view;
	}

	/**
	 * Set only by a row deletion, and cleared by a save.
	 */
	boolean changed = false;

	@Override
	public void onShow() {
		super.onShow();
		// Redraws the rows whenever the screen is shown again.
		timerAdapter.notifyDataSetChanged();
	}

	@Override
	public String getRealName() {
		return "EditRemoteTimer";
	}
}
