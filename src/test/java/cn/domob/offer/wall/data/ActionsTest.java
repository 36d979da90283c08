package cn.domob.offer.wall.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/* The actions that the template sends to OfferWallView, each reported to the server. */
@RunWith(RobolectricTestRunner.class)
public class ActionsTest {
	private Wall wall;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		wall = new Wall();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// present must follow load, because send needs the web view that load finds through
		// attach.
		wall.load(activity);
		wall.present();
	}

	@After
	public void tearDown() {
		wall.server.stop();
	}

	/**
	 * Each call takes the next intent not yet read, so two calls return two different started
	 * activities.
	 */
	private Intent started() {
		return shadowOf(activity.getApplication()).getNextStartedActivity();
	}

	@Test
	public void downloadStartsFinishesAndOpensTheInstallerThenInstallActivates() throws Exception {
		String download = "domob://download?url=" + wall.server.base() + "/apk/words.apk&pkg=com.example.words&id=101";
		wall.send(download);
		// The same download is sent twice, and the second one is expected to report
		// download_repeat rather than start again.
		wall.send(download);
		wall.waitForRequest("erp:download_repeat");
		wall.waitForRequest("erp:download_finish");
		assertTrue(wall.server.requests().contains("erp:download_start"));
		assertTrue(wall.server.requests().contains("crp:item_clicked"));
		// The installer is expected to be the first activity started since setUp, with the APK
		// file named after the package.
		Intent installer = started();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertTrue(installer.getData().getPath().endsWith("com.example.words.apk"));
		// The finished offer is in the appeal's done list.
		wall.send("domob://initAppeal?callback=appealCallback");
		assertTrue(wall.js(), wall.js().startsWith("appealCallback(") && wall.js().contains("\"101\""));

		// Registering the package with a launcher activity comes before the package-added
		// broadcast, which leads to the activation report arp:act and a launch of that package.
		Wall.install("com.example.words");
		activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.words")));
		Wall.waitFor(() -> wall.server.requests().contains("arp:act"));
		assertTrue(wall.server.requests().contains("erp:install_success"));
		assertEquals("com.example.words", started().getComponent().getPackageName());
		// After the activation, the server's balance for the app is expected to be 30.
		assertEquals(30, wall.server.balance());
	}

	@Test
	public void deadDownloadReportsFailed() throws Exception {
		wall.send("domob://download?url=" + wall.server.base() + "/missing&pkg=com.example.words&id=101");
		wall.waitForRequest("erp:download_failed");
		assertFalse(wall.server.requests().contains("erp:download_finish"));
	}

	@Test
	public void launchOpensAnInstalledAppOrFallsBackToTheFailsafe() throws Exception {
		Wall.install("com.example.weather");
		wall.send("domob://launch?pkg=com.example.weather&id=102");
		wall.waitForRequest("erp:la_success");
		wall.waitForRequest("arp:act");
		assertEquals("com.example.weather", started().getComponent().getPackageName());

		String failsafe = Uri.encode(Uri.encode("domob://toast?msg=fallback"));
		wall.send("domob://launch?pkg=com.example.gone&failsafe=" + failsafe + "&id=102");
		wall.waitForRequest("erp:la_failed");
		wall.waitForRequest("erp:la_failsafe_success");
		assertEquals("fallback", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void inAppPageLoadsAndReportsItsSteps() throws Exception {
		String page = wall.server.base() + "/apk/page";
		wall.send("domob://inapp?url=" + Uri.encode(page) + "&id=101");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		WebView web = (WebView) Wall.find(dialog.getWindow().getDecorView(), WebView.class);
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		// Robolectric's WebView does not load pages, so the test calls onPageFinished itself to
		// bring about load_success.
		shadowOf(web).getWebViewClient().onPageFinished(web, page);
		wall.waitForRequest("erp:load_success");
		// Dismissing the dialog after the page has finished should report close_lp and not
		// load_cancel.
		dialog.dismiss();
		wall.waitForRequest("erp:close_lp");
		assertFalse(wall.server.requests().contains("erp:load_cancel"));
	}

	@Test
	public void toastOutappReportsAndAppealDoWhatTheySay() throws Exception {
		wall.send("domob://toast?msg=hello&id=101");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());

		wall.send("domob://outapp?url=" + Uri.encode("http://example.com/x") + "&id=101");
		Intent view = started();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.com/x", view.getDataString());
		wall.send("domob://outapp?url=" + Uri.encode("intent://open#Intent;scheme=demo;package=com.example.words;end") + "&id=101");
		assertEquals("com.example.words", started().getPackage());

		wall.send("domob://impReport?ids=101,102&trs=tr101,tr102");
		wall.waitForRequest("erp:show_list");

		wall.send("domob://appealinfo?name=Li&id=101&email=li@example.com");
		// The success toast comes only after the rt4 request has been answered, so the test waits
		// for that request first and then for the toast.
		wall.waitForRequest("rt4");
		Wall.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("li@example.com", OfferPrefs.getInstance().getEmail(activity));
		wall.send("domob://initAppeal?callback=appealCallback");
		assertNotNull(wall.js());
		assertTrue(wall.js().contains("li@example.com"));
	}
}
