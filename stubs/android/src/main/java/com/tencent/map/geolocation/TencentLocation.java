// Stand-in for the Tencent location SDK's com.tencent.map.geolocation.TencentLocation (not on
// Maven Central): a position fix, only the members the app calls.
package com.tencent.map.geolocation;

public interface TencentLocation {
	int ERROR_OK = 0;
	int ERROR_UNKNOWN = 404;

	double getLatitude();

	double getLongitude();
}
