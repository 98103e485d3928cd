// Stand-in for com.github.mjdev.libaums.partition.Partition of libaums (published only as an AAR):
// a partition of a drive; with no drives there are none.
package com.github.mjdev.libaums.partition;

import com.github.mjdev.libaums.fs.FileSystem;

public class Partition {

    private Partition() {
    }

    public FileSystem getFileSystem() {
        return null;
    }
}
