/*
 * Builds and posts report requests and downloads offer wall template updates. sendReport merges
 * the common device and app fields from buildReportParams with a fixed set of caller keys,
 * URL-encodes them and posts them through HttpRequest to the address stored under "rpURL".
 * buildSignedReport wraps the same parameters, DES-encrypted with the primary key, in a msg field
 * beside fixed sdk, sv and prv values. send fetches a zip on a background thread, unpacks it into
 * the template folder and records the new template version only when unpacking succeeds.
 */
package cn.domob.offer.wall.data;

import android.content.Context;

import cn.domob.offer.wall.download.DownloadTask;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * 发送报告；下载新版广告墙模板zip并解压到files/domob_android_ow_tpl/.
 */
public class ReportSender {
	
	
	private static SdkLogger log = new SdkLogger(ReportSender.class.getSimpleName());
	
	

	/**
	 * Keys and fixed values of the outer request that buildSignedReport assembles.
	 */
	private static final String msgKey = "msg";
	private static final String sdkKey = "sdk";
	private static final String sdkVersion = "20";
	private static final String svKey = "sv";
	private static final String svValue = "010000";
	private static final String prvKey = "prv";
	private static final String prvValue = "2";
	
	/**
	 * Keys of the common fields that buildReportParams sets on every report.
	 */
	private static final String tsKey = "ts";	
	private static final String uaKey = "ua";
	private static final String ipbKey = "ipb";
	private static final String idvKey = "idv";
	private static final String versionKey = "v";
	/**
	 * Same "sv" text as svKey, but one is used in the report params and the other in the outer
	 * request, so they never meet in one map.
	 */
	private static final String svVersionKey = "sv";
	private static final String odinKey = "odin1";
	private static final String entrTypeKey = "entr_type";
	private static final String zeroValue = "0";
	private static final String dmaKey = "dma";
	
	/**
	 * Caller keys copied into a report when present, together with id, tr, rnd, vcode and type
	 * below; any other caller key, rpURL included, is left out.
	 */
	private static final String idsKey = "ids";
	private static final String trsKey = "trs";
	private static final String rankKey = "rank";
	private static final String rankAllKey = "rank_all";
	
	private static final String idKey = "id";
	private static final String trKey = "tr";
	private static final String rndKey = "rnd";
	private static final String vcodeKey = "vcode";
	private static final String typeKey = "type";
	/**
	 * Filled from UserSession, not from the caller's map.
	 */
	private static final String userIdKey = "userid";
	
	
		
	/**
	 * Names passed as the type value of a report, one per event of the wall, its list, items,
	 * downloads, launches, installs and landing pages.
	 */
	public class ReportEvent{
		
		static final String wallPresent = "wall_present";
		static final String wallClose = "wall_close";
		
		static final String showList = "show_list";
		static final String showMore = "show_more";
		
		static final String itemClicked = "item_clicked";
		static final String itemCancel  = "item_cancel" ;
		
		static final String downloadStart = "download_start";
		static final String downloadRepeat = "download_repeat";
		static final String downloadFinish = "download_finish";
		static final String downloadFailed = "download_failed";
		static final String downloadCancel = "download_cancel";
		
		static final String act = "act";
		static final String laSuccess = "la_success";
		static final String laFailed = "la_failed";
		static final String laFailsafeSuccess = "la_failsafe_success";
		static final String laFailsafeFailed  = "la_failsafe_failed" ;
		static final String installSuccess = "install_success";
		
		static final String loadSuccess = "load_success";
		static final String loadFailed  = "load_failed" ;
		static final String loadCancel = "load_cancel" ;
		
		static final String closeLp  = "close_lp" ;
	}
	
	
	/**
	 * 发送异步报告.
	 *
	 * @param context 上下文
	 * @param reportWallHashMap 要进行报告的数据，包含报告地址rpURL
	 */
	static void sendReport(final Context context, final HashMap<String, String> reportWallHashMap) {

		try {
			
			// Null on any error, in which case nothing is sent.
			String reportParams = buildReportParams(context, reportWallHashMap);
			
			if(CodecUtil.isEmpty(reportParams)){
				
				log.error("Report params is null or empty.");
				return;
			}
			// rpURL is read only here and never enters the params; a null URL makes the worker
			// thread fail and log.
			new HttpRequest(context, reportWallHashMap
					.get("rpURL")
					, reportParams,new HttpRequest.HttpCallback() {
				
				@Override
				public void onConnectionFinished(HttpRequest conn) {

					// 报告结果不做处理
					if(conn != null){

						if(conn.getResponseCode() == 200){
						}
					
					}
					
			}}).start();
		}catch(Exception e){
			
			log.error("Error happened while reporting.");
			log.logException(e);
			
		}
	}

	
	/**
	 * 组织加密的报告数据.
	 *
	 * @param context 上下文
	 * @param reportWallHashMap 需要报告的数据
	 * @return 加密的报告数据
	 */
	private static String buildSignedReport(Context context,HashMap<String, String> reportWallHashMap) {
		
		// When the params come back null, encrypt catches the failure and msg is sent empty as
		// "msg=".
		String reportBytes = buildReportParams(context,reportWallHashMap);
		
		HashMap<String, String> reportRequestAssembly = new HashMap<String, String>();

		reportRequestAssembly.put(msgKey, CodecUtil.encrypt(
				SdkConstants.KEY_PRIMARY, reportBytes));

		reportRequestAssembly.put(sdkKey,
				sdkVersion);
		reportRequestAssembly.put(svKey,
				svValue);
		reportRequestAssembly.put(prvKey,
				prvValue);

		// The four fields appear in HashMap iteration order.
		return CodecUtil.toQueryString(reportRequestAssembly);

	}
	
