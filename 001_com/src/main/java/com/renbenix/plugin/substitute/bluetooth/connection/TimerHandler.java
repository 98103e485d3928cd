package com.renbenix.plugin.substitute.bluetooth.connection;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renbenix.common.bean.VoiceInfo;
import com.renbenix.common.c2c.RemoteSettingNotification;
import com.renbenix.common.c2c.RemoteTimer;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.helper.AudioPathHelper;
import com.renbenix.plugin.substitute.helper.VoicePlayer;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.JsonUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Gets the host timer thread's tick every second (obj = the time in ms) and, once a minute, rings
 * the remote timers of this device whose time has come. A timer's time is its delay (types 1, 2)
 * or period (types 3, 4): the seconds of 1970-01-01 HH:mm in getBeiJingTimeZone(), as the phone
 * sets it. Types 3 and 4 repeat on their week days ("1,3,": 1 Monday to 7 Sunday); types 1 and 2
 * ring once and are then disabled. Text timers (1, 3) show their text with the tip sound, voice
 * timers (2, 4) play the file RemoteSettingManager downloaded. One instance, kept in the host's
 * global map.
 */
public class TimerHandler extends Handler {
    private static final String keyname = "TimerHandler";
    private final VoicePlayer player = new VoicePlayer();
    private String lastMinute = "";

    private TimerHandler() {
        super(Looper.getMainLooper());
    }

    public static Handler getTimerHandler() {
        if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get(keyname) == null) {
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put(keyname, new TimerHandler());
        }
        return (Handler) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get(keyname);
    }

    @Override
    public void handleMessage(Message msg) {
        long now = (Long) msg.obj;
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        format.setTimeZone(TimeZone.getTimeZone(CommonUtils.getBeiJingTimeZone()));
        String minute = format.format(now);
        if (minute.equals(lastMinute)) {
            return;
        }
        lastMinute = minute;
        RemoteSettingNotification setting = HostInterfaceManager.getHostApplicationItf().getRemoteSetting();
        if (setting == null || setting.getTimerlst() == null) {
            return;
        }
        Calendar calendar = Calendar.getInstance(format.getTimeZone());
        calendar.setTimeInMillis(now);
        // Calendar counts Sunday 1 to Saturday 7
        String day = "," + ((calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1) + ",";
        boolean changed = false;
        for (RemoteTimer timer : setting.getTimerlst()) {
            boolean repeat = timer.getType() == 3 || timer.getType() == 4;
            if (!"enable".equalsIgnoreCase(timer.getEnable())
                    || !format.format((repeat ? timer.getPeriod() : timer.getDelay()) * 1000L).equals(minute)
                    || repeat && !("," + timer.getWeeks()).contains(day)) {
                continue;
            }
            ring(timer);
            if (!repeat) {
                timer.setEnable("disable");
                changed = true;
            }
        }
        if (changed) {
            HostInterfaceManager.getHostApplicationItf().setRemoteSetting(setting);
        }
    }

    private void ring(RemoteTimer timer) {
        HostInterfaceManager.getHostApplicationItf().addlog("timer ring:" + timer.getName());
        if (timer.getType() == 2 || timer.getType() == 4) {
            try {
                VoiceInfo voice = JsonUtils.jsonToBean(timer.getMms(), VoiceInfo.class);
                player.play(AudioPathHelper.getLocalPath(voice.getPath()));
            } catch (Exception e) {
                HostInterfaceManager.getHostApplicationItf().addlog("timer voice error:" + e.getMessage());
            }
        } else {
            HostInterfaceManager.getHostApplicationItf().playTipSound();
            HostInterfaceManager.getHostApplicationItf().toast(timer.getMms());
        }
    }
}
