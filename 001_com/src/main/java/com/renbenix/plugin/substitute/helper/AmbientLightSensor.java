package com.renbenix.plugin.substitute.helper;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.renbenix.plugin.substitute.common.DeviceLEDUtils;

/**
 * LED mode "2" (automatic): the light sensor switches the device LED on in the dark and off in
 * daylight. Registered through PhoneSensorManager, which keeps one listener of this class.
 */
public class AmbientLightSensor implements SensorEventListener {

    /** Below this many lux the LED is on. */
    private static final float DARK_LUX = 10f;

    /** The LED state last set, null before the first reading. */
    private Boolean ledOn;

    @Override
    public void onSensorChanged(SensorEvent event) {
        boolean dark = event.values[0] < DARK_LUX;
        if (ledOn == null || ledOn != dark) {
            ledOn = dark;
            if (dark)
                DeviceLEDUtils.openLED();
            else
                DeviceLEDUtils.closeLED();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
