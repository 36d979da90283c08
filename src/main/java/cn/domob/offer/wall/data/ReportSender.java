package cn.domob.offer.wall.data;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 下载新版广告墙模板zip并解压到files/domob_android_ow_tpl/.
 */
class ReportSender {
	private static SdkLogger logger = new SdkLogger(ReportSender.class.getSimpleName());
	static final String TEMPLATE_DIR = "domob_android_ow_tpl";

	static void send(final String url, final String deviceId, final String version, final Context context) {
		new Thread() {
			@Override
			public void run() {
				File zip = new File(context.getFilesDir(), TEMPLATE_DIR + ".zip");
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url + (url.contains("?") ? "&" : "?")
							+ "idv=" + URLEncoder.encode(deviceId, "UTF-8")).openConnection();
					InputStream is = conn.getInputStream();
					FileOutputStream os = new FileOutputStream(zip);
					byte[] b = new byte[4096];
					int len;
					while ((len = is.read(b)) != -1) {
						os.write(b, 0, len);
					}
					os.close();
					is.close();
					conn.disconnect();
					String dir = context.getFilesDir().getAbsolutePath() + File.separator + TEMPLATE_DIR + File.separator;
					if (new ZipExtractor().unzip(zip.getAbsolutePath(), dir)) {
						OfferPrefs.getInstance().setModelVersion(context, version);
					}
				} catch (Exception e) {
					logger.logException(e);
				}
				zip.delete();
			}
		}.start();
	}
}
