/*
 * Builds a new timed reminder for a friend's device and sends it inside the friend's remote
 * settings. One RemoteTimer object serves the whole screen: the two wheels write its delay and
 * period, a default name and an empty week list are set up front, and the content, name and repeat
 * rows pass it on to sub-screens under the "newtimer" key. onShow refreshes the labels from that
 * object each time the screen is shown. Saving checks the reminder content and works out the type
 * code from voice or text and the week list. It then appends the timer to the settings' timer list
 * and sends the settings with notify type 1021.
 */
package com.renbenix.plugin.substitute.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbenix.common.c2c.RemoteSettingNotification;
import com.renbenix.common.c2c.RemoteTimer;
import com.renbenix.plugin.substitute.common.C2CMethod;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.OnlyClickListener;
import com.renbenix.plugin.substitute.dialog.LoadingDialog;
import com.renbenix.plugin.substitute.helper.WeekFormatter;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.view.NumberSwitchView;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.yyzzt.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * 新定时设置
 */
public class NewTimerFragment extends BaseFragment {
    TextView contentView;
    TextView nameView;
    TextView repeatView;

    /**
     * Settings received under "remoteset". Save appends the new timer to its timer list and sends
     * the whole object back, so nothing is sent while it or its list is null.
     */
    RemoteSettingNotification remoteSetting;

    long friendId;

    private NumberSwitchView minuteSwitch;

    private NumberSwitchView secondSwitch;

