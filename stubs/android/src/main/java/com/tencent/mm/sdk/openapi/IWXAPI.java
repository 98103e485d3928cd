// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI (not on Maven Central): the
// calls the app makes to share through WeChat.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(SendMessageToWX.Req req);
}
