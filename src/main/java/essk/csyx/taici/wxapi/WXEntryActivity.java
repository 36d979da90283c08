/*
 * Handles WeChat SDK callbacks after a share. onCreate passes the launching intent to the SDK,
 * which calls onReq or onResp. onResp works on a background thread, may store a reward in the
 * database, then posts codes to a main-thread handler that closes this screen and opens
 * MessigeActivity with a result code.
 */
package essk.csyx.taici.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import essk.csyx.taici.MessigeActivity;
import essk.csyx.taici.R;
import essk.csyx.taici.tool.Unittool;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	/**
	 * Created with the activity on the main thread, so its handleMessage runs there.
	 */
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case 1:
				finish();
				break;
			case 2:
				Intent i =new Intent(WXEntryActivity.this,MessigeActivity.class);
				// On success, message is 12 when sharePage is 5, otherwise 13.
				if(5==Unittool.sharePage)
				i.putExtra("message", 12);
				else
				i.putExtra("message", 13);
				startActivity(i);
				break;
			case 3:
				Intent i2 =new Intent(WXEntryActivity.this,MessigeActivity.class);
				// On failure, the sharePage value itself is the message code.
				i2.putExtra("message", Unittool.sharePage);
				startActivity(i2);
				break;
			}
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setWindowAnimations(R.anim.anim_image_width_);
		super.onCreate(savedInstanceState);
		Unittool.getAPI(this).handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq arg0) {
		Log.i("leiwuqing", "onReq");
	}

	@Override
	public void onResp(final BaseResp resp) {
		// The database write and sleeps run off the main thread; any exception is silently
		// dropped.
		new Thread(){
			public void run() {
				try{
				// Only ERR_OK counts as a successful share; every other code closes the page and
				// shows a message keyed by Unittool.sharePage.
				switch (resp.errCode) {
				case BaseResp.ErrCode.ERR_OK:
					//免费分享
					if(Unittool.isReward())
					{
						//跟新金币
						 Unittool.money+=MessigeActivity.SHARE_REWARD;
						// Money is raised only for this save and restored next line, so the
						// database holds money plus SHARE_REWARD while the in-memory value stays
						// unchanged.
						Unittool.getDB(WXEntryActivity.this).updataUser(Unittool.money+"", Unittool.oldCheckPoint+"");
						 Unittool.money-=MessigeActivity.SHARE_REWARD;
					}
						 Thread.sleep(100);
						 //关闭分享页面
						 handler.sendEmptyMessage(1);
						 Thread.sleep(100);
						 //弹出分享成功
						 handler.sendEmptyMessage(2);
					break;
					//关闭分享页面
				default:
					 handler.sendEmptyMessage(1);
					 Thread.sleep(100);
					 //弹出失败界面
					 handler.sendEmptyMessage(3);
					break;
				}
				}catch(Exception s)
				{
					
				}
			};
		}.start();
		
	}
}
