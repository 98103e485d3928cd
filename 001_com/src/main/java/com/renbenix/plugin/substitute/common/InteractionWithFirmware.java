package com.renbenix.plugin.substitute.common;

import java.io.ByteArrayOutputStream;

/**
 * Commands to the serial board. A command is "$bT^", head, body, checksum; the writer appends
 * "\r\n". The body starts with the board's serial number where one is given; the board answers
 * with the next head (ask serial 0x30 -> 0x31, angle 0x32 -> 0x33, power 0x34 -> 0x35).
 * Numbers go as decimal ASCII text, so commands stay ASCII.
 */
public class InteractionWithFirmware {

    public static final byte HEAD_ASK_SERIAL = 0x30;
    public static final byte HEAD_ADJ_ANGLE = 0x32;
    public static final byte HEAD_POWER = 0x34;
    public static final byte HEAD_YX_POWER = 0x36;

    private static final byte[] MAGIC = {'$', 'b', 'T', '^'};

    /** XOR of head and all body bytes. */
    public static byte makeCheckSum(str_fm_t fm) {
        return checkSum(fm.head, fm.body);
    }

    public static byte[] makeAskSerialCmd() {
        return frame(HEAD_ASK_SERIAL, new byte[0]);
    }

    /** body: sn, cmd, dx, ',', dy */
    public static byte[] makeAdjAngCmd(str_ang_t ang, byte[] sn) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(sn, 0, sn.length);
        body.write(ang.cmd);
        body.write(ang.dx, 0, ang.dx.length);
        body.write(',');
        body.write(ang.dy, 0, ang.dy.length);
        return frame(HEAD_ADJ_ANGLE, body.toByteArray());
    }

    /** body: sn, power */
    public static byte[] makePowerCmd(int power, byte[] sn) {
        return frame(HEAD_POWER, snAndNumber(sn, power));
    }

    /** body: sn, power */
    public static byte[] makeYXPowerCmd(int power, byte[] sn) {
        return frame(HEAD_YX_POWER, snAndNumber(sn, power));
    }

    private static byte[] snAndNumber(byte[] sn, int number) {
        byte[] text = String.valueOf(number).getBytes();
        byte[] body = new byte[sn.length + text.length];
        System.arraycopy(sn, 0, body, 0, sn.length);
        System.arraycopy(text, 0, body, sn.length, text.length);
        return body;
    }

    private static byte[] frame(byte head, byte[] body) {
        byte[] out = new byte[MAGIC.length + 1 + body.length + 1];
        System.arraycopy(MAGIC, 0, out, 0, MAGIC.length);
        out[MAGIC.length] = head;
        System.arraycopy(body, 0, out, MAGIC.length + 1, body.length);
        out[out.length - 1] = checkSum(head, body);
        return out;
    }

    private static byte checkSum(byte head, byte[] body) {
        byte sum = head;
        for (byte b : body) {
            sum ^= b;
        }
        return sum;
    }
}
