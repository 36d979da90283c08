/*
 * Builds an offer wall manager against a local OfferWallServer, opens its dialog over an activity,
 * and then drives the dialog's OfferWebView in the way its page would. The constructor points the
 * manager endpoint at the server. load or attach then finds the OfferWallView and its web view,
 * and send, js and waitForRequest act on that view. Listener callbacks are added to events as
 * short strings such as "points 20 0", which tests poll through waitFor.
 */
package cn.domob.offer.wall.data;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import offerwall.OfferWallServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/* The offer wall over an activity, talking to the server's stand-in; records the listener calls. */
public class Wall implements DomobOfferWallManager.AddWallListener, DomobOfferWallManager.CheckPointsListener,
		DomobOfferWallManager.ConsumeListener {
	public final OfferWallServer server;
	/**
	 * A copy-on-write list lets tests read and poll the events while callbacks add to them.
	 */
	final List<String> events = new CopyOnWriteArrayList<String>();
	DomobOfferWallManager manager;
	public OfferWallView view;
	public OfferWebView web;

	public Wall() throws Exception {
		server = new OfferWallServer(new File("stubs/offers.json"));
		// setEndpoint is static, so it holds for every manager created afterwards until it is set
		// again.
		DomobOfferWallManager.setEndpoint(server.endpoint());
	}

	DomobOfferWallManager manager(Activity activity) {
		// Each call replaces the field with a new manager. All of them report to this Wall, so
		// events gather across managers.
		manager = new DomobOfferWallManager(activity, "96ZJ2lYQzeB0DwTBdA");
		manager.setAddWallListener(this);
		manager.setCheckPointsListener(this);
		manager.setConsumeListener(this);
		return manager;
	}

	/* Loads the wall and waits for its dialog. */
	void load(Activity activity) throws Exception {
		// The dialog that was latest before loading is kept, so that attach can tell the new wall
		// dialog from an older one, as on a second load in the same test.
		Dialog before = ShadowDialog.getLatestDialog();
		manager(activity).loadOfferWall();
		attach(before);
	}

	/* Waits for a wall dialog other than the one given. */
	public void attach(Dialog before) throws Exception {
		waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() != null);
		view = (OfferWallView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), OfferWallView.class);
		// This expects the web view to be the first child of OfferWallView, and the cast fails
		// otherwise.
		web = (OfferWebView) view.getChildAt(0);
	}

	/* What the template does when it has loaded: initTemplate, then refresh. */
	public void present() throws Exception {
		send("domob://initTemplate?callback=initTemplateCallback");
		send("domob://refresh?callback=initTemplateCallback");
		// Both sends name the same callback, and the wait ends once the last evaluated script is a
		// call to it.
		waitFor(() -> js() != null && js().startsWith("initTemplateCallback("));
	}

	public void send(String url) {
		// This calls the client's URL hook as a page navigation would. The main looper is then
		// idled so that posted work has run before the caller checks anything.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		shadowOf(Looper.getMainLooper()).idle();
	}

	String js() {
		// Only the last evaluated script is kept, so each later evaluation replaces the one
		// before.
		return shadowOf(web).getLastEvaluatedJavascript();
	}

	public void waitForRequest(String request) throws Exception {
		waitFor(() -> server.requests().contains(request));
	}

	/**
	 * Searches depth-first in child order and returns the first view of the class, or null if
	 * there is none.
	 */
	static View find(View root, Class<?> cls) {
		if (cls.isInstance(root)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/* Installs a package that has a launcher activity. */
	public static void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		// The package's activity is named pkg + ".Main" and gets a MAIN/LAUNCHER filter, so a
		// launch intent for the package can resolve to it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	public static void waitFor(BooleanSupplier condition) throws Exception {
		// The loop runs up to 500 rounds. Each round advances the looper by 20 ms and sleeps 10
		// ms, which is roughly five seconds of real time. The condition is checked after each
		// idle, and an AssertionError is thrown if it never holds.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	@Override
	public void onAddWallSucess() {
		events.add("success");
	}

	@Override
	public void onAddWallFailed(DomobOfferWallErrorInfo status) {
		assertNotNull(status);
		// Records the error code, for example "failed 500" when the server has been set to fail.
		events.add("failed " + status.getErrorInfo().code);
	}

	@Override
	public void onAddWallClose() {
		events.add("close");
	}

	@Override
	public void onCheckPointsSucess(int points, int count) {
		events.add("points " + points + " " + count);
	}

	@Override
	public void onCheckPointsFailed(DomobOfferWallErrorInfo status) {
		events.add("points failed " + status.getErrorInfo().code);
	}

	@Override
	public void onConsumeSucess(int totalPoint, int consumePoint, DomobOfferWallManager.ConsumeStatus status) {
		events.add("consume " + totalPoint + " " + consumePoint + " " + status);
	}

	@Override
	public void onConsumeFailed(DomobOfferWallErrorInfo status) {
		events.add("consume failed " + status.getErrorInfo().code);
	}
}
