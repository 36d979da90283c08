/*
 * Posts a prebuilt form-encoded body to a URL on a new thread and keeps the status code and
 * response text for the callback. start() spawns the thread, and onConnectionFinished runs on that
 * worker thread, not the UI thread, after success or failure alike, which is where the getters are
 * read.
 */
package cn.domob.offer.wall.data;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在独立线程中POST参数到url，完成后回调onConnectionFinished.
 */
class HttpRequest {
	private static SdkLogger logger = new SdkLogger(HttpRequest.class.getSimpleName());
	/**
	 * Milliseconds, used for both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 20000;

	interface HttpCallback {
		void onConnectionFinished(HttpRequest conn);
	}

	private final String url;
	private final String params;
	private final HttpCallback callback;
	private String responseString;
	/**
	 * Stays 0 when the request fails before a status arrives, which callers can tell apart from a
	 * real code.
	 */
	private int responseCode;

	HttpRequest(Context context, String url, String params, HttpCallback callback) {
		this.url = url;
		this.params = params;
		this.callback = callback;
	}

	void start() {
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream os = conn.getOutputStream();
					os.write(params.getBytes("UTF-8"));
					os.close();
					responseCode = conn.getResponseCode();
					// Codes of 400 and above carry their body on the error stream; getErrorStream
					// can return null, hence the check below.
					InputStream is = responseCode < 400 ? conn.getInputStream() : conn.getErrorStream();
					if (is != null) {
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						byte[] b = new byte[4096];
						int len;
						while ((len = is.read(b)) != -1) {
							bos.write(b, 0, len);
						}
						is.close();
						// The whole body is buffered and decoded as UTF-8 whatever charset the
						// response declares.
						responseString = bos.toString("UTF-8");
					}
					conn.disconnect();
				} catch (Exception e) {
					logger.logException(e);
				}
				// Runs after an exception too, so a callback always hears back; responseString is
				// then null.
				if (callback != null) {
					callback.onConnectionFinished(HttpRequest.this);
				}
			}
		}.start();
	}

	String getResponseString() {
		return responseString;
	}

	int getResponseCode() {
		return responseCode;
	}
}
