package essk.csyx.taici;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.domob.offer.wall.data.Wall;

import essk.csyx.taici.tool.Unittool;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/* Drives the app as a player would, from its start. */
class App {
	ActivityController<ErshisikuaitaiciActivity> main;
	ActivityController<GameActivity> game;

	/* Starts the app at WelcomeActivity and opens the main screen that the splash asks for. */
	static App start() throws Exception {
		// These fields are static and outlive a test. Resetting the ones that steer the start
		// makes each test begin alike.
		Unittool.isMain = false;
		Unittool.isShop = false;
		Unittool.click = false;
		Unittool.sharePage = 0;
		Start.setUpHost();
		App app = new App();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		app.main = Robolectric.buildActivity(ErshisikuaitaiciActivity.class, next(ErshisikuaitaiciActivity.class)).setup();
		return app;
	}

	/* The next activity started, which must be of the given class. */
	static Intent next(Class<? extends Activity> cls) throws Exception {
		Intent intent = Start.nextStarted();
		assertNotNull("nothing started", intent);
		if (!cls.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("started " + intent.getComponent().getClassName());
		}
		return intent;
	}

	/**
	 * Runs ms / 10 steps of 10 ms looper time and 10 ms sleep, so idle(100) advances 100 ms.
	 * Values below 10 do nothing.
	 */
	static void idle(int ms) throws Exception {
		for (int i = 0; i < ms / 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}

	/* The level page activity that holds the level (1..125). */
	Activity page(int level) {
		// 25 levels to a page: level 25 is on page0, level 26 on page1, level 125 on page4.
		return main.get().getLocalActivityManager().getActivity("page" + (level - 1) / 25);
	}

	Button levelButton(int level) {
		// Button number within its page: level 26 gives button1, level 50 gives button25.
		int id = main.get().getResources().getIdentifier("button" + ((level - 1) % 25 + 1), "id", "essk.csyx.taici");
		return (Button) page(level).findViewById(id);
	}

	/* Taps the level's button; when it starts a game, opens it and waits for its grid. */
	GameActivity play(int level) throws Exception {
		main.get().findViewById(R.id.button_start).performClick();
		levelButton(level).performClick();
		return openGame();
	}

	GameActivity openGame() throws Exception {
		game = Robolectric.buildActivity(GameActivity.class, next(GameActivity.class)).setup();
		final GameActivity g = game.get();
		// The grid counts as filled once button_21 has text.
		Wall.waitFor(() -> !"".equals(((Button) g.findViewById(R.id.button_21)).getText().toString()));
		// The intro highlights and restores the last cell 30 and 60 ms after showing it.
		idle(100);
		return g;
	}

	static Button cell(Activity game, int index) {
		return (Button) game.findViewById(game.getResources().getIdentifier("button_" + (index + 1), "id", "essk.csyx.taici"));
	}

	/* Touches the grid cell holding the character, as a finger down and up over it. */
	static void touch(Activity game, char c) throws Exception {
		// indexOf finds the first cell holding the character, so a repeated character always
		// touches the same cell.
		touchCell(game, Unittool.words.indexOf(c));
	}

	static void touchCell(Activity game, int index) throws Exception {
		View grid = game.findViewById(R.id.frameLayout_ontouch);
		// Cell centre on the 480 x 800 reference: 7 columns 480/7 wide, rows 69 high, offset 30
		// and 34. Index 8 gives (69 + 30, 69 + 34) = (99, 103), both divided by widthRatio.
		float x = (Math.round((index % 7) * 480f / 7) + 30) / Unittool.widthRatio;
		float y = ((index / 7) * 69 + 34) / Unittool.widthRatio;
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Gives the game time to handle the touch before the next one.
		idle(30);
	}

	static void spell(Activity game, String answer) throws Exception {
		for (char c : answer.toCharArray()) {
			touch(game, c);
		}
	}

	/* The answer slots that the puzzle uses, left to right. */
	static List<Button> slots(Activity game) {
		ViewGroup frame = (ViewGroup) ((ViewGroup) game.findViewById(R.id.frameLayout_button)).getChildAt(0);
		List<Button> slots = new ArrayList<Button>();
		for (int i = 0; i < frame.getChildCount(); i++) {
			// Only visible slots count; the puzzle hides the ones it doesn't use.
			if (View.VISIBLE == frame.getChildAt(i).getVisibility()) {
				slots.add((Button) frame.getChildAt(i));
			}
		}
		return slots;
	}
}
