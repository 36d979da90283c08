/*
 * Main menu activity hosting the five level pages as embedded activities inside a ViewPager.
 * onCreate derives scale factors from a 480x800 design size, loads coins and progress from the
 * database, starts each level activity in the local activity manager and uses their decor views as
 * pager pages. The menu and the pager are shown one at a time: Start and the back key switch
 * between them, and onResume refreshes every level page and returns to the menu when
 * Unittool.isMain is set.
 */
package essk.csyx.taici;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import essk.csyx.taici.tool.DB;
import essk.csyx.taici.tool.Unittool;
import essk.csyx.taici.view.MyViewPager;

/*
 * Main screen: start, music, and the five level pages running inside it.
 */
public class ErshisikuaitaiciActivity extends ActivityGroup {
	/**
	 * The order here is the page order in the pager.
	 */
	private static final Class<?>[] PAGES = { CheckpointActivity1.class, CheckpointActivity2.class,
			CheckpointActivity3.class, CheckpointActivity4.class, CheckpointActivity5.class };
	private View main;
	private MyViewPager pager;
	/**
	 * Filled once in onCreate and reused, so the adapter never recreates a page.
	 */
	private final View[] pages = new View[PAGES.length];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Design-to-screen ratios; on a 720x1280 screen widthRatio is 480/720 = 0.667 and
		// heightRatio 800/1280 = 0.625.
		Unittool.widthRatio = 480f / dm.widthPixels;
		Unittool.heightRatio = 800f / dm.heightPixels;
		// Scaled text is (px * 2 / 3) / size sp, which makes it px / widthRatio on screen.
		Unittool.size = Unittool.widthRatio * dm.scaledDensity * 2 / 3;
		// The user row reads as "coins_level", so "25_3" gives 25 coins and oldCheckPoint 3; a
		// value without "_" makes user[1] throw.
		String[] user = Unittool.getDB(this).selectUser().toString().split("_");
		Unittool.money = Integer.valueOf(user[0]);
		Unittool.oldCheckPoint = Integer.valueOf(user[1]);
		setContentView(R.layout.page_main);
		main = findViewById(R.id.frameLayout_main);
		pager = (MyViewPager) findViewById(R.id.viewPager_checkpoint);
		for (int i = 0; i < PAGES.length; i++) {
			// Each level activity starts once under the ids "page0" to "page4", and its window's
			// decor view becomes a page.
			pages[i] = getLocalActivityManager().startActivity("page" + i, new Intent(this, PAGES[i]))
					.getDecorView();
		}
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Pages are the views themselves, so identity is the whole check.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// destroyItem detaches the view, so it can be added again when the page comes back
				// into range.
				container.addView(pages[position]);
				return pages[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Sound 2 plays on every page change, sound 1 on button clicks.
				Unittool.startMusic(2, ErshisikuaitaiciActivity.this);
			}
		});
		showMusic();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Back from a game: show the levels unlocked meanwhile.
		CheckpointActivity1.set();
		CheckpointActivity2.set();
		CheckpointActivity3.set();
		CheckpointActivity4.set();
		CheckpointActivity5.set();
		// A one-shot flag: cleared here so the menu is forced only once per setting.
		if (Unittool.isMain) {
			Unittool.isMain = false;
			showPages(false);
		}
	}

	public void onclick(View view) {
		Unittool.startMusic(1, this);
		switch (view.getId()) {
		case R.id.button_start:
			showPages(true);
			break;
		case R.id.button_music:
			// The new setting is saved as "1" or "0" before the button label is refreshed.
			Unittool.music = !Unittool.music;
			DB db = Unittool.getDB(this);
			db.updataUserMusic(Unittool.music ? "1" : "0");
			showMusic();
			break;
		}
	}

	private void showMusic() {
		((Button) findViewById(R.id.button_music)).setText(Unittool.music ? "音乐：开" : "音乐：关");
	}

	private void showPages(boolean show) {
		// Exactly one of the pager and the menu is visible.
		pager.setVisibility(show ? View.VISIBLE : View.GONE);
		main.setVisibility(show ? View.GONE : View.VISIBLE);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Taken here, before a level page that holds the focus would finish itself on it.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Only ACTION_DOWN acts, while ACTION_UP is still consumed; back on the pager returns
			// to the menu, back on the menu finishes.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (pager.getVisibility() == View.VISIBLE) {
					showPages(false);
				} else {
					finish();
				}
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
