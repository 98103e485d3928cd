package com.renbenix.plugin.substitute.common;

/**
 * One 24-byte frame from the board:
 * [0..3] "$bT^", [4] head, [5..20] body (16 bytes), [21] checksum, [22..23] "\r\n".
 * The checksum is InteractionWithFirmware.makeCheckSum (XOR of head and body).
 */
public class str_fm_t {

    public static final int FRAME_LEN = 24;
    public static final int BODY_LEN = 16;

    public byte head;
    public byte[] body = new byte[BODY_LEN];
    public byte checksum;

    /** Reads the fields of a frame that starts at buf[0] (the magic is checked by the reader). */
    public static str_fm_t parse(byte[] buf) {
        str_fm_t fm = new str_fm_t();
        fm.head = buf[4];
        System.arraycopy(buf, 5, fm.body, 0, BODY_LEN);
        fm.checksum = buf[5 + BODY_LEN];
        return fm;
    }
}
