// Stand-in for the Tencent location SDK's com.tencent.map.geolocation.TencentLocationManager (not
// on Maven Central): answers a request once, on the main looper, with the newest last-known fix of
// Android's LocationManager (error ERROR_UNKNOWN when there is none or no permission).
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class TencentLocationManager {
	private static TencentLocationManager instance;

	private final LocationManager locationManager;
	private final Set<TencentLocationListener> listeners = new HashSet<>();

	private TencentLocationManager(Context context) {
		locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized TencentLocationManager getInstance(Context context) {
		if (instance == null)
			instance = new TencentLocationManager(context);
		return instance;
	}

	/** Returns 0 (accepted); the answer comes later on the main looper. */
	public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
		listeners.add(listener);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!listeners.contains(listener))
					return;
				final Location fix = lastKnown();
				if (fix == null) {
					listener.onLocationChanged(null, TencentLocation.ERROR_UNKNOWN, "no location");
					return;
				}
				listener.onLocationChanged(new TencentLocation() {
					@Override
					public double getLatitude() {
						return fix.getLatitude();
					}

					@Override
					public double getLongitude() {
						return fix.getLongitude();
					}
				}, TencentLocation.ERROR_OK, "OK");
			}
		});
		return 0;
	}

	public void removeUpdates(TencentLocationListener listener) {
		listeners.remove(listener);
	}

	private Location lastKnown() {
		Location best = null;
		try {
			for (String provider : locationManager.getProviders(false)) {
				Location l = locationManager.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime()))
					best = l;
			}
		} catch (SecurityException e) {
			return null;
		}
		return best;
	}
}
