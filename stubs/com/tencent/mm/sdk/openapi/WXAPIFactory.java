/*
 * Stand-in for the WeChat SDK (not served by any registry); the WeChat app is a host that cannot
 * be had here. Only the members that the app calls.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/*
 * The stand-in api does what WeChat does after a share: it starts the app's
 * wxapi.WXEntryActivity with the answer in the intent. It answers as a user who cancelled unless
 * a test has called setAnswer.
 */
public class WXAPIFactory {
	private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
	private static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";
	private static int answer = BaseResp.ErrCode.ERR_USER_CANCEL;

	/* For tests: the errCode of the answers to come. */
	public static void setAnswer(int errCode) {
		answer = errCode;
	}

	/**
	 * Ignores appId and checkSignature, which the WeChat SDK uses to register and verify WeChat.
	 */
	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(context.getPackageName(),
						context.getPackageName() + ".wxapi.WXEntryActivity"));
				intent.putExtra(EXTRA_ERR_CODE, answer);
				intent.putExtra(EXTRA_TRANSACTION, req.transaction);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (null == intent || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				BaseResp resp = new SendMessageToWX.Resp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
				resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
