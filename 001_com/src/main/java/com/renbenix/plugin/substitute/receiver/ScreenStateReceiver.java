/*
 * Reacts to screen on and off broadcasts. For both actions it resets the Bluetooth message
 * handler's last time to 0 and writes a log entry. After that, whatever the action, if the current
 * fragment is `BlackFragment`, it calls `showScreen(0)` on the wake lock manager of the switcher's
 * owner.
 */
package com.renbenix.plugin.substitute.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renbenix.plugin.substitute.bluetooth.connection.BluetoothMsgHandler;
import com.renbenix.plugin.substitute.fragment.BlackFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.WakeLockMgr;

public class ScreenStateReceiver extends BroadcastReceiver {

    private String appTag = "examplevendor";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is compared without a null check, so a broadcast without an action is not
        // expected here.
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            ((BluetoothMsgHandler) BluetoothMsgHandler.getHandler()).setLastTime(0);
            HostInterfaceManager.getHostApplicationItf().addlog("SCREEN_OFF");
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            ((BluetoothMsgHandler) BluetoothMsgHandler.getHandler()).setLastTime(0);
            HostInterfaceManager.getHostApplicationItf().addlog("SCREEN_ON");
        }

        // This check runs for every action received, not only for the two screen actions above.
        if (FragmentSwitcher.getInstance().currentTag != null) {
            if (FragmentSwitcher.getInstance().currentTag.equals(BlackFragment.class.getName())) {
                WakeLockMgr.getInst(FragmentSwitcher.getInstance().getOwner()).showScreen(0);
            }
        }

    }

}
