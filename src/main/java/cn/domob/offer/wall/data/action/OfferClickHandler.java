/*
 * Opens the ad's app through the package manager's launch intent for its package and reports a
 * launch; otherwise it reports a failed launch, then the ad's failsafe address when that is
 * non-empty.
 */
package cn.domob.offer.wall.data.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.domob.offer.wall.data.AdInfo;

/**
 * 打开广告对应的已安装应用；未安装时报告失败，并交出failsafe地址.
 */
public class OfferClickHandler {

	public interface Listener {
		void onLaunchSuccess(AdInfo info);

		void onLaunchFailed(String packageName, AdInfo info);

		void onFailsafe(String url, AdInfo info);
	}

	private final Context context;
	private final Listener listener;
	private final AdInfo info;

	public OfferClickHandler(Context context, Uri uri, Listener listener, AdInfo info) {
		this.context = context;
		this.listener = listener;
		this.info = info;
	}

	public void handle() {
		String pkg = info.getPkg();
		Intent intent = pkg == null ? null : context.getPackageManager().getLaunchIntentForPackage(pkg);
		if (intent != null) {
			// NEW_TASK lets the start work from a context that is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			listener.onLaunchSuccess(info);
			return;
		}
		// A null package also lands here and is passed on as null.
		listener.onLaunchFailed(pkg, info);
		if (info.getFailsafe() != null && info.getFailsafe().length() > 0) {
			listener.onFailsafe(info.getFailsafe(), info);
		}
	}
}
