package essk.csyx.taici;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import cn.domob.offer.wall.data.DomobOfferWallManager;

import offerwall.OfferWallServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;

/*
 * Starts the app under Robolectric, which hosts it here, with the offer wall pointed at its
 * server's stand-in: launches WelcomeActivity, lets the
 * splash finish its import, opens the main screen it asks for, prints the activity reached and
 * writes a picture of each screen passed under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/* The host's part: the device knows every clip (one second long). */
	public static void setUpHost() {
		// Every data source gets a clip of 1000 ms with no preparation delay. Set before any
		// activity is built, so the first clip already finds its info.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/* Runs the main looper until an activity is started, or gives null after ten seconds. */
	public static Intent nextStarted() throws InterruptedException {
		// 1000 rounds of idle plus a 10 ms sleep come to about ten seconds. The sleep lets
		// background threads, such as the splash import, post their results to the looper.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (null != next) {
				return next;
			}
			Thread.sleep(10);
		}
		return null;
	}

	public static void picture(Activity activity, String name) throws Exception {
		// Idling first runs pending layout, so the decor view has a size. A zero width or height
		// makes createBitmap throw.
		shadowOf(Looper.getMainLooper()).idle();
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void start() throws Exception {
		setUpHost();
		// The offer wall talks to its server's stand-in on this machine.
		OfferWallServer server = new OfferWallServer(new File("stubs/offers.json"));
		// Set before any activity is built, so every wall request of this run goes to the local
		// server.
		DomobOfferWallManager.setEndpoint(server.endpoint());
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		picture(welcome, "1-welcome");
		Intent next = nextStarted();
		// Built from the intent the splash started, so the main screen sees the extras the splash
		// put there.
		Activity main = Robolectric.buildActivity(ErshisikuaitaiciActivity.class, next).setup().get();
		System.out.println("Reached " + main.getClass().getName());
		picture(main, "2-main");
		server.stop();
	}
}
