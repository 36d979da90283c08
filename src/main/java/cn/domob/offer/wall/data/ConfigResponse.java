/*
 * Parses the server's configuration reply into a value object. parse creates an empty instance and
 * lets parseJson fill every field from the nested "config" object. It returns that instance, or
 * null when the JSON is malformed or has no "config" object. After an offer-list request the
 * controller reads the three report URLs (arp, erp, crp) and the model version and URL from it.
 * toString only feeds debug logging.
 */
package cn.domob.offer.wall.data;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 此类是后台返回的配置的数据结构。外接不能直接取用。
 * 解析接口返回数据的原始JSON字符串。
 */
class ConfigResponse {
    /**
     * 日志记录模块。
     */
    private static SdkLogger logger = new SdkLogger(ConfigResponse.class.getSimpleName());

    /**
     * These keys are looked up inside the nested "config" object, not at the top level of the
     * reply.
     */
    private static final String APPEAL_ENABLE_KEY = "appeal_enable";
    private static final String ARP_KEY = "arp";
    private static final String CACHE_DURATION_KEY = "cache_duration";
    private static final String CLEAR_KEY = "clear";
    private static final String CRP_KEY = "crp";
    private static final String ERP_KEY = "erp";
    private static final String ORID_KEY = "orid";
    private static final String PRIORITY_KEY = "priority";

    private static final String MODEL_V_KEY = "model_v";
    private static final String MODEL_URL_KEY = "model_url";

    public String getModelVersion() {
        return modelVersion;
    }

    public void setModelVersion(String modelVersion) {
        this.modelVersion = modelVersion;
    }

    public String getModelUrl() {
        return modelUrl;
    }

    public void setModelUrl(String modelUrl) {
        this.modelUrl = modelUrl;
    }

    /**
     * Stays false when the key is absent, because optBoolean without a default yields false.
     */
    private boolean appealEnable;

    /**
     * Every string field below is "" rather than null when its key is missing, because optString
     * without a default returns an empty string.
     */
    private String arp;

    private String cacheDuration;

    private String clear;

    private String crp;

    private String erp;

    private String orid;

    private String priority;

    /**
     * Both model fields must hold decimal integers or be empty for the controller's version check,
     * which applies Integer.parseInt to the version when both are non-empty.
     */
    private String modelVersion;
    private String modelUrl;


    protected static SdkLogger getLogger() {
        return logger;
    }

    protected boolean isAppealEnable() {
        return appealEnable;
    }

    protected String getArp() {
        return arp;
    }

    protected String getCacheDuration() {
        return cacheDuration;
    }

    protected String getClear() {
        return clear;
    }

    protected String getCrp() {
        return crp;
    }

    protected String getErp() {
        return erp;
    }

    protected String getOrid() {
        return orid;
    }

    protected String getPriority() {
        return priority;
    }


    /**
     * Hands back null instead of a half-filled object on any parse failure, so every caller must
     * null-check the result. Success is logged at verbose level.
     */
    protected static ConfigResponse parse(String jsonString) {
        ConfigResponse instance = new ConfigResponse();
        if (instance.parseJson(jsonString)) {
            logger.verbose("OfferWall response is ok.");
        } else {
            instance = null;
        }
        return instance;
    }

    /**
     * Once getJSONObject("config") succeeds, none of the opt calls can throw, so either all fields
     * are set or the instance is discarded by parse.
     */
    private boolean parseJson(String jsonString) {
        boolean parseResult = false;
        try {
            JSONTokener jsonTokener = new JSONTokener(jsonString);
            JSONObject jsonObject = new JSONObject(jsonTokener);
            // getJSONObject throws when "config" is missing or is not an object, which is the
            // usual way this method returns false.
            JSONObject jsonObjectConfig = jsonObject.getJSONObject("config");
            this.appealEnable = jsonObjectConfig.optBoolean(APPEAL_ENABLE_KEY);
            this.arp = jsonObjectConfig.optString(ARP_KEY);
            this.cacheDuration = jsonObjectConfig.optString(CACHE_DURATION_KEY);
            this.clear = jsonObjectConfig.optString(CLEAR_KEY);
            this.crp = jsonObjectConfig.optString(CRP_KEY);
            this.erp = jsonObjectConfig.optString(ERP_KEY);
            this.orid = jsonObjectConfig.optString(ORID_KEY);
            this.priority = jsonObjectConfig.optString(PRIORITY_KEY);
            this.modelVersion = jsonObjectConfig.optString(MODEL_V_KEY);
            this.modelUrl = jsonObjectConfig.optString(MODEL_URL_KEY);

            parseResult = true;
        } catch (Exception e) {
            logger.logException(e);
        }
        return parseResult;
    }

    @Override
    public String toString() {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("DomobOfferWallConfigResponse [");
        strBuilder.append("appeal_enable=").append(appealEnable);
        strBuilder.append(", arp=").append(arp);
        strBuilder.append(", cache_duration=").append(cacheDuration);
        strBuilder.append(", clear=").append(clear);
        strBuilder.append(", crp=").append(crp);
        strBuilder.append(", erp=").append(erp);
        strBuilder.append(", orid=").append(orid);
        strBuilder.append(", priority=").append(priority);
        strBuilder.append(", model_v=").append(modelVersion);
        strBuilder.append(", model_url=").append(modelUrl);
        strBuilder.append("]");
        return strBuilder.toString();
    }
}
