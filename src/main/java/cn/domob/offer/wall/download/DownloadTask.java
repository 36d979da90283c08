/*
 * Downloads an ad's APK on a background thread and hands it to the system installer. A static set
 * of URLs in progress stops one URL being fetched twice at once, and a duplicate gets
 * onDownloadRepeat instead. Start is reported on the caller's thread; finish or failure is posted
 * to the main thread, and on success the install screen opens. fetch is a separate blocking helper
 * that saves any URL to a file.
 */
package cn.domob.offer.wall.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import cn.domob.offer.wall.data.AdInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;

/**
 * 在独立线程中把广告的安装包下载到应用的存储，完成后启动安装程序.
 */
public class DownloadTask {

	public interface Listener {
		void onDownloadStart(AdInfo info);

		void onDownloadFinished(AdInfo info);

		void onDownloadFailed(AdInfo info);

		void onDownloadRepeat(AdInfo info);

		void onDownloadPaused(AdInfo info);

		void onDownloadResumed(AdInfo info);

		void onDownloadCancel(AdInfo info);
	}

	/**
	 * Shared by all tasks and guarded by synchronizing on itself.
	 */
	private static final HashSet<String> running = new HashSet<String>();
	private final AdInfo info;
	private final Listener listener;
	private final Handler main = new Handler(Looper.getMainLooper());

	public DownloadTask(Context context, Uri uri, AdInfo info, Listener listener) {
		this.info = info;
		this.listener = listener;
	}

	public void start(final Context context) {
		final String url = info.getUrl();
		synchronized (running) {
			// add returns false when the URL is already present, for example on a second tap
			// during a download.
			if (!running.add(url)) {
				listener.onDownloadRepeat(info);
				return;
			}
		}
		listener.onDownloadStart(info);
		new Thread() {
			@Override
			public void run() {
				File dir = context.getExternalFilesDir(null);
				// App-specific external storage when available, else the internal files folder;
				// the file is named <package>.apk, so another download of the same package
				// overwrites it.
				final File apk = new File(dir == null ? context.getFilesDir() : dir, info.getPkg() + ".apk");
				boolean ok = false;
				try {
					fetch(url, apk);
					ok = true;
				} catch (Exception e) {
					// A partial file is deleted on failure.
					apk.delete();
				}
				synchronized (running) {
					// Removed before the result is posted, so the URL can be started again as soon
					// as this download ends.
					running.remove(url);
				}
				final boolean done = ok;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (!done) {
							listener.onDownloadFailed(info);
							return;
						}
						listener.onDownloadFinished(info);
						Intent install = new Intent(Intent.ACTION_VIEW);
						install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
						install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(install);
					}
				});
			}
		}.start();
	}

	/**
	 * 把url的内容保存到file
	 */
	public static void fetch(String url, File file) throws IOException {
		// A status of 400 or above makes getInputStream throw, so server errors reach the caller
		// as an IOException.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		InputStream is = conn.getInputStream();
		FileOutputStream os = new FileOutputStream(file);
		byte[] b = new byte[8192];
		int len;
		while ((len = is.read(b)) != -1) {
			os.write(b, 0, len);
		}
		os.close();
		is.close();
		conn.disconnect();
	}
}
