/*
 * Serves one OfferWallView. It loads the offer list and hands it to the view when the view's
 * template is ready, submits user details, and sends per-offer and batch reports. Reports go to
 * one of three report URLs that were read from OfferPrefs when the handler was constructed. The
 * handler and view coordinate through view.waitingForInit and view.templateRequested: each load
 * reply sets waitingForInit, and the handler presents data or an empty list only when
 * templateRequested is already true.
 */
package cn.domob.offer.wall.data;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;

class WallRequestHandler {
	protected static final String MODEL_V_KEY="model_v";
	protected static final String LAST_TS_KEY="last_ts";
	
	protected static final String NAME_KEY = "name";

	protected static final String ID_KEY = "id";

	protected static final String EMAIL_KEY = "email";

	protected static final String CPT_KEY = "cpt";

	protected static final String USER_ID_KEY = "userid";

	protected static final String ORID_KEY = "orid";

	protected static final String TR_KEY = "tr";

	protected static final String RND_KEY = "rnd";

	protected static final String VCODE_KEY = "vcode";

	protected static final String RP_URL_KEY = "rpURL";

	protected static final String TYPE_KEY = "type";

	protected static final String IDS_KEY = "ids";

	protected static final String TRS_KEY = "trs";

	private static SdkLogger logger = new SdkLogger(
			WallRequestHandler.class.getSimpleName());

	/**
	 * Starts as an unparsed OfferResponse, so its offer list is null until a load completes. The
	 * load callback may later replace it with null.
	 */
	OfferResponse offerResponse = new OfferResponse();
	OfferWallController controller;
	private OfferWallView view;
	String firstRpUrl;
	String rpUrl;
	String secondRpUrl;


	public OfferResponse getOfferResponse() {
		return offerResponse;
	}

	public void setOfferResponse(OfferResponse offerResponse) {
		this.offerResponse = offerResponse;
	}

	WallRequestHandler(OfferWallView view,OfferWallController controller){
		this.view = view;
		this.controller = controller; 
		// Read once here, so configuration stored after this handler is built does not change
		// where its reports go.
		firstRpUrl = OfferPrefs.getInstance().getArp(view.getContext());
		rpUrl = OfferPrefs.getInstance().getErp(view.getContext());
		secondRpUrl = OfferPrefs.getInstance().getCrp(view.getContext());
		
	}
	protected void loadOffers(){
		
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put(ORID_KEY,System.currentTimeMillis()+"");
		
		new OfferWallClient(view.getContext()).requestOffers(new OfferWallClient.OfferCallback() {
			
			@Override
			public void onOfferLoaded(OfferResponse offerResponse) {
				// Stored even when null, so a failed parse clears any earlier offers.
				WallRequestHandler.this.offerResponse = offerResponse;
				if(offerResponse!=null){
					view.waitingForInit = true;
					// The offers are presented only when the template was already requested;
					// otherwise they stay in offerResponse.
					if (view.templateRequested) {
						// 模板已就绪时才展示
						view.presentOffers(offerResponse.getOriginalResponse(),
								offerResponse.getOffers());
					}
				}
			}
			
			@Override
			public void onError(DomobOfferWallErrorInfo errorInfo) {
				// The failure goes to the add-wall listener only when one is set. Either way, an
				// empty offer list is sent if the template is ready.
				if(controller.getAddWallListener()!=null){
					controller.getAddWallListener().onAddWallFailed(errorInfo);
					if(errorInfo!=null){
					Log.e("error:", errorInfo.toString()+"");
					}
				}
				view.waitingForInit = true;
				if(view.templateRequested){
					view.sendEmptyOffers();
				}
			}
		}, requestParams);
	}
	
	protected void submitUserInfo(String name, String id, String email) {
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put(NAME_KEY, name);
		requestParams.put(ID_KEY, id);
		requestParams.put(EMAIL_KEY, email);
		requestParams.put(ORID_KEY,System.currentTimeMillis()+"");
		// A success toast is posted to the UI thread only when the report succeeds, and nothing is
		// shown on failure. This requires the view's context to be an Activity.
		new OfferWallClient(view.getContext()).reportImpression(
				new OfferWallClient.ReportCallback() {
					
					@Override
					public void onReported(Boolean isReport) {
						if(isReport){
							((Activity)view.getContext()).runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(view.getContext(), "提交成功", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}, requestParams);
	}

	protected void submitViaSecondUrl(String type, String offerId, String tr) {
		// The three submit methods differ only in URL: first uses arp, rp uses erp and second uses
		// crp.
		sendRpRequest(secondRpUrl, type, offerId, tr);

	}

	protected void submitViaRpUrl(String type, String offerId, String tr) {
		sendRpRequest(rpUrl, type, offerId, tr);

	}

	protected void submitViaFirstUrl(String type, String offerId, String tr) {
		sendRpRequest(firstRpUrl, type, offerId, tr);
	}

	protected void sendRpRequest(String rpURL, String type, String offerId,
			String tr) {

		HashMap<String, String> requestParams = new HashMap<String, String>();

		requestParams.put(RP_URL_KEY, rpURL);

		// The id is omitted when null, while type is always sent.
		if (offerId != null) {
			requestParams.put(ID_KEY, offerId);
		}

		requestParams.put(TYPE_KEY, type);

		// A signature is added only when tr is present, using the publisher id, the device id as
		// content and tr as the key. The result's timestamp is not sent.
		if (tr != null) {

			String deviceId = DeviceIdProvider.getDeviceId(view.getContext());

			RequestSigner.SignResult signResult = RequestSigner.sign(
					UserSession.getPublisherId(),
					deviceId, tr);

			requestParams.put(TR_KEY, tr);
			requestParams.put(RND_KEY, signResult.getNonce());

			requestParams.put(VCODE_KEY, signResult.getSignature());
		}

		ReportSender.sendReport(view.getContext(), requestParams);

	}

	protected void sendBatchRequest(String type, String offerIds, String trs) {

		HashMap<String, String> requestParams = new HashMap<String, String>();

		// Batch reports always go to the erp URL without a signature. Ids and trs arrive as
		// strings that are already joined.
		requestParams.put(RP_URL_KEY, rpUrl);
		requestParams.put(TYPE_KEY, type);

		requestParams.put(IDS_KEY, offerIds);
		requestParams.put(TRS_KEY, trs);
		ReportSender.sendReport(view.getContext(), requestParams);

	}

}
