/*
 * Sends one sdk_start report to the arp address saved in the report preferences, and refuses with
 * SdkException while that address is missing.
 */
package cn.domob.offer.wall.data;

import android.content.Context;

import java.util.HashMap;

/**
 * 每个进程一次的启动报告，发往配置给出的arp地址.
 */
class StartupTask {
	/**
	 * Set before sending, so it marks an attempt rather than a delivered report; nothing here
	 * resets it.
	 */
	static boolean started = false;
	private final Context context;

	StartupTask(Context context) {
		this.context = context;
	}

	/**
	 * @throws SdkException 尚未收到配置，没有arp地址
	 */
	void start() throws SdkException {
		if (!context.getSharedPreferences(OfferPrefs.RP_PREFS, Context.MODE_PRIVATE).contains("arp")) {
			throw new SdkException();
		}
		started = true;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("rpURL", OfferPrefs.getInstance().getArp(context));
		params.put("type", "sdk_start");
		ReportSender.sendReport(context, params);
	}
}
