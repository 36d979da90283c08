/*
 * WebView for the offer wall template with JavaScript on; it passes domob: action URLs to the
 * registered UrlHandler and loads every other link inside itself. evaluate runs script in the
 * loaded page.
 */
package cn.domob.offer.wall.data;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 广告墙模板的WebView: 模板发出的动作URL（domob://动作?参数）交给UrlHandler，其它URL照常加载.
 */
public class OfferWebView extends WebView {
	static final String ACTION_SCHEME = "domob";

	public interface UrlHandler {
		void handleUrl(OfferWebView urlview, String urlString);
	}

	private UrlHandler urlHandler;

	/**
	 * @param backgroundColor 背景色，0为透明
	 */
	public OfferWebView(Context context, int backgroundColor) {
		super(context);
		setBackgroundColor(backgroundColor);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Without a handler, action URLs go to loadUrl as well; returning true means no
				// link is ever handed to another app by the system.
				if (url.startsWith(ACTION_SCHEME + ":") && urlHandler != null) {
					urlHandler.handleUrl(OfferWebView.this, url);
				} else {
					view.loadUrl(url);
				}
				return true;
			}
		});
	}

	public void setUrlHandler(UrlHandler urlHandler) {
		this.urlHandler = urlHandler;
	}

	/**
	 * 在页面中执行脚本
	 */
	public void evaluate(String js) {
		// evaluateJavascript needs API 19 or later, and its result is discarded.
		evaluateJavascript(js, null);
	}
}
