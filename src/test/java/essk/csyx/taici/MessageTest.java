package essk.csyx.taici;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import essk.csyx.taici.tool.DB;
import essk.csyx.taici.tool.Unittool;
import essk.csyx.taici.wxapi.WXEntryActivity;

import cn.domob.offer.wall.data.Wall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/* The hint and the shares, from the game screen. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	/**
	 * The "message" extra chooses the page: 11 hint, 3 recharge, 5 share, 12 share reward; a
	 * missing extra reads as 0 and fails the check.
	 */
	private static MessigeActivity open(int message) throws Exception {
		Intent intent = App.next(MessigeActivity.class);
		assertEquals(message, intent.getIntExtra("message", 0));
		return Robolectric.buildActivity(MessigeActivity.class, intent).setup().get();
	}

	private static String text(MessigeActivity page) {
		return ((TextView) page.findViewById(R.id.textView_message)).getText().toString();
	}

	/**
	 * After writing the coins and level 1, the main activity is destroyed and built anew so it
	 * loads those values before level 1 is played.
	 */
	private static App gameWithCoins(int coins) throws Exception {
		App app = App.start();
		Unittool.getDB(app.main.get()).updataUser(coins + "", "1");
		app.main.pause().stop().destroy();
		app.main = Robolectric.buildActivity(ErshisikuaitaiciActivity.class).setup();
		app.play(1);
		return app;
	}

	@Test
	public void hintBuysALockedLetterAndSavesIt() throws Exception {
		App app = gameWithCoins(5);
		GameActivity game = app.game.get();
		game.findViewById(R.id.button_hint).performClick();
		MessigeActivity page = open(11);
		page.findViewById(R.id.button_message_ok).performClick();
		assertTrue(page.isFinishing());
		assertEquals(1, Unittool.buyText.length());
		// buyText holds bought slot positions as digit characters, so "2" means slot 2 of the
		// answer.
		int slot = Unittool.buyText.charAt(0) - '0';
		DB db = Unittool.getDB(game);
		assertEquals(Unittool.buyText, db.selectEsskBT());
		// The hint price is taken from the coins and the unlocked level stays 1.
		assertEquals((5 - MessigeActivity.HINT_PRICE) + "_1", db.selectUser().toString());
		app.game.pause().resume();
		String letter = Unittool.answer.charAt(slot) + "";
		Wall.waitFor(() -> letter.equals(App.slots(game).get(slot).getText().toString()));
		// A bought letter is fixed in its slot and cannot be tapped back, while the hint button
		// stays usable.
		assertFalse(App.slots(game).get(slot).isClickable());
		assertTrue(game.findViewById(R.id.button_hint).isClickable());
		assertEquals((5 - MessigeActivity.HINT_PRICE) + "", ((Button) game.findViewById(R.id.textView_money)).getText().toString());
	}

	@Test
	public void hintWithTooFewCoinsBuysNothingAndLeadsToRecharge() throws Exception {
		App app = gameWithCoins(MessigeActivity.HINT_PRICE - 1);
		app.game.get().findViewById(R.id.button_hint).performClick();
		MessigeActivity page = open(11);
		page.findViewById(R.id.button_message_ok).performClick();
		// With one coin too few the page stays open and turns into a not-enough-coins message with
		// the offer-wall button shown.
		assertFalse(page.isFinishing());
		assertTrue(text(page), text(page).startsWith("金币不足"));
		assertEquals(View.VISIBLE, page.findViewById(R.id.button_message_wall).getVisibility());
		// Nothing is bought: buyText stays the text "null" in memory and in the database, and the
		// coins are unchanged.
		assertEquals("null", Unittool.buyText);
		assertEquals("null", Unittool.getDB(page).selectEsskBT());
		assertEquals(MessigeActivity.HINT_PRICE - 1, Unittool.money);
	}

	/* Recharge, free coins, share: WeChat answers through WXEntryActivity. */
	private static WXEntryActivity shareFreeCoins(App app) throws Exception {
		// The first OK on the recharge page shows the free-coin offer naming 10 coins and the
		// second starts the share; sharePage 5 is the page a cancelled share opens again.
		app.game.get().findViewById(R.id.button_recharge).performClick();
		MessigeActivity recharge = open(3);
		recharge.findViewById(R.id.button_message_ok).performClick();
		assertTrue(text(recharge).contains("10"));
		recharge.findViewById(R.id.button_message_ok).performClick();
		assertTrue(recharge.isFinishing());
		assertEquals(5, Unittool.sharePage);
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, App.next(WXEntryActivity.class))
				.setup().get();
		return entry;
	}

	@Test
	public void freeCoinsShareThatSucceedsPaysTenCoins() throws Exception {
		App app = gameWithCoins(0);
		WXAPIFactory.setAnswer(BaseResp.ErrCode.ERR_OK);
		WXEntryActivity entry = shareFreeCoins(app);
		MessigeActivity reward = open(12);
		assertTrue(entry.isFinishing());
		assertTrue(text(reward).contains("10"));
		assertEquals(10, Unittool.money);
		assertEquals("10_1", Unittool.getDB(reward).selectUser().toString());
		app.game.pause().resume();
		assertEquals("10", ((Button) app.game.get().findViewById(R.id.textView_money)).getText().toString());
	}

	@Test
	public void cancelledSharePaysNothingAndShowsItsPageAgain() throws Exception {
		App app = gameWithCoins(0);
		// With ERR_USER_CANCEL the share page opens again and no coins are paid.
		WXAPIFactory.setAnswer(BaseResp.ErrCode.ERR_USER_CANCEL);
		shareFreeCoins(app);
		MessigeActivity again = open(5);
		assertEquals(View.VISIBLE, again.findViewById(R.id.button_message_ok).getVisibility());
		assertEquals(0, Unittool.money);
		assertEquals("0_1", Unittool.getDB(again).selectUser().toString());
	}

	@Test
	public void rechargeTurnsThePointsEarnedOnTheOfferWallIntoCoins() throws Exception {
		Wall wall = new Wall();
		try {
			Wall.install("com.example.weather");
			App app = gameWithCoins(0);
			GameActivity game = app.game.get();
			game.findViewById(R.id.button_recharge).performClick();
			MessigeActivity recharge = open(3);
			recharge.findViewById(R.id.button_message_wall).performClick();
			assertTrue(recharge.isFinishing());
			// The offer wall opens as a dialog whose view belongs to the game activity, not to the
			// recharge page that has already finished.
			wall.attach(ShadowDialog.getLatestDialog());
			assertTrue(wall.view.getContext() == game);
			wall.present();
			wall.send("domob://launch?pkg=com.example.weather&id=102");
			wall.waitForRequest("arp:act");
			wall.send("domob://close");
			// Closing the wall makes the game take the whole balance as coins: 20 coins, and the
			// server's balance falls back to 0.
			Wall.waitFor(() -> "20".equals(((Button) game.findViewById(R.id.textView_money)).getText().toString()));
			assertEquals(20, Unittool.money);
			assertEquals("20_1", Unittool.getDB(game).selectUser().toString());
			assertEquals(0, wall.server.balance());
		} finally {
			// The server is stopped in finally so its port is closed even when a check fails.
			wall.server.stop();
		}
	}
}
