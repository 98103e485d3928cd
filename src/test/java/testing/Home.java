package testing;

import android.widget.TextView;

import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowLog;

import java.util.List;

import stubs.device.Device;

/**
 * The home device as its owner starts it: the app launched, the board with this serial number powered and
 * chosen in the search dialog that the first start shows. The test class needs the board's shadow in its
 * Robolectric config ({@code @Config(shadows = Board.BoardDevice.class)}).
 */
public final class Home {
    /** The serial number of the seed device (user 10002, bound to the phone user 13800000001). */
    public static final String SEED = "HD0001123456";
    /** The serial number of the agency device 社区的设备 (user 10020, bind_type 1: its service, shop and tool records). */
    public static final String AGENCY = "HD0020123456";

    private Home() {
    }

    /** Launches the app and connects the board; returns at once (the login runs on). */
    public static Device start(String serial) {
        Device d = Device.launch();
        if (!d.waitUntil(() -> d.has("lv_ble_devices"), 20000)) throw new IllegalStateException("no board search dialog");
        d.run("board connect " + serial);
        d.run("item lv_ble_devices 0");
        return d;
    }

    /** The seed device started and logged in: its name on the device home and its contact in the grid. */
    public static Device seed() {
        return home(SEED, "家里的设备");
    }

    /**
     * The device started and logged in: its name on the device home and its first contact in the grid (the
     * agency device 社区的设备, HD0020123456, shows its service there).
     */
    public static Device home(String serial, String name) {
        Device d = start(serial);
        if (!d.waitUntil(() -> text(d, "tv_subcontact_name").equals(name) && d.has("tv_subcontactitem_name"), 30000)) {
            throw new IllegalStateException("the device did not log in:\n" + d.screen() + "\nthe app's log:\n" + log());
        }
        return d;
    }

    /** The app's last 40 log lines (tag "main"). */
    static String log() {
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("main");
        StringBuilder s = new StringBuilder();
        for (ShadowLog.LogItem i : items.subList(Math.max(0, items.size() - 40), items.size())) s.append(i.msg).append('\n');
        return s.toString();
    }

    /**
     * Binds the operator's phone (4008000000, user 10003) to the seed device as a second contact, with this flag on
     * the device's row (10, or 11 = answered at once); 0 removes it. Logs the device in over the server: call it
     * before the app starts or after it is done.
     */
    public static void relateOperator(int flag) {
        try (Peer device = Peer.device(SEED, "3456")) {
            JsonObject r = new JsonObject();
            r.addProperty("friend_id", 10003);
            if (flag == 0) {
                device.call("/app/relation/delfriend", "relationinfo", r);
                return;
            }
            JsonObject bind = new JsonObject();
            bind.addProperty("phonenum", "4008000000");
            device.call("/app/user/bindphone", "bindinfo", bind);
            r.addProperty("flag", flag);
            device.call("/app/relation/modifyfriend", "relationinfo", r);
        }
    }

    /** The text of the view with this id name ("" when it is not on the screen). */
    public static String text(Device d, String id) {
        return d.has(id) ? String.valueOf(((TextView) d.find(id)).getText()) : "";
    }
}
