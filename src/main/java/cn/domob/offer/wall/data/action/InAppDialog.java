/*
 * Builds a full-screen dialog holding a JavaScript-enabled WebView that loads an ad's page inside
 * the app. The first loading outcome, success or failure, reaches the listener once; on dismissal
 * a cancel is reported if neither happened, followed every time by a page close. Navigations stay
 * in the same WebView and are reported through onLaunchPage.
 */
package cn.domob.offer.wall.data.action;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.domob.offer.wall.data.AdInfo;

/**
 * 应用内打开广告落地页的全屏对话框.
 */
public class InAppDialog {

	public interface Listener {
		void onLoadSuccess(AdInfo info);

		void onLoadFailed(AdInfo info);

		void onLoadCancel(AdInfo info);

		void onClosePage(AdInfo info);

		void onLaunchPage(String pageTitle, WebView urlview, AdInfo info);

		void onLaunchPage(String pageTitle, String url, AdInfo info);
	}

	private final Context context;
	private final String url;
	private final Listener listener;
	private final AdInfo info;
	/**
	 * Each flag is set at most once, and together they guard a single outcome callback.
	 */
	private boolean loaded;
	private boolean failed;

	public InAppDialog(Context context, String url, String title, Listener listener, AdInfo info) {
		this.context = context;
		this.url = url;
		this.listener = listener;
		this.info = info;
	}

	public Dialog build() {
		final Dialog dialog = new Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen);
		WebView webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {
				// The title is that of the page being left, since the new one has not loaded yet.
				listener.onLaunchPage(view.getTitle(), newUrl, info);
				view.loadUrl(newUrl);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
				// Fires at every page start, the first included; getTitle may still return the
				// previous title.
				listener.onLaunchPage(view.getTitle(), view, info);
			}

			@Override
			public void onPageFinished(WebView view, String pageUrl) {
				// Only the first finished page counts; later navigations, and a load that already
				// failed, report nothing here.
				if (!loaded && !failed) {
					loaded = true;
					listener.onLoadSuccess(info);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (!loaded && !failed) {
					failed = true;
					listener.onLoadFailed(info);
				}
			}
		});
		dialog.setContentView(webView);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				// Dismissing before any outcome counts as a cancel; onClosePage follows on every
				// dismissal.
				if (!loaded && !failed) {
					listener.onLoadCancel(info);
				}
				listener.onClosePage(info);
			}
		});
		// Loading starts before the dialog is shown, so callbacks can arrive before show().
		webView.loadUrl(url);
		return dialog;
	}
}
