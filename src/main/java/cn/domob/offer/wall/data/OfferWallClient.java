/*
 * Sends each offer-wall operation as an encrypted, form-encoded request to one endpoint and passes
 * the parsed reply to that operation's callback. Each request method stores its callback in a
 * field and calls buildSignedRequest. That method merges the caller's whitelisted parameters with
 * device and app details from buildRequestParams, encrypts the resulting query string under msg,
 * and adds fixed outer fields. When HttpRequest finishes, an empty body gives a connection error
 * and a body containing "error" is parsed as a server error. Otherwise decodeResponse decrypts
 * msg, and the parsed reply's orid must match the orid that was sent. A second call to the same
 * method replaces the callback field that the earlier reply will reach.
 */
package cn.domob.offer.wall.data;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class OfferWallClient {

	private static SdkLogger log = new SdkLogger(OfferWallClient.class.getSimpleName());
	
	private Context context;

	/**
	 * Each constant is sent as the rt value inside the encrypted parameters, so the endpoint can
	 * tell which operation a request is for.
	 */
	public class RequestType {
		final static String offerRequest = "1";
		final static String offerListRequest = "2";
		final static String pointsQueryRequest = "3";
		final static String reportRequest = "4";
		final static String consumeRequest = "5";
		final static String statusRequest = "7";
	}

	/**
	 * The response handler reads this field when the reply arrives, not the callback argument, so
	 * whichever requestOffers call came last receives every later reply.
	 */
	private OfferCallback offerCallback;

	/**
	 * For requestOffers, a completed request reaches onOfferLoaded only after the body is
	 * decrypted and its orid matches. Every other outcome goes to onError.
	 */
	interface OfferCallback {
		void onOfferLoaded(OfferResponse offerRes);

		void onError(DomobOfferWallErrorInfo error);
	}

	private OfferListCallback offerListCallback;

	interface OfferListCallback {
		void onOfferListLoaded(ConfigResponse configRes);

		void onError(DomobOfferWallErrorInfo error);
	}

	private PointsQueryCallback pointsQueryCallback;

	interface PointsQueryCallback {
		void onPointsQueried(PointsCheckResponse checkRes);

		void onError(DomobOfferWallErrorInfo error);
	}

	private ReportCallback reportCallback;

	/**
	 * Has no error method: reportImpression reduces every outcome to a boolean based only on the
	 * HTTP status code.
	 */
	interface ReportCallback {
		void onReported(Boolean bReported);

	}

	private ConsumeCallback consumeCallback;

	interface ConsumeCallback {
		void onConsumed(ConsumeResponse consumeRes);

		void onError(DomobOfferWallErrorInfo error);
	}

	public DomobOfferWallErrorInfo buildConnectionError(
			final String msgKey, final String errCode) {
		
		errorResult = new DomobOfferWallErrorInfo();
		errorResult.setSid("");
		errorInfo = new ErrorDetail();
		errorInfo.setErrorCode("-1");
		errorInfo.setErrorMessage("Connection error");
		errorResult.setErrorInfo(errorInfo);
		return errorResult;

	}
	/**
	 * Hold the most recent error built by the build methods. Each call assigns fresh instances, so
	 * an error returned earlier is not changed by a later call.
	 */
	private DomobOfferWallErrorInfo errorResult;
	private ErrorDetail errorInfo;
	
	/**
	 * Gives sid "" and code "-1". Used when the connection object is null or the response body is
	 * null or empty.
	 */
	public DomobOfferWallErrorInfo buildConnectionError() {
		
		errorResult = new DomobOfferWallErrorInfo();
		errorResult.setSid("");
		errorInfo = new ErrorDetail();
		errorInfo.setErrorCode("-1");
		errorInfo.setErrorMessage("Connection error");
		errorResult.setErrorInfo(errorInfo);
		return errorResult;

	}
	
	/**
	 * Gives code "3000". Used when a decrypted reply carries an orid different from the one in the
	 * caller's parameter map.
	 */
	public DomobOfferWallErrorInfo buildParamError() {
		
		errorResult = new DomobOfferWallErrorInfo();
		errorResult.setSid("");
		errorInfo = new ErrorDetail();
		errorInfo.setErrorCode("3000");
		errorInfo.setErrorMessage("req param error.");
		errorResult.setErrorInfo(errorInfo);
		return errorResult;

	}
	
	/**
	 * The keys from here to prvKey belong to the outer, unencrypted envelope. The keys below them
	 * go inside the encrypted msg value.
	 */
	private static final String msgKey = "msg";
	private static final String sdkParamKey = "sdk";
	private static final String sdkValue = "20";
	/**
	 * The outer "sv" carries "010000", while srcVersionKey reuses the same name "sv" inside the
	 * encrypted parameters with "010001". The two never share a map, so neither value overwrites
	 * the other.
	 */
	private static final String svKey = "sv";
	private static final String svValue = "010000";
	private static final String prvKey = "prv";
	private static final String prvValue = "2";
	private static final String rtKey = "rt";

	/**
	 * Same key as sdkParamKey, but this one is written into the inner parameters that get
	 * encrypted.
	 */
	private static final String sdkKey = "sdk";
	private static final String modelVersionKey = "model_v";
	private static final String lastTsKey = "last_ts";
	private static final String nameKey = "name";
	private static final String idKey = "id";
	private static final String emailKey = "email";
	private static final String cptKey = "cpt";

	private static final String userIdKey = "userid";
	private static final String tsKey = "ts";
	private static final String uaKey = "ua";
	private static final String ipbKey = "ipb";
	private static final String idvKey = "idv";
	private static final String versionKey = "v";
	private static final String srcVersionKey = "sv";
	private static final String langKey = "l";
	private static final String soKey = "so";
	private static final String swKey = "sw";
	private static final String shKey = "sh";
	private static final String sdKey = "sd";
	/**
	 * Bracketed names are sent literally as form keys; CodecUtil.toQueryString receives them
	 * unchanged.
	 */
	private static final String pbIdentifierKey = "pb[identifier]";
	private static final String pbVersionKey = "pb[version]";
	private static final String pbNameKey = "pb[name]";
	private static final String platformKey = "platform";
	private static final String channelKey = "c";
	private static final String odinKey = "odin1";
	private static final String coordKey = "d[coord]";
	private static final String coordTimestampKey = "d[coord_timestamp]";
	private static final String networkKey = "network";

	/**
	 * Fixed when the client is constructed. Changing the manager's endpoint later does not affect
	 * an existing client.
	 */
	private String endpoint;

	OfferWallClient(final Context ctx) {
		
		context = ctx;
		// An empty manager endpoint falls back to the built-in default address.
		if(CodecUtil.isEmpty(DomobOfferWallManager.getEndpoint()) )
			endpoint = "http://r.ow.offerwall.example/ow/android/a";
		else
			endpoint = DomobOfferWallManager.getEndpoint();
	}

	/**
	 * Asynchronous: the method returns right after starting the HttpRequest, and the result
	 * arrives later through the stored offerCallback.
	 */
	public void requestOffers(final OfferCallback callback,
			final HashMap<String, String> paramMap) {

		offerCallback = callback;

		/* 加密URL包。 */
		String requestParams = buildSignedRequest(
				RequestType.offerRequest, paramMap);

		/* 发请求。 */
		HttpRequest conn = new HttpRequest(
				context,
				endpoint,
				requestParams,
				new HttpRequest.HttpCallback() {

					@Override
					public void onConnectionFinished(HttpRequest conn) {

						if (conn != null) {
							String strRes = conn.getResponseString();
							log.debug("广告返回:", "" + strRes);
							// A missing or empty body is reported the same way as a failed
							// connection, and the handler stops here.
							if (strRes == null || strRes.length() == 0) {
								if (offerCallback != null) {
									offerCallback
											.onError(buildConnectionError());
								}
								return;
							}

							// A plain substring test on the raw body, applied before decryption,
							// so "error" anywhere in the text routes it to the error parser.
							if (strRes.contains("error")) {

								DomobOfferWallErrorInfo error = DomobOfferWallErrorInfo
										.getInstance(strRes);
								if (offerCallback != null) {
									offerCallback.onError(error);
								}
							} else {
								// Unlike the other response parsers, OfferResponse.parse also
								// receives the context.
								OfferResponse offers = OfferResponse
										.parse(decodeResponse(strRes), context);

								// Guards against a reply that belongs to another request: sending
								// orid "a1" and receiving "a2" gives a param error. If the
								// caller's map has no orid, paramMap.get returns null, which no
								// non-null orid equals, so the request ends in the param error.
								if (!offers.getOrid().equals(
										paramMap.get("orid"))) {

									if (offerCallback != null) {
										offerCallback
												.onError(buildParamError());
									}

								} else {

									if (offerCallback != null) {
										offerCallback.onOfferLoaded(offers);

									}

								}

							}
						} else {
							log.error("Connection error.");
							if(offerCallback != null){
								offerCallback.onError(buildConnectionError());
					        }
						}
					}

				});
		/* 启动请求 */
		conn.start();

	}

	/**
	 * Same flow as requestOffers, but the decrypted body is parsed as a ConfigResponse and the raw
	 * body is not logged.
	 */
	public void requestOfferList(final OfferListCallback callback,
			final HashMap<String, String> paramMap) {

		offerListCallback = callback;

		/* 加密URL包 */
		String requestUrl = buildSignedRequest(
				RequestType.offerListRequest, paramMap);

		/* 发请求 */
		HttpRequest conn = new HttpRequest(
				context,
				endpoint,
				requestUrl,
				new HttpRequest.HttpCallback() {

					@Override
					public void onConnectionFinished(HttpRequest conn) {

						if (conn != null) {

							String strRes = conn.getResponseString();

							if (strRes == null || strRes.length() == 0) {
								if (offerListCallback != null) {
									offerListCallback
											.onError(buildConnectionError());
								}
								return;
							}
							if (strRes.contains("error")) {
								DomobOfferWallErrorInfo error = DomobOfferWallErrorInfo
										.getInstance(strRes);
								if (offerListCallback != null) {
									offerListCallback.onError(error);
								}
							} else {
								ConfigResponse offerList = ConfigResponse
										.parse(decodeResponse(strRes));
								if (!offerList.getOrid().equals(
										paramMap.get("orid"))) {
									if (offerListCallback != null) {
										offerListCallback
												.onError(buildParamError());
									}

								} else {

									if (offerListCallback != null) {
										offerListCallback
												.onOfferListLoaded(offerList);
									}
								}

							}

						} else {
							log.error("Connection error.");
							if(offerListCallback != null){
								offerListCallback.onError(buildConnectionError());
					        }
						}
					}

				});
		/* 启动请求 */
		conn.start();

	}

	/**
	 * Same flow as requestOffers, with rt "3" and the result parsed as a PointsCheckResponse.
	 */
	public void queryPoints(final PointsQueryCallback callback,
			final HashMap<String, String> paramMap) {

		pointsQueryCallback = callback;

		String requestUrl = buildSignedRequest(
				RequestType.pointsQueryRequest, paramMap);



		HttpRequest conn = new HttpRequest(context, endpoint,
				requestUrl,
				new HttpRequest.HttpCallback() {

					@Override
					public void onConnectionFinished(HttpRequest conn) {

						if (conn != null) {
							/* 异步返回接收处理 */
							String res = conn.getResponseString();
							log.debug("积分查询结果: " + res);
							if (res == null || res.length() == 0) {
								if (pointsQueryCallback != null) {
									pointsQueryCallback
											.onError(buildConnectionError());
								}
								return;
							}
							if (res.contains("error")) {
								DomobOfferWallErrorInfo error = DomobOfferWallErrorInfo
										.getInstance(res);

								if (pointsQueryCallback != null) {
									pointsQueryCallback.onError(error);
								}
							} else {

								PointsCheckResponse pointsCheckRes = PointsCheckResponse
										.parse(decodeResponse(res));
								if (!pointsCheckRes.getOrid().equals(
										paramMap.get("orid"))) {
									if (pointsQueryCallback != null) {
										pointsQueryCallback
												.onError(buildParamError());
									}
								} else {

									if (pointsQueryCallback != null) {
										pointsQueryCallback
												.onPointsQueried(pointsCheckRes);
									}

								}

							}
						} else {
							log.error("Connection error.");
							if(pointsQueryCallback != null){
								pointsQueryCallback.onError(buildConnectionError());
					        }
						}
					}

				});
		conn.start();

	}

	/**
	 * Only the HTTP status matters here; the response body is never read or decrypted.
	 */
	public void reportImpression(final ReportCallback callback,
			final HashMap<String, String> paramMap) {

		this.reportCallback = callback;

		String requestUrl = buildSignedRequest(
				RequestType.reportRequest, paramMap);

		HttpRequest connection = new HttpRequest(context, endpoint,
				requestUrl, new HttpRequest.HttpCallback() {

					@Override
					public void onConnectionFinished(HttpRequest connection) {

						int respCode = connection.getResponseCode();
						log.debug("积分申诉结果: " + respCode);

						// Only exactly 200 counts as reported. Any other code, including other 2xx
						// values, calls onReported(false).
						if (respCode == 200) {
							if (reportCallback != null)
								reportCallback.onReported(true);
							log.debug("Imp report finish.");
						} else {
							if (reportCallback != null)
								reportCallback.onReported(false);
							log.error("onConnectionFinished:respCode=" + respCode);
						}

					}
				});
		connection.start();

	}

	/**
	 * Same flow as requestOffers, with rt "5" and the result parsed as a ConsumeResponse.
	 */
	public void consumePoints(final ConsumeCallback callback,
			final HashMap<String, String> paramMap) {

		consumeCallback = callback;


		String requestUrl = buildSignedRequest(
				RequestType.consumeRequest, paramMap);


		HttpRequest conn = new HttpRequest(context, endpoint, requestUrl,
				new HttpRequest.HttpCallback() {

					@Override
					public void onConnectionFinished(HttpRequest conn) {
						if (conn != null) {

							/* 异步返回接收处理 */
							String res = conn.getResponseString();
							log.debug("积分消费结果: " + res);
							if (res == null || res.length() == 0) {
								if (consumeCallback != null) {
									consumeCallback
											.onError(buildConnectionError());
								}
								return;
							}
							if (res.contains("error")) {
								DomobOfferWallErrorInfo error = DomobOfferWallErrorInfo
										.getInstance(res);
								if (consumeCallback != null) {
									consumeCallback.onError(error);
								}
							} else {
								ConsumeResponse consumeRes = ConsumeResponse
										.parse(decodeResponse(res));
								if (!consumeRes.getOrid().equals(
										paramMap.get("orid"))) {
									if (consumeCallback != null) {
										consumeCallback
												.onError(buildParamError());
									}

								} else {

									if (consumeCallback != null) {
										consumeCallback.onConsumed(consumeRes);
									}

								}

							}

						} else {
							log.error("Connection error.");
							if(consumeCallback != null){
								consumeCallback.onError(buildConnectionError());
					        }
						}
					}

				});
		conn.start();
	}

	/**
	 * Produces the final request body. The inner parameter map becomes a query string, which is
	 * encrypted with the primary key and placed under msg next to sdk=20, sv=010000 and prv=2.
	 * Pair order follows HashMap iteration, so it is not fixed.
	 */
	private String buildSignedRequest(
			final String requestTypeKey,
			final HashMap<String, String> requestParamsMap) {

		String requestBytes = CodecUtil.toQueryString(
				buildRequestParams(requestTypeKey, requestParamsMap));

		HashMap<String, String> requestParams = new HashMap<String, String>();

		requestParams.put(msgKey, CodecUtil.encrypt(
				SdkConstants.KEY_PRIMARY, requestBytes));
		requestParams.put(sdkParamKey,
				sdkValue);
		requestParams.put(svKey,
				svValue);
		requestParams.put(prvKey,
				prvValue);

		return CodecUtil.toQueryString(requestParams);

	}

	/**
	 * 网络请求结果解密.
	 * 
	 * @param orignalResult
	 *            接收的网络请求原始字符串
	 * @return 解密后的字符串
	 */
	public String decodeResponse(final String orignalResult) {

		// Expects the body to be a JSON object with a msg field holding the ciphertext. If msg is
		// absent, optString yields null and that null goes to decrypt. Any exception from parsing
		// or decryption is logged, and the method returns null, which callers then pass to their
		// response parsers.
		String result = null;
		try {
			result = CodecUtil.decrypt(SdkConstants.KEY_PRIMARY, new JSONObject(
					new JSONTokener(orignalResult)).optString(msgKey, null));
		} catch (JSONException e) {
			log.logException(e);
		} catch (Exception e) {
			log.logException(e);
		}

		return result;
	}

	/**
	 * Builds the plaintext parameters: sdk and rt, the whitelisted caller values, then a
	 * timestamp, device, locale, screen, app and network fields.
	 */
	private HashMap<String, String> buildRequestParams(
			final String rt,
			final HashMap<String, String> paramMap) {

		HashMap<String, String> requestParams = new HashMap<String, String>();

		requestParams.put(sdkKey, sdkValue);
		requestParams.put(rtKey, rt);
		/* 将传进来的参数加入 */
		if (paramMap != null) {
			int paramSize = paramMap.size();
			log.debug("参数个数:"+paramSize);

			// Only seven caller keys are copied (model_v, last_ts, name, id, email, cpt, orid);
			// any other key in paramMap is dropped.
			if (paramMap.containsKey(modelVersionKey)) {
				requestParams.put(modelVersionKey,
						paramMap.get(modelVersionKey));
				log.debug("model_v参数:" + paramMap.get(modelVersionKey));
			}

			if (paramMap.containsKey(lastTsKey)) {
				requestParams.put(lastTsKey, paramMap.get(lastTsKey));
				
				log.debug("last_ts参数:" + paramMap.get(lastTsKey));
			}

			if (paramMap.containsKey(nameKey)) {
				requestParams.put(nameKey, paramMap.get(nameKey));

				log.debug("name参数:" + paramMap.get(nameKey));

			}

			if (paramMap.containsKey(idKey)) {
				requestParams.put(idKey, paramMap.get(idKey));
				log.debug("id参数:" + paramMap.get(idKey));
			}

			if (paramMap.containsKey(emailKey)) {
				requestParams.put(emailKey, paramMap.get(emailKey));
				log.debug("email参数:" + paramMap.get(emailKey));
			}

			if (paramMap.containsKey(cptKey)) {
				requestParams.put(cptKey, paramMap.get(cptKey));
				log.debug("cpt参数:" + paramMap.get(cptKey));
			}

			if (paramMap.containsKey("orid")) {
				requestParams.put("orid", paramMap.get("orid"));

				log.debug("orid参数:" + paramMap.get("orid"));

			}

		}

		/* 添加设备标识信息 */
		requestParams.put(tsKey,
				String.valueOf(System.currentTimeMillis()));
		
		/*
		 * ua为空时使用默认值
		 */
		String ua = DeviceIdProvider.getUserAgent(context);
		// A null user agent is replaced by a fixed placeholder so that ua is always present.
		if(ua != null)
		{
			requestParams.put(uaKey, ua);
		}
		else
		{
			requestParams.put(uaKey, "Android,,,,,,,,");
		}
		
		/* 添加publisher id信息 */
		String clientId = UserSession.getPublisherId();
		// With no publisher id, ipb is left out and an error is logged, but the request is still
		// built and sent.
		if(clientId != null && clientId.length() > 0)
			requestParams.put(ipbKey,clientId);
		else
			Log.e("OfferWallDataSDK","publisher id is null or empty!");
		
		requestParams.put(idvKey, DeviceIdProvider
				.getDeviceId(context));
		// The v and sv values are constants; they do not depend on the installed package.
		requestParams.put(versionKey,
				"20130922-android-20130808");
		requestParams.put(srcVersionKey, "010001");
		// Lowercases the language and appends "-" plus the lowercased country when one is set. For
		// example, language "en" with country "US" gives "en-us", and "en" with no country gives
		// "en".
		requestParams.put(langKey, Locale.getDefault().getLanguage()!=null?(new StringBuffer().append(Locale.getDefault().getLanguage().toLowerCase()).append(!CodecUtil.isEmpty(Locale.getDefault().getCountry())?("-"+Locale.getDefault().getCountry().toLowerCase()):"") ).toString():"zh-cn");

		/* 添加设备基本状态信息 */
		requestParams.put(soKey, DeviceIdProvider
				.getScreenOrientation(context));
		requestParams.put(swKey,
				String.valueOf(DeviceIdProvider.getScreenWidth(context)));
		requestParams.put(shKey,
				String.valueOf(DeviceIdProvider.getScreenHeight(context)));
		requestParams.put(sdKey,
				String.valueOf(DeviceIdProvider.getScreenDensity(context)));

		/* 添加应用信息 */
		requestParams.put(pbIdentifierKey,
				DeviceIdProvider.getPackageName(context));
		requestParams.put(pbVersionKey, String
				.valueOf(DeviceIdProvider.getVersionCode(context)));
		// pb[name] and c are always sent as empty strings.
		requestParams.put(pbNameKey, "");

		requestParams.put(platformKey, "android");
		
		requestParams.put(channelKey, "" );
		
		// The odin id is computed from the application context rather than the context passed in.
		requestParams.put(odinKey, cn.domob.offer.wall.data.odin.OdinIdProvider
				.getOdinId(context.getApplicationContext()));
		
		
		String deviceImei = DeviceIdProvider
				.getDeviceImei(context);
		// A null IMEI leaves dma out, and an empty IMEI sends dma as "". Otherwise the IMEI is
		// uppercased and encrypted with the secondary key before being added.
		if(deviceImei != null){
			
			log.debug("des encode dma:" + deviceImei.toUpperCase() +"-->"+CodecUtil.encrypt(SdkConstants.KEY_SECONDARY,deviceImei.toUpperCase()));
			if(deviceImei.equals(""))
				requestParams.put("dma", "");
			else
				requestParams.put("dma", CodecUtil.encrypt(SdkConstants.KEY_SECONDARY,deviceImei.toUpperCase()));
			
		}
		
		String publisherUserId = UserSession.getUserId();
		// userid is added only when the session user id is non-empty.
		if(!CodecUtil.isEmpty(publisherUserId))
			requestParams.put(userIdKey, UserSession.getUserId());


		String coord = DeviceIdProvider
				.getCoordinate(context);
		// The coordinate and its timestamp are added together, and only when a coordinate is
		// available.
		if(coord != null) {
			/* 添加坐标信息 */
			requestParams.put(coordKey, coord);
			
			requestParams.put(coordTimestampKey, String.valueOf(DeviceIdProvider
					.getCoordinateTimestamp()));
		}

		/* 添加网络信息 */
		String network = DeviceIdProvider
				.getNetworkType(context);
		// network is left out when the network type is null.
		if(network != null) {
			requestParams.put(networkKey, network);
		}


		log.debug("请求类型:" + rt+ "请求参数:" + requestParams);
		return requestParams;
	}

}
