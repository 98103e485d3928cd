// Stand-in for com.github.mjdev.libaums.fs.UsbFileOutputStream of libaums (published only as an
// AAR): with no drives there is no file to write, so every write fails.
package com.github.mjdev.libaums.fs;

import java.io.IOException;
import java.io.OutputStream;

public class UsbFileOutputStream extends OutputStream {

    public UsbFileOutputStream(UsbFile file) {
    }

    @Override
    public void write(int b) throws IOException {
        throw new IOException("no USB drive");
    }
}
