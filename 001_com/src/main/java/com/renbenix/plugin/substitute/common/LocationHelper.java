package com.renbenix.plugin.substitute.common;

import android.content.Context;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

/**
 * One position fix through Tencent location: start asks for updates and runs the callback on
 * each fix; the uploader (C2SMethod.uploadLocation) stops it.
 */
public class LocationHelper implements TencentLocationListener {

    private final TencentLocationManager manager;
    private TencentLocation lastLocation;
    private Runnable onLocation;
    private boolean started;

    public LocationHelper(Context context) {
        manager = TencentLocationManager.getInstance(context);
    }

    public void start(Runnable onLocation) {
        this.onLocation = onLocation;
        started = true;
        manager.requestLocationUpdates(TencentLocationRequest.create(), this);
    }

    public void stop() {
        manager.removeUpdates(this);
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /** The last fix, null before the first one. */
    public TencentLocation getLastLocation() {
        return lastLocation;
    }

    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
        if (error == TencentLocation.ERROR_OK) {
            lastLocation = location;
            if (onLocation != null)
                onLocation.run();
        } else {
            L.e("location error " + error + ": " + reason);
        }
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {
    }
}
