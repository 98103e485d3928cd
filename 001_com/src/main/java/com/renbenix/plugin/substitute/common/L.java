package com.renbenix.plugin.substitute.common;

import android.util.Log;

/**
 * Short log calls under the plugin's tag.
 */
public class L {

    private static final String TAG = "sub";

    public static void e(String msg) {
        Log.e(TAG, "" + msg);
    }
}
