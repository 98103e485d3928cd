// Stand-in for an NFC tag held to the phone: the shell's `nfc ID` (the tag's UID in hex, e.g. 04C03A0A615780)
// hands the top activity the tag intent the NFC service delivers to a foreground app (ACTION_TAG_DISCOVERED
// with EXTRA_ID and EXTRA_TAG), through onNewIntent.
package stubs.device;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

final class Nfc {
    private Nfc() {
    }

    static void tag(Device d, String hexId) {
        byte[] id = new byte[hexId.length() / 2];
        for (int i = 0; i < id.length; i++) {
            id[i] = (byte) Integer.parseInt(hexId.substring(2 * i, 2 * i + 2), 16);
        }
        Activity top = d.top();
        if (top == null) throw new IllegalStateException("nfc: no activity on the screen");
        Intent intent = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED);
        intent.setComponent(top.getComponentName());
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(NfcAdapter.EXTRA_ID, id);
        intent.putExtra(NfcAdapter.EXTRA_TAG, Tag.createMockTag(id, new int[0], new Bundle[0], 0L));
        top.startActivity(intent);
        d.pump();
    }
}
