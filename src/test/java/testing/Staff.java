package testing;

import android.widget.ListView;

import com.renbenix.plugin.substitute.entity.OrderBasicInfoWeb;

import java.util.ArrayList;
import java.util.List;

import stubs.device.Device;

/**
 * The staff app as the seed staff member (陈护理, staff 701) starts it: launched, logged in on Login, on the staff
 * home with the first order list loaded.
 */
public final class Staff {
    public static final String TEL = "13800000005", PWD = "123456";

    private Staff() {
    }

    public static Device login() {
        Device d = Device.launch();
        // An app that an earlier test in this JVM left running may still hear that its session was taken over and
        // take this one back to Login (the app's state is static): then log in again.
        for (int attempt = 0; attempt < 3; attempt++) {
            if (!d.waitUntil(() -> d.has("tv_login_confirm") || home(d), 20000)) break;
            if (d.has("et_login_tel")) d.run("type et_login_tel " + TEL);
            if (d.has("et_login_passwd")) d.run("type et_login_passwd " + PWD);
            if (d.has("tv_login_confirm")) d.run("tap tv_login_confirm");
            if (!d.waitUntil(() -> home(d) || Home.text(d, "et_login_tel").isEmpty() && d.has("tv_login_confirm"), 20000)) break;
            // the screen switcher takes no new screen within 0.5 s of the last switch
            d.passTime(1500);
            if (home(d)) return d;
        }
        throw new IllegalStateException("no staff home:\n" + d.screen());
    }

    private static boolean home(Device d) {
        return d.has("tv_addOrder") && !orders(d).isEmpty();
    }

    /** Opens the order whose row shows this text, scrolling the order list and loading more until the row is on the screen. */
    public static void open(Device d, String text) {
        String row = "\"" + text + "\"";
        for (int i = 0; i < 12 && !d.has(row); i++) {
            if (d.has("\"查看更多\"")) {
                d.run("tap \"查看更多\"");
                d.passTime(1000);
            } else {
                d.run("drag lv_multi -300");
            }
        }
        d.run("tap " + row);
        // the screen switcher takes no new screen within 0.5 s of the last switch
        d.passTime(600);
    }

    /** The orders of the order list on the screen (lv_multi on the staff home, lv_work_order on the phone). */
    public static List<OrderBasicInfoWeb> orders(Device d) {
        List<OrderBasicInfoWeb> out = new ArrayList<>();
        String id = d.has("lv_multi") ? "lv_multi" : "lv_work_order";
        if (!d.has(id)) return out;
        ListView list = (ListView) d.find(id);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof OrderBasicInfoWeb) out.add((OrderBasicInfoWeb) list.getItemAtPosition(i));
        }
        return out;
    }
}
