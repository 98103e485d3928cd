// Stand-in for the device's battery and charger: the shell's `battery LEVEL charging|not` sends the sticky
// ACTION_BATTERY_CHANGED the system sends (level of 100, charging or discharging, health good).
package stubs.device;

import android.content.Intent;
import android.os.BatteryManager;

import java.util.List;

final class Battery {
    private Battery() {
    }

    static void run(Device d, List<String> a) {
        if (a.size() < 3) throw new IllegalArgumentException("usage: battery LEVEL charging|not");
        boolean charging = a.get(2).equals("charging");
        Intent i = new Intent(Intent.ACTION_BATTERY_CHANGED);
        i.putExtra(BatteryManager.EXTRA_LEVEL, Integer.parseInt(a.get(1)));
        i.putExtra(BatteryManager.EXTRA_SCALE, 100);
        i.putExtra(BatteryManager.EXTRA_STATUS, charging ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING);
        i.putExtra(BatteryManager.EXTRA_PLUGGED, charging ? BatteryManager.BATTERY_PLUGGED_AC : 0);
        i.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD);
        i.putExtra(BatteryManager.EXTRA_PRESENT, true);
        d.app.sendStickyBroadcast(i);
        d.pump();
    }
}
