/*
 * Parses a JSON response string for an "error" object. When one is present, it keeps that object's
 * code and text in an ErrorDetail, along with the response's top-level sid. getInstance runs
 * checkAdResp on a fresh instance and returns that instance only when an error object was read;
 * otherwise it returns null.
 */
package cn.domob.offer.wall.data;

import org.json.JSONObject;
import org.json.JSONTokener;

public class DomobOfferWallErrorInfo {

	private static final String CODE = "code";
	private static final String TEXT = "text";
	private static final String SID = "sid";
	private static SdkLogger mLogger = new SdkLogger(DomobOfferWallErrorInfo.class.getSimpleName());
	
	private String sid = "";
	private ErrorDetail errorInfo = new ErrorDetail();

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public ErrorDetail getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(ErrorDetail errorInfo) {
		this.errorInfo = errorInfo;
	}

	@Override
	public String toString() {
		return "DomobOfferWallErrorInfo [sid=" + sid + ", errorInfo="
				+ errorInfo + "]";
	}
	

	/**
	 * To get a ErrorInfo.
	 * 
	 */
	protected static DomobOfferWallErrorInfo getInstance(String respStr) {
		DomobOfferWallErrorInfo errorInfo = new DomobOfferWallErrorInfo();
		// Null comes back both for a response without "error" and for one that fails to parse as a
		// JSON object.
		if (!errorInfo.checkAdResp(respStr))
			errorInfo = null;
		else
			mLogger.verbose("OfferWall response is ok.");
		return errorInfo;
	}
	/**
	 * Reads the error object of the response; returns false if there is none.
	 */
	private boolean checkAdResp(String adResp) {
		try {

			boolean isAdResp = false;
			JSONObject response = new JSONObject(new JSONTokener(adResp));
			if (response.has("error")) {
				isAdResp = true;
				JSONObject errorInfoObj = response.getJSONObject("error");
				// A missing code or text becomes null, and a missing sid becomes an empty string.
				// An "error" value that is not an object throws, so the method returns false.
				this.errorInfo.code = errorInfoObj.optString(CODE, null);
				this.errorInfo.text = errorInfoObj.optString(TEXT, null);
				this.sid = response.optString(SID, "");
			}
			return isAdResp;
		} catch (Exception e) {
			mLogger.logException(e);
			return false;
		}
	}
}
