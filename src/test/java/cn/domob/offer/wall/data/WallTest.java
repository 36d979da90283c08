/*
 * Checks the wall's lifecycle and its points API against the local OfferWallServer: presenting the
 * offer list, the failure paths, points credited by activations and their consumption, repeated
 * orders, and template updates. Each test gets a new Wall, with its own server, and a bare
 * Activity. setUp does not load the wall, so each test decides when to load it and with which
 * server settings. Results are read from Wall.events, from the last evaluated JavaScript and from
 * the server's request log.
 */
package cn.domob.offer.wall.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/*
 * Loading the wall, checking and consuming points through DomobOfferWallManager, against the
 * server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WallTest {
	private Wall wall;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		wall = new Wall();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		wall.server.stop();
	}

	@Test
	public void wallPresentsTheOffersWithInstalledOnesMarkedAndCloses() throws Exception {
		Wall.install("com.example.weather");
		wall.load(activity);
		// While no newer template is stored, the page is loaded from the bundled asset.
		assertEquals("file:///android_asset/index.html", shadowOf(wall.web).getLastLoadedUrl());
		wall.present();
		assertTrue(wall.events.contains("success"));
		String js = wall.js();
		JSONArray offers = new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'))).getJSONArray("todo_list");
		assertEquals(2, offers.length());
		assertEquals("单词王", offers.getJSONObject(0).getString("name"));
		// Only the weather package was installed before the load, so only the second offer is
		// marked installed.
		assertFalse(offers.getJSONObject(0).getBoolean("installed"));
		assertTrue(offers.getJSONObject(1).getBoolean("installed"));
		wall.waitForRequest("erp:wall_present");
		assertTrue(wall.server.requests().containsAll(java.util.Arrays.asList("rt2", "rt1")));
		// The wall holds the activity in portrait while it is shown, and closing it returns the
		// orientation to unspecified.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		wall.send("domob://close");
		assertTrue(wall.events.contains("close"));
		assertFalse(wall.view.isShown());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
		wall.waitForRequest("erp:wall_close");
		// The config named the report addresses; the next load sends the start report there.
		wall.load(activity);
		wall.waitForRequest("arp:sdk_start");
	}

	@Test
	public void serverThatFailsGivesAddWallFailedAndAnEmptyList() throws Exception {
		// When the server fails, the listener receives code 500, and the template's callback is
		// evaluated with no argument, which leaves an empty list.
		wall.server.setFailing(true);
		wall.load(activity);
		wall.present();
		assertTrue(wall.events.toString(), wall.events.contains("failed 500"));
		assertFalse(wall.events.contains("success"));
		assertEquals("initTemplateCallback()", wall.js());
		// A wall loaded with no add-wall listener gets its empty list too.
		DomobOfferWallManager manager = wall.manager(activity);
		// With the listener removed, the page still has to get its empty callback.
		manager.setAddWallListener(null);
		Dialog before = ShadowDialog.getLatestDialog();
		manager.loadOfferWall();
		wall.attach(before);
		wall.present();
		assertEquals("initTemplateCallback()", wall.js());
	}

	@Test
	public void pointsComeFromActivationsAndAreConsumed() throws Exception {
		Wall.install("com.example.weather");
		wall.load(activity);
		wall.present();
		wall.send("domob://launch?pkg=com.example.weather&id=102");
		wall.waitForRequest("arp:act");
		DomobOfferWallManager manager = wall.manager(activity);
		manager.checkPoints();
		// The activation is expected to credit 20 points with 0 consumed. Spending 15 leaves a
		// total of 5, so a request for 10 comes back OUT_OF_POINT with 0 consumed. A later check
		// then reports 5 points with 15 consumed.
		Wall.waitFor(() -> wall.events.contains("points 20 0"));
		manager.consumePoints(15);
		Wall.waitFor(() -> wall.events.contains("consume 5 15 SUCCEED"));
		manager.consumePoints(10);
		Wall.waitFor(() -> wall.events.contains("consume 5 0 OUT_OF_POINT"));
		manager.checkPoints();
		Wall.waitFor(() -> wall.events.contains("points 5 15"));
		// An order sent twice is refused the second time.
		HashMap<String, String> order = new HashMap<String, String>();
		order.put("cpt", "1");
		order.put("orid", "42");
		final String[] status = new String[2];
		// Each order is sent only after the previous reply has arrived. The same orid 42 is
		// expected to give status 1 the first time and 3 the second time.
		for (int i = 0; i < 2; i++) {
			final int n = i;
			new OfferWallClient(activity).consumePoints(new OfferWallClient.ConsumeCallback() {
				@Override
				public void onConsumed(ConsumeResponse res) {
					status[n] = res.getStatus() + "";
				}

				@Override
				public void onError(DomobOfferWallErrorInfo error) {
					status[n] = "error";
				}
			}, order);
			Wall.waitFor(() -> status[n] != null);
		}
		assertEquals("1", status[0]);
		assertEquals("3", status[1]);
	}

	@Test
	public void pointsCheckFailsOnAnErrorAWrongOridAndNoConnection() throws Exception {
		DomobOfferWallManager manager = wall.manager(activity);
		wall.server.setFailing(true);
		manager.checkPoints();
		Wall.waitFor(() -> wall.events.contains("points failed 500"));
		wall.server.setFailing(false);
		wall.server.setWrongOrid(true);
		manager.checkPoints();
		// A wrong orid from the server gives code 3000, for both checking and consuming points.
		Wall.waitFor(() -> wall.events.contains("points failed 3000"));
		manager.consumePoints(1);
		Wall.waitFor(() -> wall.events.contains("consume failed 3000"));
		// Binding port 0 gets a free loopback port. The endpoint is pointed at that port and the
		// socket is then closed, so nothing is listening there and the check fails with code -1.
		ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		DomobOfferWallManager.setEndpoint("http://127.0.0.1:" + closed.getLocalPort() + "/ow/android/a");
		closed.close();
		manager.checkPoints();
		Wall.waitFor(() -> wall.events.contains("points failed -1"));
	}

	@Test
	public void newerTemplateIsUnzippedAndLoadedTheNextTime() throws Exception {
		// Builds in memory a zip holding a single index.html, which the server offers as template
		// version 2.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("index.html"));
		zip.write("<html>template 2</html>".getBytes("UTF-8"));
		zip.close();
		wall.server.setTemplate("2", bytes.toByteArray());
		wall.load(activity);
		// The prefs record version 2 once the download has finished, and by then the zip is
		// expected to be unzipped under files/domob_android_ow_tpl.
		Wall.waitFor(() -> "2".equals(OfferPrefs.getInstance().getModelVersion(activity)));
		File index = new File(activity.getFilesDir(), "domob_android_ow_tpl/index.html");
		assertEquals("<html>template 2</html>", new String(java.nio.file.Files.readAllBytes(index.toPath()), "UTF-8"));
		// The wall is closed first, so the next load opens a new dialog, and that load is expected
		// to use the unzipped file instead of the asset.
		wall.send("domob://close");
		wall.load(activity);
		assertEquals("file://" + index.getAbsolutePath(), shadowOf(wall.web).getLastLoadedUrl());
	}
}
