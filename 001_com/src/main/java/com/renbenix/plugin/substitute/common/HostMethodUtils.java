package com.renbenix.plugin.substitute.common;

import com.renbenix.plugincommon.HostInterfaceManager;

/**
 * Values only the host has, asked for through HostApplicationItf.hostMethod.
 */
public class HostMethodUtils {

    /** The host app's name (R.string.app_name of the host). */
    public static String get_app_name() {
        return (String) HostInterfaceManager.getHostApplicationItf().hostMethod("get_app_name", null, null);
    }
}
