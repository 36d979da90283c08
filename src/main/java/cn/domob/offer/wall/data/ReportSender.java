package cn.domob.offer.wall.data;

import android.content.Context;

import cn.domob.offer.wall.download.DownloadTask;

import java.io.File;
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
					DownloadTask.fetch(url + (url.contains("?") ? "&" : "?") + "idv=" + URLEncoder.encode(deviceId, "UTF-8"), zip);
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
