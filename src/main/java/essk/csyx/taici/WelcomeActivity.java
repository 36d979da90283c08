/*
 * Shows a splash layout while a background thread loads seven sound effects into a shared
 * SoundPool, opens the database and sets up the static game state in Unittool. A Handler created
 * on the UI thread then starts ErshisikuaitaiciActivity and finishes this one. On the first start,
 * when no user row exists, it inserts the default user row and imports every level of data.json
 * into the puzzle table. During that import, random() shuffles the order of each level's entries
 * and the characters of each entry's words string. On later starts it reloads the counters and
 * music setting saved in the user row instead.
 */
package essk.csyx.taici;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import essk.csyx.taici.tool.DB;
import essk.csyx.taici.tool.Unittool;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Splash screen: loads sounds and, on first start, fills the database from data.json.
 */
public class WelcomeActivity extends Activity {
	/**
	 * Opened on the worker thread from Unittool.getDB and used for every read and write in this
	 * screen.
	 */
	private DB db;
	/**
	 * Result of db.select(): null exactly when the user table has no row, which marks the first
	 * start.
	 */
	private String text;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setWindowAnimations(R.anim.anim_image_width_);
		setContentView(R.layout.page_welcome);
		// Created in onCreate, so it is bound to the UI thread's looper and handleMessage starts
		// the next screen on the UI thread although the message comes from the worker thread.
		Handler hand = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				WelcomeActivity.this.startActivity(new Intent(WelcomeActivity.this, ErshisikuaitaiciActivity.class));
				WelcomeActivity.this.finish();
			}
		};
		new Thread() {
			@Override
			public void run() {
				// Load the sound effects
				SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
				// Published before the loads so other screens reuse this same pool.
				Unittool.soundPool = soundPool;
				soundPool.load(WelcomeActivity.this, R.raw.button, 0);
				soundPool.load(WelcomeActivity.this, R.raw.page, 0);
				soundPool.load(WelcomeActivity.this, R.raw.input, 0);
				soundPool.load(WelcomeActivity.this, R.raw.seekhelp, 0);
				soundPool.load(WelcomeActivity.this, R.raw.input_down, 0);
				soundPool.load(WelcomeActivity.this, R.raw.win, 0);
				soundPool.load(WelcomeActivity.this, R.raw.error, 0);
				Unittool.newCheckPoint = 0;
				Unittool.checkMusicPlay = true;
				db = Unittool.getDB(WelcomeActivity.this);
				text = db.select();
				if (null == text) {
					// First start: create the user row and import the puzzles
					Unittool.chance = 100;
					Unittool.ran = new Random();
					try {
						db.insertUser();
						// Collects the whole file as one string with line breaks dropped, then is
						// reused below as the buffer for each scrambled word.
						StringBuffer sb = new StringBuffer();
						BufferedReader br = new BufferedReader(new InputStreamReader(getAssets().open("data.json")));
						while (true) {
							String s = br.readLine();
							if (null != s) {
								sb.append(s);
							} else {
								break;
							}
						}
						br.close();
						JSONObject jo = new JSONObject(sb.toString());
						// Level keys run from "1" to the number of keys, so i covers each of them
						// once.
						int joLength = jo.length() + 1;
						for (int i = 1; i < joLength; i++) {
							int[] id;
							// Ordinary levels get a ten-slot order array, level 12 a fifteen-slot
							// one.
							if (12 != i) {
								if (1 == i) {
									// Level 1 keeps these five entries first; random() fills the
									// other five from {0, 2, 5, 6, 8}.
									id = new int[]{4, 7, 1, 9, 3, -1, -1, -1, -1, -1};
								} else {
									id = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
								}
							} else {
								id = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
							}
							// id becomes the order in which this level's entries are inserted,
							// e.g. level 1 gives 4, 7, 1, 9, 3 followed by 0, 2, 5, 6, 8 in random
							// order.
							id = random(id);
							JSONArray ja1 = jo.getJSONArray(i + "");
							int length = ja1.length();
							for (int j = 0; j < length; j++) {
								// A permutation of 0..20 in which no interior value is its
								// predecessor plus one; position y of the scrambled string takes
								// words[checkId[y]], so a checkId starting 5, 0 puts the sixth
								// character first.
								int[] checkId = random(new int[]{-2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2});
								JSONObject jo1 = ja1.getJSONObject(id[j]);
								String words = jo1.getString("words");
								int l = words.length();
								// Clears the buffer, which still holds the file text already
								// parsed into jo.
								sb.delete(0, sb.length());
								for (int y = 0; y < l; y++) {
									sb.append(words.charAt(checkId[y]));
								}
								String tip = jo1.getString("tip");
								tip = tip.replace("name", "\u7247\u540d");
								tip = tip.replace("actor", "\u6f14\u5458");
								tip = tip.replace("role", "\u89d2\u8272");
								// Rows get autoincrement ids in insertion order, so level order
								// and shuffled entry order decide each puzzle's id; buyText starts
								// as the literal string "null".
								db.insertEssk(jo1.getString("audio_id"), tip, jo1.getString("answer"), sb.toString(), "null");
							}
						}
					} catch (Exception e) {
						// Any read or JSON failure ends the import here, and startup still
						// continues to the music flag and the handler.
						e.printStackTrace();
					}
					Unittool.music = true;
				} else {
					// Split as "alll_no_yes_chance", e.g. "12_3_9_85" gives all 12, no 3, yes 9,
					// chance 85.
					StringBuffer sb = db.selectUserChance();
					String[] data = sb.toString().split("_");
					Unittool.all = Integer.valueOf(data[0]);
					Unittool.no = Integer.valueOf(data[1]);
					Unittool.yes = Integer.valueOf(data[2]);
					Unittool.chance = Integer.valueOf(data[3]);
					Unittool.ran = new Random();
					sb.delete(0, sb.length());
					if ("1".equals(db.selectUserMusic().toString())) {
						Unittool.music = true;
					} else {
						Unittool.music = false;
					}
				}
				// Sent only after all setup, so the next screen sees the Unittool fields already
				// filled.
				hand.sendEmptyMessage(1);
			}
		}.start();
	}

	/*
	 * Keys are ignored while the splash screen is shown.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/*
	 * Fills the array with a random permutation of its indices. For length 21 no
	 * element (except the first and last) may directly follow its predecessor;
	 * otherwise, if the first entry is preset, the first five entries are kept.
	 */
	public static final int[] random(int[] id) {
		int length = id.length;
		Random ran = new Random();
		// Length 21 is the character scramble; every other length is an entry order.
		switch (length) {
			case 21:
				// Each slot keeps drawing until the value is not yet in the array, so callers must
				// pass values outside 0..length-1 for the free slots.
				for (int i = 0; i < length; i++) {
					boolean start = true;
					while (start) {
						int newId = ran.nextInt(length);
						attempt:
						{
							for (int j = 0; j < length; j++) {
								if (newId == id[j])
									break attempt;
								if (j == (length - 1)) {
									id[i] = newId;
									// A value equal to the previous slot plus one is rejected for
									// slots 1 to 19; it stays in id[i] until replaced, so the next
									// draw also skips it, and the unconstrained last slot takes
									// whatever value remains.
									if (0 != i && (length - 1) != i) {
										if (id[i - 1] + 1 == newId) {
											break attempt;
										}
									}
									start = false;
								}
							}
						}
					}
				}
				break;
			default:
				int a = 0;
				// A preset first entry means slots 0 to 4 are fixed, so filling starts at index 5
				// and draws only values missing from them.
				if (-1 != id[0]) {
					a = 5;
				}
				for (int i = a; i < length; i++) {
					boolean start = true;
					while (start) {
						int newId = ran.nextInt(length);
						attempt:
						{
							for (int j = 0; j < length; j++) {
								if (newId == id[j])
									break attempt;
								if (j == (length - 1)) {
									id[i] = newId;
									start = false;
								}
							}
						}
					}
				}
				break;
		}
		return id;
	}
}
