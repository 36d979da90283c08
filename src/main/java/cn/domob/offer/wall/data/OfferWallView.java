/*
 * Shows the offer-wall template in a WebView and links it to Java: the page navigates to action
 * URLs whose host names an action, and handleUrl dispatches each one. Depending on the action, it
 * sends a report through WallRequestHandler, saves to OfferPrefs, opens a dialog, starts a
 * download or launches an app. Results go back to the page as JavaScript calls, made on the UI
 * thread, to callback names the page registered in initTemplate, refresh or initAppeal. Offers
 * reach the page only through presentOffers, after installed apps are tagged. The listener
 * callbacks report download, load and launch events keyed by ad id and tr. The constructor forces
 * portrait, and the close action restores the host's orientation.
 */
package cn.domob.offer.wall.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.domob.offer.wall.data.action.InAppDialog;
import cn.domob.offer.wall.data.action.OfferClickHandler;
import cn.domob.offer.wall.download.DownloadManager;
import cn.domob.offer.wall.download.DownloadTask;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * OfferWallView即广告墙页面.<br>
 * 页面显示主要由JS代码执行，handleUrl为JS和Java程序交互的接口.
 */
public class OfferWallView extends RelativeLayout implements 
		OfferClickHandler.Listener, InAppDialog.Listener, DownloadManager.Listener, DownloadTask.Listener {
	
	private static SdkLogger logger = new SdkLogger(OfferWallView.class.getSimpleName());
	private static final String ID_PARAM = "id";

	// 展示广告墙时，初始化模板URL
	private static final String INIT_TEMPLATE_ACTION = "initTemplate";
	// 展示广告列表时触发，刷新广告墙
	private static final String REFRESH_ACTION = "refresh";
	// 展示申述时触发
	private static final String INIT_APPEAL_ACTION = "initAppeal";
	// 展示广告墙时触发，上报展示情况
	private static final String IMP_REPORT_ACTION = "impReport";
	// 提交申述信息
	private static final String APPEAL_INFO_ACTION = "appealinfo";
	// 关闭广告墙
	private static final String CLOSE_ACTION = "close";
	// 回调参数名
	private static final String CALLBACK_PARAM = "callback";
	/**
	 * Name of the parameterless JavaScript function called by sendAppealResult.
	 */
	private static final String APPEAL_RESULT_ACTION = "appealResult";
	
	private static final String EMAIL_PARAM = "email";
	private static final String NAME_PARAM = "name";
	private static final String MSG_PARAM = "msg";
	private static final String IDS_PARAM = "ids";
	private static final String TRS_PARAM = "trs";
	private static final String URL_PARAM = "url";

	// 点击广告启动全屏下载对话框
	private static final String INAPP_ACTION = "inapp";
	private static final String LAUNCH_ACTION = "launch";
	// 启动系统浏览器，由JS调用
	private static final String OUTAPP_ACTION = "outapp";
	// 下载广告，由JS调用
	private static final String DOWNLOAD_ACTION = "download";
	// 弹Toast消息，由JS调用
	private static final String TOAST_ACTION = "toast";
	// JS返回函数名
	private static final String BACK_ACTION = "back";

	/**
	 * Default callback names, replaced by the callback query parameter of initTemplate, refresh
	 * and initAppeal.
	 */
	String initTemplateCallback = "initTemplateCallback";
	String appealCallback = "appealCallback";

	private OfferWebView webView;
	Context context;
	private WallRequestHandler reporter;
	private OfferWallCallback wallListener;
	/**
	 * Updated on every focus change of the window.
	 */
	boolean hasWindowFocus;
	/**
	 * Set when the window goes GONE and cleared on the next VISIBLE, which triggers sendRefresh.
	 */
	boolean hiddenPending;
	/**
	 * Null when the single-argument constructor is used.
	 */
	OfferWallController callbackHost;
	// 宿主Activity原来的屏幕方向，关闭广告墙时恢复
	private int hostOrientation;

	/**
	 * Set once the page has sent initTemplate.
	 */
	boolean templateRequested = false;
	/**
	 * When true, the initTemplate action pushes the offers the reporter already holds.
	 */
	boolean waitingForInit = false;
	/**
	 * Used by AdInfo.parse to resolve clicked ads; presentOffers replaces it.
	 */
	ArrayList<OfferResponse.OfferItem> offers = new ArrayList<OfferResponse.OfferItem>();

	public OfferWallView(Context context) {
		this(context, null);
	}

	public OfferWallView(Context context, OfferWallController host) {
		super(context);
		this.context = context;
		webView = new OfferWebView(context, 0);
		reporter = new WallRequestHandler(this, host);
		callbackHost = host;
		setBackgroundColor(Color.TRANSPARENT);
		// Routes every action URL the page emits into handleUrl.
		webView.setUrlHandler(new OfferWebView.UrlHandler() {
			@Override
			public void handleUrl(OfferWebView urlview, String urlString) {
				OfferWallView.this.handleUrl(urlview, urlString);
			}
		});
		// 优先加载本地模板文件，否则从Assets中读取
		String localFile = getContext().getFilesDir().getAbsolutePath() + File.separator
				+ "domob_android_ow_tpl/index.html";
		// A template copied into the app's files directory takes precedence over the bundled
		// asset.
		File f = new File(localFile);
		if (f.exists()) {
			webView.loadUrl("file://" + localFile);
		} else {
			webView.loadUrl("file:///android_asset/index.html");
		}
		webView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				boolean ret = false;
				// Only ACTION_DOWN is handled, so one press calls sendBack once, and returning
				// true stops the WebView from handling Back itself.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					sendBack();
					ret = true;
				}

				return ret;
			}
		});
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The requested orientation is saved before forcing portrait so the close action can
		// restore it; this cast requires the context to be an Activity.
		hostOrientation = ((Activity) context).getRequestedOrientation();
		((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		this.hasWindowFocus = hasWindowFocus;
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility == View.GONE) {
			// 隐藏下次显示时刷新页面
			hiddenPending = true;
		}
		// INVISIBLE does not set hiddenPending, so only a return from GONE refreshes the page.
		if (hiddenPending && visibility == View.VISIBLE) {
			hiddenPending = false;
			sendRefresh();
		}
	}

	/**
	 * 重新请求广告
	 */
	public void notifyWallRefresh() {
		// Starts a new offer load; presentOffers or sendEmptyOffers delivers the result.
		reporter.loadOffers();
		if (wallListener != null) {
			wallListener.onViewAttached(this);
		}
	}

	/**
	 * 广告事件监听器
	 * @param listener
	 */
	public void setWallListener(OfferWallCallback listener) {
		wallListener = listener;
	}

	/**
	 * 处理广告墙JS发出的动作URL
	 * @param urlview
	 * @param urlString
	 * @return 是否已处理
	 */
	private boolean handleUrl(OfferWebView urlview, String urlString) {
		Intent intent = null;
		Uri url = Uri.parse(urlString);
		String actionUrl = url.getHost();
		if (actionUrl.equals(INIT_TEMPLATE_ACTION)) {
			// 初始化时调用
			initTemplateCallback = url.getQueryParameter(CALLBACK_PARAM);
			templateRequested = true;
			// If offers arrived before the template was ready, they are delivered now, and a null
			// list becomes an empty callback.
			if (waitingForInit) {
				if (reporter.getOfferResponse().getOffers() == null) {
					sendEmptyOffers();
				} else {
					presentOffers(reporter.getOfferResponse().getOriginalResponse(),
							reporter.getOfferResponse().getOffers());
				}
			}
			return true;
		} else if (actionUrl.equals(REFRESH_ACTION)) {
			// The callback name is registered again before reloading, so the reloaded offers go to
			// the page's current function.
			initTemplateCallback = url.getQueryParameter(CALLBACK_PARAM);
			notifyWallRefresh();
			return true;
		} else if (actionUrl.equals(INIT_APPEAL_ACTION)) {
			appealCallback = url.getQueryParameter(CALLBACK_PARAM);
			sendAppealInfo(appealCallback);
			return true;
		} else if (actionUrl.equals(IMP_REPORT_ACTION)) {
			String tr = url.getQueryParameter(TRS_PARAM);
			String id = url.getQueryParameter(IDS_PARAM);
			// ids and trs are forwarded unparsed as one show_list batch report.
			reporter.sendBatchRequest("show_list", id, tr);
			return true;
		} else if (actionUrl.equals(APPEAL_INFO_ACTION)) {
			String name = url.getQueryParameter(NAME_PARAM);
			String id = url.getQueryParameter(ID_PARAM);
			String email = url.getQueryParameter(EMAIL_PARAM);
			// User info is submitted only when a name is present, and a non-empty email is saved
			// separately so later appeal lists include it.
			if (!CodecUtil.isEmpty(name))
				reporter.submitUserInfo(name, id, email);
			if (!CodecUtil.isEmpty(email)) {
				OfferPrefs.getInstance().setEmail(context, email);
			}
			return true;
		} else if (actionUrl.equals(CLOSE_ACTION)) {
			((Activity) getContext()).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Removing the views drops the WebView before the close report, the
					// orientation restore and the dialog close.
					removeAllViews();
					if (wallListener != null)
						wallListener.onOfferFailed(OfferWallView.this);
					reporter.submitViaRpUrl("wall_close", null, null);
					((Activity) getContext()).setRequestedOrientation(hostOrientation);
					callbackHost.closeDialog();
				}
			});
			return true;
		} else {
			// Every other action is parsed into an AdInfo from the URL and the current offers
			// list.
			AdInfo info = AdInfo.parse(urlString, offers);
			logger.debug("点击广告信息:" + info.toString());
			// Only these five ad actions send an item_clicked report; an unknown action skips it
			// and is rejected below.
			if (actionUrl.equals(INAPP_ACTION) || actionUrl.equals(DOWNLOAD_ACTION) || actionUrl.equals(LAUNCH_ACTION)
					|| actionUrl.equals(TOAST_ACTION) || actionUrl.equals(OUTAPP_ACTION)) {
				reporter.submitViaSecondUrl("item_clicked", info.getId(), info.getTr());
			}
			if (actionUrl.equals(INAPP_ACTION)) {
				try {
					String u = url.getQueryParameter(URL_PARAM);
					// The url parameter arrives URL-encoded; a missing or undecodable value
					// throws, and the error is logged.
					new InAppDialog(context, URLDecoder.decode(u, "UTF-8"), null, this, info).build().show();
				} catch (Exception e) {
					logger.logException(e);
				}
			} else if (actionUrl.equals(DOWNLOAD_ACTION)) {
				// init runs before getInstance so the manager has a context and this view as its
				// listener.
				DownloadManager.init(context, this);
				DownloadManager.getInstance().enqueue(info);
				new DownloadTask(context, url, info, this).start(context);
			} else if (actionUrl.equals(LAUNCH_ACTION)) {
				new OfferClickHandler(context, url, this, info).handle();
			} else if (actionUrl.equals(TOAST_ACTION)) {
				showToast(url.getQueryParameter(MSG_PARAM));
			} else if (actionUrl.equals(OUTAPP_ACTION)) {
				String u = url.getQueryParameter(URL_PARAM);
				try {
					// CodecUtil.toIntent is tried first and its exceptions are ignored; a null
					// result falls back to a plain ACTION_VIEW intent.
					intent = CodecUtil.toIntent(context, Uri.parse(u));
				} catch (Exception e) {
				}
				if (intent == null)
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(u));
				context.startActivity(intent);
			} else {
				logger.error("Action_url:" + actionUrl);
				// The only false result, which onFailsafe uses to report la_failsafe_failed.
				return false;
			}
			return true;
		}
	}

	/**
	 * 
	 * 显示广告墙，将广告生成列表传递给模板文件
	 * @param json 广告json数据
	 * @param offers 生成后的广告
	 */
	protected void presentOffers(final String json, final ArrayList<OfferResponse.OfferItem> offers) {
		((Activity) getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The list is swapped on the UI thread, so clicks that follow resolve against the
				// offers being shown.
				OfferWallView.this.offers = offers;
				// 调用模板文件的回调方法,并且给广告打上已安装标签
				webView.evaluate(String.format(initTemplateCallback + "(%s)", markInstalled(json)));
				webView.invalidate();
				reporter.submitViaRpUrl("wall_present", null, null);
				if (wallListener != null)
					wallListener.onViewDetached(OfferWallView.this);
				if (callbackHost.getAddWallListener() != null) {
					callbackHost.getAddWallListener().onAddWallSucess();
				}
			}
		});
	}

	/**
	 * 
	 * 通知广告墙请求返回空列表
	 */
	protected void sendEmptyOffers() {
		((Activity) getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// An empty argument yields a call such as initTemplateCallback(), which signals no
				// offers.
				webView.evaluate(String.format(initTemplateCallback + "(%s)", ""));
				webView.invalidate();
			}
		});
	}

	/**
	 * 
	 * 浮窗提示消息
	 * @param msg 要提示的内容
	 */
	private void showToast(final String msg) {
		((Activity) getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * 
	 * 查找已安装的应用，并给其做标记
	 */
	private JSONObject markInstalled(String json) {
		// Installed package names are read once and checked for each offer.
		List<String> pkgs = DeviceIdProvider.getInstalledPackages(context);
		JSONObject obj = null;
		try {
			obj = new JSONObject(new JSONTokener(json));
			JSONArray objs = obj.optJSONArray("todo_list");
			if (objs != null) {
				int len = objs.length();
				for (int i = 0; i < len; i++) {
					// An entry with pkg "a.b" gets installed:true when a.b is installed, and
					// installed:false otherwise.
					if (pkgs.contains(objs.getJSONObject(i).optString("pkg"))) {
						objs.getJSONObject(i).put("installed", true);
					} else {
						objs.getJSONObject(i).put("installed", false);
					}
				}
			}
			DomobOfferWallErrorInfo.getInstance(obj.toString());
		} catch (Exception e) {
			logger.logException(e);
		}
		// Null when the json text cannot be parsed.
		return obj;
	}

	/**
	 * 生成申述信息列表
	 */
	protected void sendAppealInfo(final String json) {
		((Activity) getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The done list is rebuilt from OfferPrefs on every request, so recent downloads
				// appear.
				JSONObject doneList = OfferPrefs.getInstance().buildDoneList(context);
				webView.evaluate(String.format(appealCallback + "(%s)", doneList));
			}
		});
	}

	/**
	 * 通知JS申述结果
	 */
	protected void sendAppealResult() {
		((Activity) getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.evaluate(APPEAL_RESULT_ACTION + "()");
			}
		});
	}

	/**
	 * 触发js返回事件
	 */
	protected void sendBack() {
		((Activity) getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Calls the page's back() function; the Back key listener reaches this.
				webView.evaluate(BACK_ACTION + "()");
			}
		});
	}

	/**
	 * 触发js刷新事件
	 */
	protected void sendRefresh() {
		((Activity) getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Calls the page's refresh() function, which is expected to send the refresh
				// action back.
				webView.evaluate(REFRESH_ACTION + "()");
			}
		});
	}

	@Override
	public void onInstallSuccess(final AdInfo info) {
		// Like most callbacks below, this reports one event through the RP channel with the ad's
		// id and tr.
		reporter.submitViaRpUrl("install_success", info.getId(), info.getTr());
	}

	@Override
	public void onActivated(AdInfo info) {
		try {
			if (info.getLaunchPrompt() != null && !info.getLaunchPrompt().equals(""))
				Toast.makeText(context, info.getLaunchPrompt(), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			logger.logException(e);
		}
		// Activation is reported as act through the first URL, the same event onLaunchSuccess
		// sends.
		reporter.submitViaFirstUrl("act", info.getId(), info.getTr());
	}

	@Override
	public void onDownloadFinished(final AdInfo info) {
		reporter.submitViaRpUrl("download_finish", info.getId(), info.getTr());
		// The package and name saved here feed buildDoneList, so a downloaded app can later be
		// appealed.
		OfferPrefs.getInstance().putPackageId(context, info.getId(), info.getPkg());
		OfferPrefs.getInstance().putPackageName(context, info.getId(), info.getName());
	}

	@Override
	public void onDownloadFailed(AdInfo info) {
		reporter.submitViaRpUrl("download_failed", info.getId(), info.getTr());
	}

	@Override
	public void onDownloadStart(AdInfo info) {
		reporter.submitViaRpUrl("download_start", info.getId(), info.getTr());
	}

	@Override
	public void onDownloadPaused(AdInfo info) {
	}

	@Override
	public void onDownloadCancel(AdInfo info) {
		reporter.submitViaRpUrl("download_cancel", info.getId(), info.getTr());
	}

	@Override
	public void onDownloadResumed(AdInfo info) {
	}

	@Override
	public void onDownloadRepeat(AdInfo info) {
		reporter.submitViaRpUrl("download_repeat", info.getId(), info.getTr());
		try {
			// A repeated download request only reports and shows a short notice.
			Toast.makeText(context, "App下载中", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			logger.logException(e);
		}
	}

	@Override
	public void onLoadSuccess(final AdInfo info) {
		reporter.submitViaRpUrl("load_success", info.getId(), info.getTr());
	}

	@Override
	public void onLoadFailed(AdInfo info) {
		reporter.submitViaRpUrl("load_failed", info.getId(), info.getTr());
	}

	@Override
	public void onLoadCancel(AdInfo info) {
		reporter.submitViaRpUrl("load_cancel", info.getId(), info.getTr());
	}
	
	@Override
	public void onClosePage(AdInfo info) {
		reporter.submitViaRpUrl("close_lp", info.getId(), info.getTr());
	}

	@Override
	public void onLaunchPage(String pageTitle, WebView urlview, AdInfo info) {
	}

	@Override
	public void onLaunchPage(String pageTitle, String url, AdInfo info) {
	}

	@Override
	public void onLaunchSuccess(AdInfo info) {
		// A successful launch sends both the act report and la_success.
		reporter.submitViaFirstUrl("act", info.getId(), info.getTr());
		reporter.submitViaRpUrl("la_success", info.getId(), info.getTr());
	}

	@Override
	public void onLaunchFailed(String packageName, AdInfo info) {
		reporter.submitViaRpUrl("la_failed", info.getId(), info.getTr());
	}

	@Override
	public void onFailsafe(String url, AdInfo info) {
		// The failsafe URL is replayed through handleUrl with the ad id appended (for example
		// ...?url=u becomes ...?url=u&id=42), and its result picks the report.
		if (handleUrl(null, url + "&id=" + info.getId())) {
			reporter.submitViaRpUrl("la_failsafe_success", info.getId(), info.getTr());
		} else {
			reporter.submitViaRpUrl("la_failsafe_failed", info.getId(), info.getTr());
		}

	}
}
