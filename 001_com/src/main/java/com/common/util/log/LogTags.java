package com.common.util.log;

/**
 * Log tags shared by the connection code.
 */
public class LogTags {

    public static final String TAG = "obtenix";
}
