/*
 * Keeps a singleton, bound to the application context, that remembers ads being downloaded by
 * package name and listens for package-added broadcasts. When a remembered package is installed it
 * leaves the map, the listener hears of the install, and if the package has a launch intent the
 * app is opened and reported as activated. init must run before getInstance returns anything, and
 * each later init replaces the listener.
 */
package cn.domob.offer.wall.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.domob.offer.wall.data.AdInfo;

import java.util.HashMap;

/**
 * 记录下载中的广告（按包名）；系统报告该包安装后，打开应用并回调.
 */
public class DownloadManager {

	public interface Listener {
		void onInstallSuccess(AdInfo info);

		void onActivated(AdInfo info);
	}

	private static DownloadManager instance;
	private final Context context;
	private final HashMap<String, AdInfo> offers = new HashMap<String, AdInfo>();
	private Listener listener;

	private DownloadManager(Context context) {
		this.context = context;
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				// The data URI is package:<name>, and getSchemeSpecificPart gives the bare name.
				installed(intent.getData().getSchemeSpecificPart());
			}
		}, filter);
	}

	public static synchronized void init(Context context, Listener listener) {
		Context app = context.getApplicationContext();
		// A new manager, with its own receiver, is made only on first use or for a different
		// application context; otherwise only the listener changes.
		if (instance == null || instance.context != app) {
			instance = new DownloadManager(app);
		}
		instance.listener = listener;
	}

	public static DownloadManager getInstance() {
		return instance;
	}

	public synchronized void enqueue(AdInfo info) {
		// One entry per package; enqueueing the same package again replaces the earlier ad.
		offers.put(info.getPkg(), info);
	}

	private void installed(String pkg) {
		AdInfo info;
		synchronized (this) {
			// Removed under the lock and handled outside it, so each enqueued package is acted on
			// at most once.
			info = offers.remove(pkg);
		}
		if (info == null) {
			return;
		}
		listener.onInstallSuccess(info);
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(pkg);
		if (launch != null) {
			launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(launch);
			listener.onActivated(info);
		}
	}
}
