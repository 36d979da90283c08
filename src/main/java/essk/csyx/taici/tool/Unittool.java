package essk.csyx.taici.tool;

import android.app.Activity;
import android.content.Context;
import android.media.SoundPool;
import android.widget.Button;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import essk.csyx.taici.R;

import java.util.Random;

/*
 * State shared by the game's activities, and the helpers they call.
 */
public class Unittool {
	// WeChat app id under which the shares are registered
	public static final String APP_ID = "wx8d3f6a5c1b2e7f90";

	public static int money;// coins
	public static int oldCheckPoint;// highest unlocked level
	public static int newCheckPoint;// level being played
	public static int all, no, yes, chance;// answer statistics
	public static int drawable;// background of the level button being set
	public static int imgId;// raw clip of the current puzzle
	public static int sharePage;// message page that the last share started from
	public static float widthRatio, heightRatio, size;// 480 x 800 reference to screen
	public static boolean music, checkMusicPlay, click, image, isShare, isShop, isStart, isMain;
	public static String answer, words, tip, buyText;// current puzzle
	public static Random ran;
	public static SoundPool soundPool;
	public static Activity act;// game screen that the offer wall opens over

	private static DB db;
	private static Context dbContext;

	/* The app's one database. */
	public static DB getDB(Context context) {
		Context app = context.getApplicationContext();
		// Keyed on the application context, so every activity of one process shares one DB. Only a
		// different application context, as between test runs, builds a new one.
		if (null == db || dbContext != app) {
			db = new DB(app, "taici.db", null, 1);
			dbContext = app;
		}
		return db;
	}

	/* A level button; resets drawable to the open level's background. */
	public static Button getButton(int id, Activity activity) {
		// Reset before the lookup, so a background chosen for an earlier button never carries over
		// to this one.
		drawable = R.drawable.checkpoint;
		return (Button) activity.findViewById(id);
	}

	/* Loads the puzzle of newCheckPoint. */
	public static void loadPuzzle(Activity activity) {
		String[] s = getDB(activity).selectEssk();
		// getIdentifier gives 0 when no raw resource has that name, and imgId is then 0.
		imgId = activity.getResources().getIdentifier(s[0], "raw", activity.getPackageName());
		tip = s[1];
		answer = s[2];
		words = s[3];
		buyText = s[4];
	}

	/* Plays sound n (1 button, 2 page, 3 input, 4 seekhelp, 5 input_down, 6 win, 7 error). */
	public static void startMusic(int n, Context context) {
		if (music && null != soundPool) {
			// Full volume on both channels, lowest priority, no loop, normal rate. With music off
			// or no pool yet, nothing plays.
			soundPool.play(n, 1, 1, 0, 0, 1);
		}
	}

	public static IWXAPI getAPI(Context context) {
		// Each call builds and registers a fresh API object; callers share no instance.
		IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID, true);
		api.registerApp(APP_ID);
		return api;
	}

	/* Only the free-coins share of page 5 pays. */
	public static boolean isReward() {
		return 5 == sharePage;
	}
}
