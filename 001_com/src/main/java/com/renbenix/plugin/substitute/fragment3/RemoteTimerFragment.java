/*
 * Shows a remote device's timers as a read-only list: the add and modify controls are hidden. Each
 * row's switch still lets the user enable or disable a timer. initView wires the back controls and
 * the list, then loads the current RemoteSettingNotification from the host. updateRemoteSetting
 * swaps in later copies on the UI thread. The adapter draws each RemoteTimer by its type: types 1
 * and 2 show a delay, 3 and 4 a period plus week days; types 1 and 3 show text, 2 and 4 a voice
 * clip parsed from JSON. Toggling a switch changes that timer and sends the whole setting back to
 * the host.
 */
package com.renbenix.plugin.substitute.fragment3;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbenix.common.bean.VoiceInfo;
import com.renbenix.common.c2c.RemoteSettingNotification;
import com.renbenix.common.c2c.RemoteTimer;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.remote.VoiceFileDownloader;
import com.renbenix.plugin.substitute.fragment.FriendInfoFragment;
import com.renbenix.plugin.substitute.helper.AudioPathHelper;
import com.renbenix.plugin.substitute.helper.VoicePlayer;
import com.renbenix.plugin.substitute.helper.WeekFormatter;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.view.SwitchView;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.JsonUtils;
import com.yyzzt.R;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class RemoteTimerFragment extends FriendInfoFragment {

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View remoteTimerView = inflater.inflate(R.layout.fragment_master_remotetimer, container, false);
        ((TextView) remoteTimerView.findViewById(R.id.tv_master_remotetimer_add)).setVisibility(View.GONE);
        // The ListView shows this view while getCount returns 0, which includes the time before
        // any setting has arrived.
        emptyView = (LinearLayout) V.f(remoteTimerView, R.id.lv_noclock);
        ((ImageView) remoteTimerView.findViewById(R.id.iv_back)).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment("back");
            }
        });
        ((TextView) V.f(remoteTimerView, R.id.tv_back)).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment("back");
            }
        });
        timerListView = (ListView) remoteTimerView.findViewById(R.id.lv_master_remotetimer_list);
        // timerAdapter is a field initializer, so it already exists when initView runs.
        timerListView.setAdapter(timerAdapter);
        timerListView.setEmptyView(emptyView);
        modifyButton = (TextView) remoteTimerView.findViewById(R.id.tv_master_remotetimer_mod);
        modifyButton.setVisibility(View.GONE);
        // A null setting from the host is ignored by updateRemoteSetting, so the list stays empty.
        updateRemoteSetting(HostInterfaceManager.getHostApplicationItf().getRemoteSetting());
        return remoteTimerView;
    }

    /**
     * Posts the update to the owner's UI thread, so callers on any thread can use it. A null
     * argument keeps the previous setting rather than clearing the list.
     */
    public void updateRemoteSetting(final RemoteSettingNotification remote) {
        getOwner().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (remote != null) {
                    remoteSetting = remote;
                    // Makes the ListView call getCount and getView again for the new setting.
                    timerAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    ListView timerListView;
    /**
     * Null until the first non-null update; getCount returns 0 until then.
     */
    RemoteSettingNotification remoteSetting;
    private LinearLayout emptyView;
    TextView modifyButton;

    @Override
    public void onShow() {
        super.onShow();
    }

    /**
     * Only getCount and getView carry data; getItem returns null and getItemId returns 0.
     */
    BaseAdapter timerAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            if (remoteSetting != null) {
                return remoteSetting.getTimerlst().size();
            }
            return 0;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every view that varies by type is reset below before the type
            // switch fills it in. timerMms and voiceArea are hidden, and the label is rewritten.
            if (convertView == null) {
                convertView = ((LayoutInflater) getOwner().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.item_remotetimer, null);
            }
            final RemoteTimer timer = remoteSetting.getTimerlst().get(position);
            TextView timerText = (TextView) convertView.findViewById(R.id.tv_remotetimer_time);
            // Delay and period are seconds and are formatted as the HH:mm of that many seconds
            // after the epoch, in the zone from getBeiJingTimeZone. For example, 3600 becomes
            // 3,600,000 ms; the 1000L suffix keeps the product in long arithmetic.
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
            dateFormat.setTimeZone(TimeZone.getTimeZone(CommonUtils.getBeiJingTimeZone()));
            switch (timer.getType()) {
                case 1:
                case 2:
                    timerText.setText(dateFormat.format(timer.getDelay() * 1000L));
                    break;
                case 3:
                case 4:
                    timerText.setText(dateFormat.format(timer.getPeriod() * 1000L));
                    break;
                default:
                    break;
            }
            TextView timerInfo = (TextView) convertView.findViewById(R.id.tv_remotetimer_weeks);
            // The default label pairs the name with no_repeat. Types 3 and 4 overwrite it with the
            // formatted week days.
            timerInfo.setText(timer.getName() + "," + StringResolver.getString(R.string.no_repeat));
            TextView timerMms = (TextView) convertView.findViewById(R.id.tv_remotetimer_text);
            timerMms.setVisibility(View.GONE);
            RelativeLayout voiceArea = (RelativeLayout) convertView.findViewById(R.id.rl_remotetimer_voice);
            voiceArea.setVisibility(View.GONE);
            ImageView voiceImage = (ImageView) convertView.findViewById(R.id.iv_remotetimer_voice);
            TextView voiceLength = (TextView) convertView.findViewById(R.id.tv_remotetimer_voicetime);
            // Every row gets this listener, but voiceArea is shown only for types 2 and 4. When
            // downLoad returns true, the local copy plays at once. voiceHandler separately plays
            // whatever path a message brings in obj.
            voiceArea.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    VoiceFileDownloader down = new VoiceFileDownloader(voiceHandler, 6);
                    VoiceInfo voice = JsonUtils.jsonToBean(timer.getMms(), VoiceInfo.class);
                    if (down.downLoad(voice.getPath())) {
                        player.play(AudioPathHelper.getLocalPath(voice.getPath()));
                    }

                }
            });
            switch (timer.getType()) {
                case 1:
                    timerMms.setText(timer.getMms());
                    timerMms.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    // A parse failure is swallowed and voiceArea stays hidden, so a malformed clip
                    // shows no play button and the row still renders.
                    try {
                        VoiceInfo voice = JsonUtils.jsonToBean(timer.getMms(), VoiceInfo.class);
                        voiceLength.setText(voice.getTime() + "\"");
                        voiceArea.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                    }
                    break;
                case 3:
                    String weeks = timer.getWeeks();
                    timerInfo.setText(timer.getName() + "," + WeekFormatter.format(weeks));
                    timerMms.setText(timer.getMms());
                    timerMms.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    String weeks1 = timer.getWeeks();
                    timerInfo.setText(timer.getName() + "," + WeekFormatter.format(weeks1));
                    try {
                        VoiceInfo voice = JsonUtils.jsonToBean(timer.getMms(), VoiceInfo.class);
                        voiceLength.setText(voice.getTime() + "\"");
                        voiceArea.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;
            }
            // setState is called only when the switch differs from the timer's enable value,
            // compared case-insensitively with "enable". A null enable leaves the switch in
            // whatever state the recycled row had.
            final SwitchView alarmSwitchView = (SwitchView) convertView.findViewById(R.id.sv_remotetimer_enable);

            // 状态 4 为开启
            if (timer.getEnable() != null
                    && (alarmSwitchView.getState() == 4) != timer.getEnable().equalsIgnoreCase("enable")) {
                alarmSwitchView.setState(timer.getEnable().equalsIgnoreCase("enable"));
            }
            // The listener is replaced on every bind so it refers to this row's timer. Each toggle
            // changes the timer inside the shared remoteSetting, then sends the whole setting to
            // the host.
            alarmSwitchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

                @Override
                public void toggleToOn() {
                    alarmSwitchView.setState(true);
                    timer.setEnable("enable");
                    HostInterfaceManager.getHostApplicationItf().setRemoteSetting(remoteSetting);
                }

                @Override
                public void toggleToOff() {
                    alarmSwitchView.setState(false);
                    timer.setEnable("disable");
                    HostInterfaceManager.getHostApplicationItf().setRemoteSetting(remoteSetting);
                }
            });
            return convertView;
        }
    };

    /**
     * One player is shared by all rows and by voiceHandler.
     */
    VoicePlayer player = new VoicePlayer();
    /**
     * Bound to the application's main looper, so playback runs on the main thread whichever thread
     * sends the message. Returning false lets Handler's own handleMessage run afterward.
     */
    Handler voiceHandler = new Handler(HostInterfaceManager.getHostApplicationItf().getApplication()
            .getMainLooper(), new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            player.play(AudioPathHelper.getLocalPath(msg.obj.toString()));
            return false;
        }
    });

    @Override
    public String getRealName() {
        return "LocalTimer";
    }
}
