package testing;

import com.renbenix.util.PreferenceUtil;

import stubs.device.Device;

/**
 * The home device's health pages (home variant, :wdmj:homeviewpager:): a device logged in whose health-cloud
 * ids (/app/user/getuuid) have come, so the pages fill in. The test class needs the board's shadow in its
 * Robolectric config ({@code @Config(shadows = Board.BoardDevice.class)}).
 */
public final class Health {
    /** The experience device 体验机 (user 10004): its health-cloud resident WD10004 is not certified yet. */
    public static final String EXPERIENCE = "EXP001123456";

    private Health() {
    }

    /** The seed device (resident WD10002: certified, with records, readings, interventions and a booking). */
    public static Device seed() {
        return ready(Home.seed());
    }

    /** The experience device logged in. */
    public static Device experience() {
        Device d = Home.start(EXPERIENCE);
        if (!d.waitUntil(() -> Home.text(d, "tv_subcontact_name").equals("体验机"), 30000)) {
            throw new IllegalStateException("the experience device did not log in:\n" + d.screen() + "\nthe app's log:\n" + Home.log());
        }
        return ready(d);
    }

    private static Device ready(Device d) {
        if (!d.waitUntil(() -> !PreferenceUtil.getInstance().getString("WDUUID", "").isEmpty(), 15000)) {
            throw new IllegalStateException("no health-cloud ids:\n" + d.screen());
        }
        return d;
    }
}
