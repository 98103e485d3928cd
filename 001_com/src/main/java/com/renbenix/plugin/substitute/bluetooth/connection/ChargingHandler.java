/*
 * Drives a charge LED and a shared battery status from the system's sticky battery broadcast, once
 * per message received. One instance is kept in the host global map under "ChargingHandler". A
 * reading is taken only when no Bluetooth handler is bound or the BLE state is 3. The reading
 * switches the LED by level and charge state, cycles it when the level stays unchanged for hours,
 * and publishes status 0, 1 or 2, which BluetoothMsgHandler uses to pick screen wake values. A
 * first low reading schedules another message 10 s later to confirm it.
 */
package com.renbenix.plugin.substitute.bluetooth.connection;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;

import com.renbenix.plugin.substitute.connect.ble.BleConnectManager;
import com.renbenix.plugin.substitute.connect.ble.FirmwareCommands;
import com.renbenix.plugincommon.HostInterfaceManager;

public class ChargingHandler extends Handler {
        /**
         * lastLevel starts at 0, so the first reading nearly always counts as a change.
         * lastChangeTime is when the percent last changed. warnTime is the start of the current
         * stuck-level cycle, and 0 means no cycle is running.
         */
        int lastLevel = 0;
        long lastChangeTime = 0;
        long warnTime = 0;
        /**
         * Static, so every instance shares one streak.
         */
        static int  streakCount = 0;

        public static Handler getInstance(){
            if(HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("ChargingHandler") == null){
                Handler handler = new ChargingHandler();
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("ChargingHandler",handler);
            }
            return (Handler) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("ChargingHandler");
        }

        @Override
        public void handleMessage(Message msg) {
            // msg.what and the message contents are ignored; every message triggers one reading.
            if(BluetoothMsgHandler.getHandler() == null || BleConnectManager.getInstance().getBleState() == 3) {
                IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                // registerReceiver with a null receiver returns the current sticky battery intent
                // without registering anything.
                Intent batteryStatus = HostInterfaceManager.getHostApplicationItf().getApplication().registerReceiver(null, ifilter);

                int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

                int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                int health = batteryStatus.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
                // Integer scaling: a level of 45 on a scale of 50 gives 90.
                int percent = level * 100 / scale;
                HostInterfaceManager.getHostApplicationItf().addlog("ChargingHandler：" + percent + "%:" + status + ":" + health);
                if (lastLevel != percent){
                    lastLevel = percent;
                    lastChangeTime = System.currentTimeMillis();
                    warnTime = 0;
                }else{
                    // After more than 3 hours (10,800,000 ms) at one percent, the LED runs a cycle
                    // timed from warnTime. It is on for the first hour and off until hour three.
                    // Then warnTime resets, and the next message starts a new cycle. Each of these
                    // returns skips the LED bands and the status update below.
                    if (System.currentTimeMillis() - lastChangeTime > 3600000*3){ //如果电量滞留在当前电量3个小时以上
                        if (warnTime == 0) {
                            FirmwareCommands.sendPowerCmd(1);   //开LED 灯
                            warnTime = System.currentTimeMillis();
                            return;
                        }else{
                            if (System.currentTimeMillis()-warnTime < 3600000){
                                FirmwareCommands.sendPowerCmd(1);   //开LED 灯
                                return;
                            }else if (System.currentTimeMillis()-warnTime < 3600000*3) {
                                FirmwareCommands.sendPowerCmd(0);   //关LED 灯
                                return;
                            }else {
                                warnTime = 0; //循环操作
                                return;
                            }
                        }
                    }
                }
                // In BatteryManager, status 2 is charging, status 5 is full and health 3 is
                // overheat. The LED turns on below 70% when not charging, or below 99% while
                // charging. It turns off when full, when charging at 99% or more, or when
                // overheated while charging or full.
                if( percent <70 && status != 2 && health != 3){
                    FirmwareCommands.sendPowerCmd(1);   //开LED 灯
                }else if( percent <99 && status == 2 && health != 3 ){
                    FirmwareCommands.sendPowerCmd(1);   //开LED 灯
                }else if( (status == 5) || ( percent >= 99 && status == 2) ){
                    FirmwareCommands.sendPowerCmd(0);   //关LED 灯
                }else if((health == 3) && (status==2 || status == 5)){
                    FirmwareCommands.sendPowerCmd(0);   //关LED 灯
                }

                // Charging sets status 0 at once. The low bands need two readings, and the streak
                // is shared, so a reading under 15 then one at 40 still sets 2. Exactly 15% falls
                // in the mid band.
                if (BatteryManager.BATTERY_STATUS_CHARGING == status) {
                    streakCount = 0;
                    HostInterfaceManager.getHostApplicationItf().setBatteryStatus(0);
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("BatteryReceiver:batterystatus", 0);
                } else if (15 > percent) {
                    // A first low reading schedules another message in 10000 ms, so the streak can
                    // reach 2 quickly.
                    streakCount ++;
                    if(streakCount >= 2) {
                        HostInterfaceManager.getHostApplicationItf().setBatteryStatus(1);
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("BatteryReceiver:batterystatus", 1);
                    }
                    else
                        sendEmptyMessageDelayed(0, 10000);
                } else if (percent >= 15 && percent < 68) {
                    streakCount ++;
                    if(streakCount >= 2) {
                        HostInterfaceManager.getHostApplicationItf().setBatteryStatus(2);
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("BatteryReceiver:batterystatus", 2);
                    }
                    else
                        sendEmptyMessageDelayed(0, 10000);
                } else {
                    streakCount = 0;
                    HostInterfaceManager.getHostApplicationItf().setBatteryStatus(0);
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("BatteryReceiver:batterystatus", 0);
                }
            }
        }
    }
