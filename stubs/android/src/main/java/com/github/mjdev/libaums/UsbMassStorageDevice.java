// Stand-in for com.github.mjdev.libaums.UsbMassStorageDevice of libaums (published only as an AAR):
// finds no USB drives, so the other members are never reached.
package com.github.mjdev.libaums;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.github.mjdev.libaums.partition.Partition;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class UsbMassStorageDevice {

    private UsbMassStorageDevice() {
    }

    /** No drives here. */
    public static UsbMassStorageDevice[] getMassStorageDevices(Context context) {
        return new UsbMassStorageDevice[0];
    }

    public UsbDevice getUsbDevice() {
        return null;
    }

    public void init() throws IOException {
        throw new IOException("no USB drive");
    }

    public List<Partition> getPartitions() {
        return Collections.emptyList();
    }

    public void close() {
    }
}
