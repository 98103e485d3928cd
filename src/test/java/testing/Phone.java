package testing;

import com.obtenix.qmsdk.mqtt.MqttUtil;

import stubs.device.Device;

/**
 * The phone app as its user starts it: launched, 马上开始 on the first start screen, then logged in on Login with
 * a number and password, up to the contacts home.
 */
public final class Phone {
    /** The seed phone user (10001), the owner of the home device HD0001123456. */
    public static final String TEL = "13800000001", PWD = "123456";

    private Phone() {
    }

    /** The seed user logged in, on the contacts home. */
    public static Device seed() {
        return login(Device.launch(), TEL, PWD);
    }

    /** Logs in from the first start screen the launched app shows; returns on the contacts home. */
    public static Device login(Device d, String tel, String pwd) {
        if (!d.waitUntil(() -> d.has("tv_first_use_startnow"), 20000)) throw new IllegalStateException("no first start screen:\n" + d.screen());
        d.passTime(600);
        d.run("tap tv_first_use_startnow");
        d.run("type et_login_tel " + tel);
        d.run("type et_login_passwd " + pwd);
        d.run("tap tv_login_confirm");
        // the contacts come from the server once the message link is up
        if (!d.waitUntil(() -> d.has("civ_master_contact_myphoto") && MqttUtil.getInst() != null && MqttUtil.getInst().isConnected(), 20000)) {
            throw new IllegalStateException("not logged in:\n" + d.screen());
        }
        // the screen switcher takes no new screen within 0.5 s of the last switch
        d.passTime(600);
        return d;
    }
}
