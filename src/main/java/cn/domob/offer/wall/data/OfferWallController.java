/*
 * Drives the offer-wall dialog and the two point operations for the host app. The constructor
 * records the publisher and user ids in the shared UserSession. requestAddWall fetches the
 * configuration, stores the three report URLs into OfferPrefs, may report a newer model version,
 * and then shows the dialog. closeDialog reopens the gate for the next wall. checkPoints and
 * consumePoints each send one request and forward the result to the current listener. Every
 * request carries an orid set to the current time in milliseconds.
 */
package cn.domob.offer.wall.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import java.util.HashMap;

/**
 * OfferWallController用于管理OfferWallView,并提供了给OfferWallView进行交互的API
 * 
 */
public class OfferWallController {
	private static final String ORID_KEY="orid";
	
	private static SdkLogger logger = new SdkLogger(
			OfferWallController.class.getSimpleName());

	private static final String CPT_KEY = "cpt";

	private static final String LAST_TS_KEY = "last_ts";

	private static final String MODEL_V_KEY = "model_v";

	private String publisherId;

	/**
	 * Gate that lets only one wall be requested or open at a time. requestAddWall clears it, and
	 * only closeDialog sets it back to true.
	 */
	boolean canAddWall = true;

	private OfferWallView view;

	/**
	 * The three listeners are replaced on each call. The callbacks read these fields rather than
	 * the method argument, so whichever listener is stored when a reply arrives receives it.
	 */
	private DomobOfferWallManager.CheckPointsListener checkPointsListener;

	private DomobOfferWallManager.ConsumeListener consumeListener;

	private DomobOfferWallManager.AddWallListener addWallListener;

	private Dialog dialog;

	/**
	 * Must be an Activity, since showDialog and the view's toast casts rely on runOnUiThread.
	 */
	private Context context;

	public DomobOfferWallManager.AddWallListener getAddWallListener() {
		return addWallListener;
	}

	public void setAddWallListener(DomobOfferWallManager.AddWallListener addWallListener) {
		this.addWallListener = addWallListener;
	}

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            表示上下文
	 * @param publisherId
	 *            表示应用的发布者ID
	 * @param userId
	 *            表示用户的ID
	 */
	public OfferWallController(Context context, String publisherId, String userId) {
		// Publisher and user ids go into static UserSession state, so creating a second controller
		// overwrites the first controller's ids.
		this.context = context;
		this.publisherId = publisherId;
		UserSession.setPublisherId(this.publisherId);
		// When CodecUtil.isEmpty reports the user id empty, "" is stored instead.
		if (!CodecUtil.isEmpty(userId)) {
			UserSession.setUserId(userId);
		} else {
			UserSession.setUserId("");
		}
	}

	/**
	 * 检查是否可以addwall,如果可以就请求服务器获取数据
	 * 
	 * @param listener
	 *            用于添加广告墙的监听器
	 */
	public void requestAddWall(final DomobOfferWallManager.AddWallListener listener) {

		// Calls made while a wall is pending or open are ignored, and their listener is not
		// stored.
		if (canAddWall) {

			canAddWall = false;

			addWallListener = listener;

			HashMap<String, String> requestParams = new HashMap<String, String>();
			requestParams.put(MODEL_V_KEY, OfferPrefs.getInstance()
					.getModelVersion(context));
			requestParams.put(ORID_KEY, System.currentTimeMillis() + "");
			// StartupTask runs once per process, guarded by its static started flag. A failure to
			// start is only logged and does not stop the wall request.
			if (!StartupTask.started) {

				try {
					new StartupTask(context).start();
				} catch (final SdkException e) {
					logger.logException(e);
				}
			}

			OfferWallClient client = new OfferWallClient(context);

			client.requestOfferList(new OfferWallClient.OfferListCallback() {

				@Override
				public void onOfferListLoaded(ConfigResponse configResponse) {
					// A null response means parsing failed. Storing is skipped, and the dialog
					// still opens using whatever URLs earlier runs saved.
					if (configResponse != null) {
						OfferPrefs.getInstance().setArp(context,
								configResponse.getArp());
						OfferPrefs.getInstance().setErp(context,
								configResponse.getErp());
						OfferPrefs.getInstance().setCrp(context,
								configResponse.getCrp());
						logger.debug("ConfigResponse:"
								+ configResponse.toString());

						// The version check runs only when both the model URL and version are
						// non-empty.
						if(configResponse.getModelUrl()!=null&&!configResponse.getModelUrl().equals("")
								&&configResponse.getModelVersion()!=null
								&&!configResponse.getModelVersion().equals("")){
							String localModelVersion = OfferPrefs.getInstance().getModelVersion(context);

							// Versions are compared as integers. For example, server "5" against
							// local "3" triggers reportEvent, while an equal or lower version does
							// nothing.
							if(Integer.parseInt(configResponse.getModelVersion())>Integer.parseInt(localModelVersion)){
								reportEvent(configResponse.getModelUrl(),configResponse.getModelVersion());
							}
						}
					}
					// The dialog opens whether or not the configuration arrived, so a config error
					// does not block the wall.
					showDialog();
				}

				@Override
				public void onError(DomobOfferWallErrorInfo errorInfo) {
					logger.debug("ConfigResponse:" + errorInfo.toString());
					showDialog();
				}
			}, requestParams);
		}

	}

