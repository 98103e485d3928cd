// Stand-in for com.github.mjdev.libaums.fs.UsbFile of libaums (published only as an AAR): the
// members BackupFragment calls.
package com.github.mjdev.libaums.fs;

import java.io.IOException;

public interface UsbFile {

    UsbFile createDirectory(String name) throws IOException;

    UsbFile createFile(String name) throws IOException;

    String getName();

    boolean isDirectory();

    long getLength();

    void delete() throws IOException;
}
