package com.renbenix.plugin.substitute.update;

/**
 * Told by SoftwareUpdater when the update check ends without an install.
 */
public interface UpdateCallback {
    void onFinished();
}
