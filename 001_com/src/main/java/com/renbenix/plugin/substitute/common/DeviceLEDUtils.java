package com.renbenix.plugin.substitute.common;

import java.io.FileWriter;
import java.io.IOException;

/**
 * The home device's front LED, driven through its sysfs node. Off the device the node is absent
 * and the call does nothing.
 */
public class DeviceLEDUtils {

    private static final String LED_NODE = "/sys/class/leds/led/brightness";

    public static void openLED() {
        write("255");
    }

    public static void closeLED() {
        write("0");
    }

    private static void write(String value) {
        try {
            FileWriter writer = new FileWriter(LED_NODE);
            try {
                writer.write(value);
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            L.e("LED " + value + ": " + e.getMessage());
        }
    }
}