	private static String buildReportParams(Context ctx,
			HashMap<String, String> reportWallHashMap) {
		try{
		HashMap<String, String> reportParams = new HashMap<String, String>();

		// Milliseconds since the epoch at build time.
		reportParams.put(tsKey,
				String.valueOf(System.currentTimeMillis()));

		/* 
		 * ua
		 */
		reportParams.put(uaKey,  DeviceIdProvider.getUserAgent(ctx) );

		/* 
		 * ipb
		 */
		reportParams.put(ipbKey,
				UserSession.getPublisherId());
		/*
		 * idv
		 */
		reportParams.put(idvKey,
				 DeviceIdProvider.getDeviceId(ctx));
		
		/*
		 * 版本号
		 */
		reportParams.put(versionKey,
				"20130922-android-20130808");
		
		/*
		 * sv版本号
		 */
		reportParams.put(svVersionKey,
				"010001");

		/*
		 * odinid
		 */
		reportParams.put(odinKey, cn.domob.offer.wall.data.odin.OdinIdProvider
				.getOdinId(ctx.getApplicationContext()));
		
		/*
		 * 入口类型
		 */
		reportParams.put(entrTypeKey, zeroValue);
		
		/*
		 * 加入传入的报告参数
		 */
		if(reportWallHashMap != null)
		{
			// The caller's map size is only logged.
			int sizeMapParams = reportWallHashMap.size();
			log.debug("参数个数:"+sizeMapParams);
			if(reportWallHashMap.containsKey(idsKey))
				reportParams.put(idsKey, reportWallHashMap.get(idsKey));
			if(reportWallHashMap.containsKey(trsKey))
				reportParams.put(trsKey, reportWallHashMap.get(trsKey));
			if(reportWallHashMap.containsKey(rankKey))
				reportParams.put(rankKey, reportWallHashMap.get(rankKey));
			if(reportWallHashMap.containsKey(rankAllKey))
				reportParams.put(rankAllKey, reportWallHashMap.get(rankAllKey));
			if(reportWallHashMap.containsKey(idKey))
				reportParams.put(idKey, reportWallHashMap.get(idKey));
			if(reportWallHashMap.containsKey(trKey))
				reportParams.put(trKey, reportWallHashMap.get(trKey));
			if(reportWallHashMap.containsKey(rndKey))
				reportParams.put(rndKey, reportWallHashMap.get(rndKey));
			if(reportWallHashMap.containsKey(vcodeKey))
				reportParams.put(vcodeKey, reportWallHashMap.get(vcodeKey));
			if(reportWallHashMap.containsKey(typeKey))
				reportParams.put(typeKey, reportWallHashMap.get(typeKey));
		}
		
		// userid is added only when the session holds a non-empty id.
		String publisherUserId = UserSession.getUserId();
		if(!CodecUtil.isEmpty(publisherUserId))
			reportParams.put(userIdKey, UserSession.getUserId());
		
		
		
		// dma is the uppercased IMEI encrypted with the secondary key; an empty IMEI is sent as an
		// empty dma, and a null one leaves dma out.
		String deviceImei =  DeviceIdProvider.getDeviceImei(ctx);
		if(deviceImei != null){
			
			log.debug("des encode dma:" + deviceImei.toUpperCase() +"-->"+CodecUtil.encrypt(SdkConstants.KEY_SECONDARY,deviceImei.toUpperCase()));
			if(deviceImei.equals(""))
				reportParams.put("dma", "");
			else
				reportParams.put("dma", CodecUtil.encrypt(SdkConstants.KEY_SECONDARY,deviceImei.toUpperCase()));
			
		}
		
		// This reads the caller's map, so a null map still ends in the catch below and the method
		// returns null.
		log.debug("报告类型:"+reportWallHashMap.get(typeKey)+"报告参数:"+reportParams.toString());
		
		// Plain URL-encoded text; encryption happens only in buildSignedReport.
		return CodecUtil.toQueryString(reportParams);
		}catch(Exception e){
			log.error("Error happened while building report params.");
			log.logException(e);
		}
		return null;
	}

	/**
	 * Folder name under getFilesDir; the zip is saved next to it as domob_android_ow_tpl.zip.
	 */
	static final String TEMPLATE_DIR = "domob_android_ow_tpl";

	/**
	 * 下载新版广告墙模板zip并解压到files/domob_android_ow_tpl/.
	 */
	static void send(final String url, final String deviceId, final String version, final Context context) {
		// Download and unzip block, so they run on a new thread; exceptions are logged and never
		// reach the caller.
		new Thread() {
			@Override
			public void run() {
				File zip = new File(context.getFilesDir(), TEMPLATE_DIR + ".zip");
				try {
					// idv is joined with "&" when the URL already has a query and "?" otherwise,
					// so a URL ending in ?x=1 gets &idv=<id>.
					DownloadTask.fetch(url + (url.contains("?") ? "&" : "?") + "idv=" + URLEncoder.encode(deviceId, "UTF-8"), zip);
					String dir = context.getFilesDir().getAbsolutePath() + File.separator + TEMPLATE_DIR + File.separator;
					// The version is saved only after a full unzip, so a failed update keeps the
					// previously recorded version.
					if (new ZipExtractor().unzip(zip.getAbsolutePath(), dir)) {
						OfferPrefs.getInstance().setModelVersion(context, version);
					}
				} catch (Exception e) {
					log.logException(e);
				}
				// The zip is removed whether the download and unzip succeeded or not.
				zip.delete();
			}
		}.start();
	}
}
