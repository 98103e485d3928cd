package com.renbenix.plugin.substitute.common;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Handler;
import android.os.Message;

import com.renbenix.plugincommon.HostInterfaceManager;

/**
 * 读卡: 活动收到的 NFC 标签 (TAG/TECH/NDEF_DISCOVERED) 的卡号 (UID, 大写十六进制, 如
 * "04C03A0A615780") 以消息 11014 交给全局 "NFCHandler" (下单页, 开卡页, 刷卡支付页登记的 Handler).
 */
public class NfcReader {

    /** 是标签 intent 时处理它并返回 true */
    public static boolean onIntent(Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if (!NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) && !NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                && !NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            return false;
        }
        byte[] id = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
        if (id == null) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            id = tag == null ? null : tag.getId();
        }
        Object handler = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("NFCHandler");
        if (id != null && handler instanceof Handler) {
            StringBuilder hex = new StringBuilder();
            for (byte b : id) {
                hex.append(String.format("%02X", b));
            }
            Message.obtain((Handler) handler, 11014, hex.toString()).sendToTarget();
        }
        return true;
    }
}
