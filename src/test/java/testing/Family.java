package testing;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A phone user of its own for a test that changes contacts, passwords or calls (the seed users stay as other
 * tests expect them): a new number registered on the server, and new home devices bound to it, each played by a
 * Peer logged in as the device.
 */
public final class Family {
    private static final AtomicLong next = new AtomicLong(System.currentTimeMillis() % 100000000);
    public static final String PWD = "123456";
    /** The phone user's number (password PWD) and id. */
    public final String tel;
    public final long id;

    private Family(String tel, long id) {
        this.tel = tel;
        this.id = id;
    }

    /** A new phone user, registered; no device yet. */
    public static Family create() {
        String tel = number();
        try (Peer p = Peer.newPhone(tel, PWD)) {
            return new Family(tel, p.id());
        }
    }

    /** A new 11-digit number no user has. */
    public static String number() {
        return String.format("137%08d", next.incrementAndGet() % 100000000);
    }

    /** A new home device, registered and logged in (not bound to anyone). */
    public static Peer newDevice() {
        String serial = String.format("HD%010d", next.incrementAndGet() % 10000000000L);
        return Peer.newDevice(serial, serial.substring(serial.length() - 4));
    }

    /** A new home device bound to this user (its master): each lists the other. */
    public Peer device() {
        Peer d = newDevice();
        d.bindTo(tel);
        return d;
    }
}
