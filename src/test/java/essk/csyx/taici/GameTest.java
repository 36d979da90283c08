/*
 * Tests the puzzle game end to end under Robolectric, each test starting the app with App.start:
 * the first-start import of the data.json puzzles into the tc table, locked and open level
 * buttons, solving by spelling an answer, coin rewards, giving characters back from answer slots,
 * view rescaling, the next level and the over screen, back and menu navigation, and the saved
 * music setting. The helpers change static fields in Unittool that the game code reads:
 * newCheckPoint chooses the puzzle selectEssk returns and oldCheckPoint holds the highest unlocked
 * level. Saved progress is checked through selectUser, whose text is coins, an underscore, then
 * the unlocked level.
 */
package essk.csyx.taici;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.domob.offer.wall.data.Wall;

import essk.csyx.taici.tool.DB;
import essk.csyx.taici.tool.Unittool;
import essk.csyx.taici.view.MyLinearButton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.List;

/* The import, the level pages and play, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	/**
	 * Works by setting the global newCheckPoint, so later reads of that field see this level too,
	 * not the one a running game was opened with.
	 */
	private static String answerOf(DB db, int level) {
		Unittool.newCheckPoint = level;
		// Index 2 of the selectEssk row is the answer; index 3 is the character grid, as the
		// repeated-character test uses it.
		return db.selectEssk()[2];
	}

	/**
	 * Keeps the current coins and raises only the level, in both the static field and the user
	 * row, then pauses and resumes the main activity so it runs its resume steps with the new
	 * unlock state.
	 */
	private static void unlock(App app, int level) {
		Unittool.oldCheckPoint = level;
		Unittool.getDB(app.main.get()).updataUser(Unittool.money + "", level + "");
		app.main.pause().resume();
	}

	private static void win(GameActivity game) throws Exception {
		App.spell(game, Unittool.answer);
		// The win view is looked up until it exists, because it does not appear in the same step
		// as the last character.
		Wall.waitFor(() -> null != game.findViewById(R.id.button_win));
	}

	@Test
	public void firstStartImportsEveryPuzzleAndOpensTheMainScreen() throws Exception {
		App app = App.start();
		assertTrue(app.main.get().findViewById(R.id.frameLayout_main).isShown());
		InputStream in = RuntimeEnvironment.getApplication().getAssets().open("data.json");
		JSONObject data = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		DB db = Unittool.getDB(app.main.get());
		// Reads the tc table directly, so the checks cover what the import wrote rather than what
		// the screens show.
		Cursor c = db.getReadableDatabase().rawQuery("select id, tip, answer, words from tc order by id", null);
		// 125 puzzles in all; level 125 is the last, as the over-screen test relies on.
		assertEquals(125, c.getCount());
		while (c.moveToNext()) {
			String tip = c.getString(1);
			String answer = c.getString(2);
			String words = c.getString(3);
			// Every tip is one of three kinds: film title, actor or role.
			assertTrue(tip, "片名".equals(tip) || "演员".equals(tip) || "角色".equals(tip));
			// Each grid holds 21 characters and contains every character of its answer, so any
			// answer can be spelled from its own grid.
			assertEquals(21, words.length());
			for (char ch : answer.toCharArray()) {
				assertTrue(words + " lacks " + ch, words.indexOf(ch) >= 0);
			}
		}
		c.close();
		// Level 1 keeps entries 4, 7, 1, 9 and 3 of its key first.
		JSONArray first = data.getJSONArray("1");
		int[] kept = { 4, 7, 1, 9, 3 };
		for (int i = 0; i < kept.length; i++) {
			// i + 1 is the level, so level 2 must hold the answer of entry 7 of group "1".
			assertEquals(first.getJSONObject(kept[i]).getString("answer"), answerOf(db, i + 1));
		}
	}

	@Test
	public void lockedLevelDoesNothingAndOpenLevelStartsItsPuzzle() throws Exception {
		App app = App.start();
		// The start button switches the main activity to the level pages without starting another
		// activity.
		app.main.get().findViewById(R.id.button_start).performClick();
		assertTrue(app.main.get().findViewById(R.id.viewPager_checkpoint).isShown());
		Button locked = app.levelButton(2);
		// A locked level shows no number, and clicking it must start no activity at all.
		assertEquals("", locked.getText().toString());
		locked.performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		assertEquals("1", app.levelButton(1).getText().toString());
		app.levelButton(1).performClick();
		GameActivity game = app.openGame();
		assertEquals(1, Unittool.newCheckPoint);
		assertEquals(answerOf(Unittool.getDB(game), 1), Unittool.answer);
		// The picture for the puzzle comes from a drawable whose entry name begins with "clip".
		assertEquals("clip", game.getResources().getResourceEntryName(Unittool.imgId).substring(0, 4));
		// The game shows one empty slot per answer character.
		assertEquals(Unittool.answer.length(), App.slots(game).size());
	}

	@Test
	public void rightAnswerWinsPaysOneCoinAndUnlocksTheNextLevel() throws Exception {
		App app = App.start();
		GameActivity game = app.play(1);
		win(game);
		// The win page shows the reward after "X " as a full-width digit; a first solve pays one
		// coin.
		assertEquals("X １", ((Button) game.findViewById(R.id.button_win_money)).getText().toString());
		assertEquals(1, Unittool.money);
		assertEquals("1_2", Unittool.getDB(game).selectUser().toString());
		// Back on the level pages, level 2 is open.
		game.findViewById(R.id.button_menu).performClick();
		// Pause and resume make the main activity read the new unlock state before the level
		// button is checked.
		app.main.pause().resume();
		assertEquals("2", app.levelButton(2).getText().toString());
	}

	@Test
	public void replayedLevelPaysNothing() throws Exception {
		App app = App.start();
		// With level 3 unlocked, solving level 1 is a replay below the highest level: it pays
		// nothing and the row stays at 0 coins and level 3.
		unlock(app, 3);
		GameActivity game = app.play(1);
		win(game);
		assertEquals("X ０", ((Button) game.findViewById(R.id.button_win_money)).getText().toString());
		assertEquals(0, Unittool.money);
		assertEquals("0_3", Unittool.getDB(game).selectUser().toString());
	}

	@Test
	public void wrongFullAnswerFlashesRedAndATappedSlotGivesItsCharacterBack() throws Exception {
		App app = App.start();
		GameActivity game = app.play(1);
		String answer = Unittool.answer;
		// Reversing the answer fills every slot in a wrong order, which must not count as a win.
		App.spell(game, new StringBuilder(answer).reverse().toString());
		List<Button> slots = App.slots(game);
		// A full wrong answer turns the slots red; after a further pause they are still red and no
		// win view exists.
		Wall.waitFor(() -> 0xffff0000 == slots.get(0).getCurrentTextColor());
		App.idle(300);
		assertNull(game.findViewById(R.id.button_win));
		assertEquals(0xffff0000, slots.get(1).getCurrentTextColor());
		// The reversed spelling puts the answer's last character in slot 0, so that character's
		// grid cell is hidden until the slot is tapped.
		char last = answer.charAt(answer.length() - 1);
		Button cell = App.cell(game, Unittool.words.indexOf(last));
		assertEquals(View.GONE, cell.getVisibility());
		slots.get(0).performClick();
		App.idle(50);
		assertEquals("", slots.get(0).getText().toString());
		assertEquals(View.VISIBLE, cell.getVisibility());
		// Emptying one slot takes the red off the rest, which go back to white.
		assertEquals(0xffffffff, slots.get(1).getCurrentTextColor());
		// A wrong answer unlocks nothing.
		assertEquals(1, Unittool.oldCheckPoint);
	}

	@Test
	public void tappedSlotOfARepeatedCharacterGivesBackItsOwnCell() throws Exception {
		App app = App.start();
		// Level 1 becomes a puzzle whose answer repeats a character that two cells hold.
		DB db = Unittool.getDB(app.main.get());
		String old = answerOf(db, 1);
		char a = old.charAt(0);
		String words = db.selectEssk()[3];
		int k = 0;
		// Finds the first grid cell holding neither the first nor the second answer character and
		// overwrites it with the first; for an answer starting "xy" and a grid starting "xyz", k
		// is 2 and z becomes x, so the grid holds x twice and still holds y.
		while (words.charAt(k) == a || words.charAt(k) == old.charAt(1)) {
			k++;
		}
		words = words.substring(0, k) + a + words.substring(k + 1);
		db.getWritableDatabase().execSQL("update tc set answer=?, words=? where id=1",
				new Object[] { "" + a + a + old.charAt(1), words });
		GameActivity game = app.play(1);
		// The first and last index of the repeated character point at two different cells.
		int first = Unittool.words.indexOf(a);
		int second = Unittool.words.lastIndexOf(a);
		App.touchCell(game, first);
		App.touchCell(game, second);
		// Slot 1 was filled from the second cell, so tapping it must bring back that cell and
		// leave slot 0 and the first cell as they were.
		App.slots(game).get(1).performClick();
		App.idle(50);
		assertEquals(a + "", App.slots(game).get(0).getText().toString());
		assertEquals(View.GONE, App.cell(game, first).getVisibility());
		assertEquals(View.VISIBLE, App.cell(game, second).getVisibility());
		// Refilling slot 1 and adding the second character completes the answer, proving the
		// given-back cell still works.
		App.touchCell(game, second);
		App.touch(game, old.charAt(1));
		Wall.waitFor(() -> null != game.findViewById(R.id.button_win));
	}

	@Test
	public void viewsGivenTheirLayoutParamsAgainScaleThemOnce() throws Exception {
		App app = App.start();
		GameActivity game = app.play(1);
		Button hint = (Button) game.findViewById(R.id.button_hint);
		View grid = game.findViewById(R.id.frameLayout_ontouch);
		MyLinearButton linear = new MyLinearButton(game, null);
		// Builds a fresh view with fixed layout params to check scaling outside of an inflated
		// layout.
		linear.setLayoutParams(new LinearLayout.LayoutParams(120, 60));
		float hintText = hint.getTextSize();
		float linearText = linear.getTextSize();
		int hintWidth = hint.getLayoutParams().width;
		int linearWidth = linear.getLayoutParams().width;
		int gridTop = ((ViewGroup.MarginLayoutParams) grid.getLayoutParams()).topMargin;
		// Giving each view its own layout params again must leave sizes, widths and margins
		// unchanged, so scaling is applied once, not on every call.
		for (View v : new View[] { hint, grid, linear }) {
			v.setLayoutParams(v.getLayoutParams());
		}
		// Text sizes are floats, so they are compared within 0.01.
		assertEquals(hintText, hint.getTextSize(), 0.01);
		assertEquals(linearText, linear.getTextSize(), 0.01);
		assertEquals(hintWidth, hint.getLayoutParams().width);
		assertEquals(linearWidth, linear.getLayoutParams().width);
		assertEquals(gridTop, ((ViewGroup.MarginLayoutParams) grid.getLayoutParams()).topMargin);
	}

	@Test
	public void nextLevelOpensItsPuzzleAndLevel125EndsOnTheOverScreen() throws Exception {
		App app = App.start();
		GameActivity game = app.play(1);
		win(game);
		// On a middle level the win button finishes this game and starts the next one, read here
		// as level 2.
		game.findViewById(R.id.button_win).performClick();
		assertTrue(game.isFinishing());
		GameActivity second = app.openGame();
		assertEquals(2, Unittool.newCheckPoint);
		assertEquals(answerOf(Unittool.getDB(second), 2), Unittool.answer);

		// Level 125 is unlocked directly; its win button shows the over view inside the same
		// activity instead of finishing it.
		unlock(app, 125);
		game = app.play(125);
		win(game);
		game.findViewById(R.id.button_win).performClick();
		assertNotNull(game.findViewById(R.id.textView_over));
		assertFalse(game.isFinishing());
	}

	@Test
	public void backReturnsToTheLevelPagesAndMenuToTheMainScreen() throws Exception {
		App app = App.start();
		ErshisikuaitaiciActivity main = app.main.get();
		GameActivity game = app.play(1);
		// The back key finishes the game, and the main activity is still on the level pages
		// afterwards.
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(game.isFinishing());
		app.main.pause().resume();
		assertTrue(main.findViewById(R.id.viewPager_checkpoint).isShown());

		game = app.play(1);
		game.findViewById(R.id.button_game_back).performClick();
		assertTrue(game.isFinishing());

		game = app.play(1);
		win(game);
		game.findViewById(R.id.button_menu).performClick();
		assertTrue(game.isFinishing());
		app.main.pause().resume();
		// The menu button after a win leads to the main screen, not to the level pages.
		assertTrue(main.findViewById(R.id.frameLayout_main).isShown());
		assertFalse(main.findViewById(R.id.viewPager_checkpoint).isShown());

		// Back on the pages goes to the main screen, back there leaves the app.
		main.findViewById(R.id.button_start).performClick();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.findViewById(R.id.frameLayout_main).isShown());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void musicOffIsSavedAndReadBackAtTheNextStart() throws Exception {
		App app = App.start();
		assertTrue(Unittool.music);
		Button music = (Button) app.main.get().findViewById(R.id.button_music);
		music.performClick();
		// The button label changes to say that music is off.
		assertFalse(Unittool.music);
		assertEquals("音乐：关", music.getText().toString());
		// Starting again through WelcomeActivity must leave the flag false, and the user row keeps
		// "0" for off.
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		App.next(ErshisikuaitaiciActivity.class);
		assertFalse(Unittool.music);
		assertEquals("0", Unittool.getDB(app.main.get()).selectUserMusic().toString());
	}
}