    RemoteTimer remoteTimer = new RemoteTimer();

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle arguments) {
        View view = inflater.inflate(R.layout.fragment_master_newtimer, container, false);

        remoteSetting = (RemoteSettingNotification) getArguments().getSerializable("remoteset");
        friendId = getArguments().getLong("friend_id");
        ((ImageView) view.findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment("back");
            }
        });

        // Despite its name this wheel holds the hour, 00 to 23, which fills the HH part of the
        // "HH:mm" string parsed below.
        minuteSwitch = (NumberSwitchView) view.findViewById(R.id.wv_master_remotenewtimer_min);
        List<String> values = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            values.add(String.format("%02d", i));
        }
        minuteSwitch.setData(values);
        minuteSwitch.setOnSelectListener(new NumberSwitchView.OnSelectListener() {
            @Override
            public void onSelect(String item) {
                // Parses the picked hour and the current minute as a time on 1 January 1970 in the
                // zone from CommonUtils.getBeiJingTimeZone(), so the stored value is in seconds
                // from the epoch. In a zone eight hours ahead of UTC, "09:30" gives 5400 and
                // "00:00" gives -28800. Delay and period get the same number, and a failed parse
                // keeps the old values.
                String dateTime = item + ":" + secondSwitch.getSelected();

                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                sdf.setTimeZone(TimeZone.getTimeZone(CommonUtils.getBeiJingTimeZone()));

                try {
                    remoteTimer.setPeriod(sdf.parse(dateTime).getTime() / 1000);
                    remoteTimer.setDelay(sdf.parse(dateTime).getTime() / 1000);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }


        });

        // Every timer built on this screen starts with enable set to "enable".
        remoteTimer.setEnable("enable");

        // This wheel holds the minute, 00 to 59, for the mm part.
        secondSwitch = (NumberSwitchView) view.findViewById(R.id.wv_master_remotenewtimer_sec);
        List<String> sec = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            sec.add(String.format("%02d", i));
        }
        secondSwitch.setData(sec);
        secondSwitch.setOnSelectListener(new NumberSwitchView.OnSelectListener() {
            @Override
            public void onSelect(String item) {
                String dateTime = minuteSwitch.getSelected() + ":" + item;

                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                sdf.setTimeZone(TimeZone.getTimeZone(CommonUtils.getBeiJingTimeZone()));

                try {
                    remoteTimer.setPeriod(sdf.parse(dateTime).getTime() / 1000);
                    remoteTimer.setDelay(sdf.parse(dateTime).getTime() / 1000);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }


        });

        // Runs the conversion once with the wheels' starting selections, so delay and period are
        // set even if the user saves without moving either wheel.
        String dateTime = minuteSwitch.getSelected() + ":" + secondSwitch.getSelected();

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone(CommonUtils.getBeiJingTimeZone()));

        try {
            remoteTimer.setPeriod(sdf.parse(dateTime).getTime() / 1000);
            remoteTimer.setDelay(sdf.parse(dateTime).getTime() / 1000);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        ((RelativeLayout) view.findViewById(R.id.rl_master_newtimer_content)).setOnClickListener(new View.OnClickListener() {
            // Content row: opens the text-or-voice chooser with the timer, and onShow later reads
            // its type back for the label.
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("newtimer", remoteTimer);
                FragmentSwitcher.getInstance().chgFragment(NewTimerSelFragment.class.getName(), bundle);
            }
        });
        contentView = (TextView) view.findViewById(R.id.tv_master_newtimer_content_txt);
        nameView = (TextView) view.findViewById(R.id.tv_master_newtimer_name_txt);
        ((RelativeLayout) view.findViewById(R.id.rl_master_newtimer_name)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("newtimer", remoteTimer);
                FragmentSwitcher.getInstance().chgFragment(ModifyTimerNameFragment.class.getName(), bundle);
            }
        });
        RelativeLayout repeatLayout = (RelativeLayout) view.findViewById(R.id.rl_master_newtimer_repeat);
        repeatView = (TextView) view.findViewById(R.id.tv_master_newtimer_repeat_txt);
        // A lone comma means no repeat days; both the save step and NewTimerSelFragment treat it
        // as a one-off timer.
        remoteTimer.setWeeks(",");
        remoteTimer.setName(StringResolver.getString(R.string.new_warning));
        repeatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("newtimer", remoteTimer);
                FragmentSwitcher.getInstance().chgFragment(NewTimerWeekFragment.class.getName(), bundle);
            }
        });
        TextView saveView = (TextView) view.findViewById(R.id.tv_master_remotetimer_save);
        saveView.setOnClickListener(new OnlyClickListener() {
            @Override
            public void onlyClick(View v) {
                // Without reminder content in mms, only a toast is shown and nothing is saved.
                if (remoteTimer.getMms() == null || remoteTimer.getMms().isEmpty()) {
                    HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.set_remind_content));
                    return;
                }
                // With no settings or timer list there is nowhere to add the timer, so save does
                // nothing.
                if (remoteSetting == null || remoteSetting.getTimerlst() == null) {
                    return;
                }
                // once (1 text, 2 voice) or repeating (3, 4) follows the days as saved, whichever was picked first
                int voice = remoteTimer.getType() == 2 || remoteTimer.getType() == 4 ? 1 : 0;
                // Example: type 2 was picked while weeks was ",", and weeks was later set to
                // "1,3,". voice is 1 and the stripped weeks "13" is not empty, so the type becomes
                // 1 + 1 + 2 = 4. Because every comma is stripped, ",," also counts as no repeat.
                remoteTimer.setType(1 + voice + (remoteTimer.getWeeks().replace(",", "").isEmpty() ? 0 : 2));
                int size = 0;
                if (remoteSetting.getTimerlst() != null) {
                    size = remoteSetting.getTimerlst().size();
                }
                // The logged size is the list length before the new timer is added.
                HostInterfaceManager.getHostApplicationItf().addlog("TtoR:tv:send:" + minuteSwitch.getSelected() +
                        ":" + secondSwitch.getSelected());

                HostInterfaceManager.getHostApplicationItf()
                        .addlog("TtoR:" + size + ":send:" + remoteTimer.getDelay() + "," + remoteTimer.getPeriod());

                // The timer object itself goes into the list, and the whole settings object,
                // earlier timers included, is what gets sent.
                remoteSetting.getTimerlst().add(remoteTimer);

                LoadingDialog.show("");
                remoteSetting.setNotify_type(1021);
                C2CMethod.send("" + friendId, remoteSetting);

            }
        });
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onShow() {
        super.onShow();

        // Runs on every show, so values set on the timer while another screen was in front show up
        // here.
        nameView.setText(remoteTimer.getName());
        repeatView.setText(WeekFormatter.format(remoteTimer.getWeeks()));
        // Types 1 and 3 are text and 2 and 4 are voice, once or repeating; any other value leaves
        // the content label unchanged.
        switch (remoteTimer.getType()) {
            case 1:
                contentView.setText(StringResolver.getString(R.string.word));
                break;
            case 2:
                contentView.setText(StringResolver.getString(R.string.voice));
                break;
            case 3:
                contentView.setText(StringResolver.getString(R.string.word));
                break;
            case 4:
                contentView.setText(StringResolver.getString(R.string.voice));
                break;
            default:
                break;
        }
    }

    @Override
    public String getRealName() {
        return "NewTimer";
    }
}
