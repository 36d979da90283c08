/*
 * Stand-in for the WeChat SDK (not served by any registry); the WeChat app is a host that cannot
 * be had here. Only the members that the app calls.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
