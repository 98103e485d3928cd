// Stand-in for com.github.mjdev.libaums.fs.FileSystem of libaums (published only as an AAR): the
// members BackupFragment calls.
package com.github.mjdev.libaums.fs;

public interface FileSystem {

    UsbFile getRootDirectory();

    String getVolumeLabel();
}