	/**
	 * Posts the work to the Activity's UI thread, so this method may be called from any thread.
	 * Each call builds a new view and dialog and calls sendBack before show.
	 */
	public void showDialog() {
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				view = new OfferWallView(context, OfferWallController.this);
				dialog = new Dialog(context,
						android.R.style.Theme_Translucent_NoTitleBar);
				dialog.setContentView(view);
				view.sendBack();
				dialog.show();

			}
		});

	}

	/**
	 * 检查用户的积分信息
	 * 
	 * @param listener
	 *            积分监听器
	 */
	public void checkPoints(DomobOfferWallManager.CheckPointsListener listener) {
		checkPointsListener = listener;

		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put(LAST_TS_KEY, String.valueOf(System
				.currentTimeMillis()));
		requestParams.put(ORID_KEY,System.currentTimeMillis()+"");
		new OfferWallClient(context).queryPoints(new OfferWallClient.PointsQueryCallback() {

			@Override
			public void onPointsQueried(PointsCheckResponse pointResponse) {
				// Both strings go through Integer.parseInt, so the reply must carry decimal
				// integer values for point and consumed.
				checkPointsListener.onCheckPointsSucess(
						Integer.parseInt(pointResponse.getPoint()),
						Integer.parseInt(pointResponse.getConsumed()));
			}

			@Override
			public void onError(DomobOfferWallErrorInfo errorInfo) {
				checkPointsListener.onCheckPointsFailed(errorInfo);
			}
		}, requestParams);
	}

	/**
	 * 消费积分的方法，传入LISTENER以及消费的积分用于回调。
	 * 
	 * @param listener
	 *            消费积分的监听器
	 * @param cpt
	 *            消费的积分
	 */
	public void consumePoints(DomobOfferWallManager.ConsumeListener listener, String cpt) {
		consumeListener = listener;

		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put(CPT_KEY, cpt);
		requestParams.put(ORID_KEY, System.currentTimeMillis()+"");
		new OfferWallClient(context).consumePoints(new OfferWallClient.ConsumeCallback() {

			@Override
			public void onConsumed(ConsumeResponse consumeResponse) {
				// Maps status 1 to SUCCEED, 2 to OUT_OF_POINT and 3 to ORDER_REPEAT. Any other
				// value, including the parse default 0, stays NONE.
				DomobOfferWallManager.ConsumeStatus status = DomobOfferWallManager.ConsumeStatus.NONE;
				if (consumeResponse.getStatus() == 1) {
					status = DomobOfferWallManager.ConsumeStatus.SUCCEED;
				} else if (consumeResponse.getStatus() == 2) {
					status = DomobOfferWallManager.ConsumeStatus.OUT_OF_POINT;
				} else if (consumeResponse.getStatus() == 3) {
					status = DomobOfferWallManager.ConsumeStatus.ORDER_REPEAT;
				}
				// The success callback fires for every parsed reply, including out-of-points and
				// repeated-order statuses. Only onError routes to onConsumeFailed.
				consumeListener.onConsumeSucess(
						Integer.parseInt(consumeResponse.getPoint()),
						Integer.parseInt(consumeResponse.getConsumed()), status);
			}

			@Override
			public void onError(DomobOfferWallErrorInfo errorInfo) {
				consumeListener.onConsumeFailed(errorInfo);

			}
		}, requestParams);

	}

	/**
	 * 关闭View的方法
	 */
	public void closeDialog() {
		// Notifies the listener first, then reopens the gate and dismisses the dialog. This
		// requires that showDialog has already created a dialog.
		if (addWallListener != null) {
			addWallListener.onAddWallClose();
		}
		canAddWall = true;
		dialog.dismiss();
		view = null;
		dialog = null;
	}


	/**
	 * Passes the model URL, device id and version to ReportSender.send.
	 */
	public void reportEvent(String apkUrl,String version){
		ReportSender.send(apkUrl, DeviceIdProvider.getDeviceId(context),version,context);
	}
}
