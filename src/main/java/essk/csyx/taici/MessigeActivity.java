/*
 * show() fills the text and buttons for a message code, and onclick reads the stored code to
 * choose what OK does: buy a hint letter, switch recharge to the free-coins share, or share to the
 * WeChat timeline. The wall button, visible only for recharge, opens the offer wall over the game
 * activity held in Unittool.act and turns all points earned there into coins once the wall closes.
 * Coins, progress and bought letters live in Unittool statics and are written to the database as
 * they change.
 */
package essk.csyx.taici;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.domob.offer.wall.data.DomobOfferWallErrorInfo;
import cn.domob.offer.wall.data.DomobOfferWallManager;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

import essk.csyx.taici.tool.DB;
import essk.csyx.taici.tool.Unittool;

/*
 * Message page over the game, chosen by the int extra "message": 2 seek help, 3 recharge,
 * 4 share, 5 free coins, 11 hint, 12 and 13 a share that succeeded.
 */
public class MessigeActivity extends Activity {
	// Coins that one hint letter costs
	public static final int HINT_PRICE = 3;
	// Coins that the free-coins share pays
	public static final int SHARE_REWARD = 10;
	// Offer wall publisher id
	public static final String PUBLISHER_ID = "96ZJ2lYQzeB0DwTBdA";
	private TextView text;
	private Button ok;
	/**
	 * The code last shown; show() updates it, so switching from 3 to 5 also changes what OK does.
	 */
	private int message;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_message);
		text = (TextView) findViewById(R.id.textView_message);
		ok = (Button) findViewById(R.id.button_message_ok);
		// A missing extra gives 0, which takes the default branch: a share-success text with no OK
		// button.
		show(getIntent().getIntExtra("message", 0), "");
	}

	private void show(int message, String prefix) {
		this.message = message;
		String okText = "分享";
		String msg;
		switch (message) {
		case 2:
			msg = "把这道题分享给好友，请他们帮忙吧！";
			break;
		case 3:
			msg = "分享游戏可免费获得" + SHARE_REWARD + "金币，也可以到积分墙赚取金币。";
			okText = "免费金币";
			break;
		case 4:
			msg = "分享给好友，一起来猜台词吧！";
			break;
		case 5:
			msg = "分享游戏给好友，可获得" + SHARE_REWARD + "金币！";
			break;
		case 11:
			msg = "花费" + HINT_PRICE + "金币，揭示一个字？";
			okText = "购买";
			break;
		case 12:
			// The reward goes into Unittool.money each time code 12 is shown; this method does not
			// write it to the database.
			Unittool.money += SHARE_REWARD;
			msg = "分享成功，获得" + SHARE_REWARD + "金币！";
			okText = null;
			break;
		default:
			msg = "分享成功！";
			okText = null;
			break;
		}
		text.setText(prefix + msg);
		// A null OK text hides the button, leaving only close for codes 12, 13 and the default.
		ok.setVisibility(null == okText ? View.GONE : View.VISIBLE);
		ok.setText(okText);
		// The offer wall button shows only for the recharge message.
		findViewById(R.id.button_message_wall).setVisibility(3 == message ? View.VISIBLE : View.GONE);
	}

	public void onclick(View view) {
		Unittool.startMusic(1, this);
		switch (view.getId()) {
		case R.id.button_message_ok:
			if (11 == message) {
				buyLetter();
			} else if (3 == message) {
				// OK on recharge does not share; it switches to message 5, whose OK then shares.
				show(5, "");
			} else {
				// The current code (2, 4 or 5) becomes sharePage for the WeChat reply handler.
				share(message);
			}
			break;
		case R.id.button_message_wall:
			// The wall runs over the game activity, so this page can finish straight away.
			recharge();
			finish();
			break;
		case R.id.button_message_close:
			finish();
			break;
		}
	}

	/* Buys one letter: a random slot not yet bought is added to buyText. */
	private void buyLetter() {
		if (Unittool.money < HINT_PRICE) {
			show(3, "金币不足！");
			return;
		}
		// buyText holds bought slot indices as digits, and the string "null" counts as none; with
		// an answer of length 4 and buyText "13", free becomes "02" and one of '0' or '2' is
		// appended.
		String bought = "null".equals(Unittool.buyText) ? "" : Unittool.buyText;
		StringBuilder free = new StringBuilder();
		for (int i = 0; i < Unittool.answer.length(); i++) {
			if (-1 == bought.indexOf("" + i)) {
				free.append(i);
			}
		}
		// When every slot is already bought, no coins are taken and the page just closes.
		if (0 < free.length()) {
			Unittool.buyText = bought + free.charAt(Unittool.ran.nextInt(free.length()));
			Unittool.money -= HINT_PRICE;
			DB db = Unittool.getDB(this);
			db.updataEssk(Unittool.buyText);
			db.updataUser(Unittool.money + "", Unittool.oldCheckPoint + "");
			Unittool.isShop = true;
		}
		finish();
	}

	/* Shares through WeChat; its answer comes back to wxapi.WXEntryActivity. */
	private void share(int page) {
		Unittool.sharePage = page;
		WXTextObject textObject = new WXTextObject();
		// Code 2 shares the current level number and tip as a question; every other code shares
		// the general invite.
		textObject.text = 2 == page ? "《二十四块台词》第" + Unittool.newCheckPoint + "关，" + Unittool.tip + "，你知道答案吗？"
				: "我在玩《二十四块台词》，听台词猜电影，一起来玩吧！";
		WXMediaMessage msg = new WXMediaMessage(textObject);
		msg.description = textObject.text;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds gives each request its own transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		Unittool.getAPI(this).sendReq(req);
		finish();
	}

	/* Opens the offer wall over the game; when it closes, earned points become coins. */
	private void recharge() {
		final Activity game = Unittool.act;
		final DomobOfferWallManager manager = new DomobOfferWallManager(game, PUBLISHER_ID);
		manager.setConsumeListener(new DomobOfferWallManager.ConsumeListener() {
			@Override
			public void onConsumeSucess(int totalPoint, int consumePoint, DomobOfferWallManager.ConsumeStatus status) {
				// Only SUCCEED changes coins; the coin and view updates are posted to the game's
				// UI thread.
				if (DomobOfferWallManager.ConsumeStatus.SUCCEED != status) {
					return;
				}
				game.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// consumePoint, not totalPoint, is added, so consuming 50 points adds 50
						// coins.
						Unittool.money += consumePoint;
						Unittool.getDB(game).updataUser(Unittool.money + "", Unittool.oldCheckPoint + "");
						((Button) game.findViewById(R.id.textView_money)).setText(Unittool.money + "");
					}
				});
			}

			@Override
			public void onConsumeFailed(DomobOfferWallErrorInfo status) {
			}
		});
		manager.setCheckPointsListener(new DomobOfferWallManager.CheckPointsListener() {
			@Override
			public void onCheckPointsSucess(int points, int count) {
				// Zero points skip consuming; a positive balance is consumed in one call.
				if (0 < points) {
					manager.consumePoints(points);
				}
			}

			@Override
			public void onCheckPointsFailed(DomobOfferWallErrorInfo status) {
			}
		});
		manager.setAddWallListener(new DomobOfferWallManager.AddWallListener() {
			@Override
			public void onAddWallSucess() {
			}

			@Override
			public void onAddWallFailed(DomobOfferWallErrorInfo status) {
			}

			@Override
			public void onAddWallClose() {
				// Closing the wall starts the chain checkPoints, then consumePoints, then the coin
				// update.
				manager.checkPoints();
			}
		});
		manager.loadOfferWall();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes only this page and returns to the game below.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
