/*
 * Stand-in for the WeChat SDK (not served by any registry); the WeChat app is a host that cannot
 * be had here. Only the members that the app calls.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
	}

	public int errCode;
	public String transaction;
}
