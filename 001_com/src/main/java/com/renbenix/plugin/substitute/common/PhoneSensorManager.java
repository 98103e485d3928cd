/*
 * Registers and unregisters Android sensor listeners through the host application's SensorManager.
 * Listeners are tracked by class name, so each listener class has at most one listener registered.
 * Registering again with the same class replaces the earlier listener.
 */
package com.renbenix.plugin.substitute.common;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.renbenix.plugincommon.HostInterfaceManager;

import java.util.HashMap;

/**
 * 手机传感器管理类
 *
 */
public class PhoneSensorManager {
    /**
     * Keyed by listener class name, so two instances of one class share a single slot.
     */
    private static HashMap<String, SensorEventListener> mSensorListenerMap = new HashMap<>();

    /**
     * 注册传感器监听
     *
     * @param type     传感器类型
     * @param speed    采样频率
     */
    public static void regSensor(SensorEventListener listener, int type, int speed) {
        if (listener != null) {
            // The earlier listener of this class is unregistered from all its sensors before the
            // new one is added.
            if (mSensorListenerMap.get(listener.getClass().getName()) != null) {
                SensorManager oldManager = (SensorManager) HostInterfaceManager.getHostApplicationItf().getApplication().getSystemService(Context.SENSOR_SERVICE);
                oldManager.unregisterListener(mSensorListenerMap.remove(listener.getClass().getName()));
            }
            SensorManager sensorManager = (SensorManager) HostInterfaceManager.getHostApplicationItf().getApplication().getSystemService(Context.SENSOR_SERVICE);
            // getDefaultSensor returns null when the device has no sensor of this type.
            Sensor sensor = sensorManager.getDefaultSensor(type);
            sensorManager.registerListener(listener, sensor, speed);
            // Stored after registering, so unRegSensor can later find the instance by its class.
            mSensorListenerMap.put(listener.getClass().getName(), listener);
        }
    }

    /**
     * 注销传感器监听
     */
    public static void unRegSensor(Class classType, int type) {
        // Does nothing when no listener of that class is stored. Otherwise it detaches the stored
        // listener from the default sensor of the given type and removes the map entry.
        if (classType != null && mSensorListenerMap.get(classType.getName()) != null) {
            SensorManager sensorManager = (SensorManager) HostInterfaceManager.getHostApplicationItf().getApplication().getSystemService(Context.SENSOR_SERVICE);
            Sensor sensor = sensorManager.getDefaultSensor(type);
            sensorManager.unregisterListener(mSensorListenerMap.get(classType.getName()), sensor);
            mSensorListenerMap.remove(classType.getName());
        }
    }

}
