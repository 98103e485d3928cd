// Stand-in for the Tencent location SDK's com.tencent.map.geolocation.TencentLocationRequest
// (not on Maven Central): the default request; it carries no options here.
package com.tencent.map.geolocation;

public class TencentLocationRequest {
	public static TencentLocationRequest create() {
		return new TencentLocationRequest();
	}
}
