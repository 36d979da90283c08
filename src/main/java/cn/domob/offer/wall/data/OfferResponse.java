package cn.domob.offer.wall.data;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 此类是后台返回的列表的数据结构。外接不能直接取用。
 * 解析接口返回数据的原始JSON字符串。
 * 
 */
class OfferResponse {
    /**
     * 日志记录模块。
     */
    private static SdkLogger logger = new SdkLogger(OfferResponse.class.getSimpleName());

    /**
     * Static and overwritten by every parse call, so it holds the Context of the most recent parse
     * across all instances. Nothing else in this file reads it.
     */
    static Context appContext;

    /**
     * The sid, unit_name, orid and list keys are read from the top level of the reply. ID_KEY and
     * APPEAL_ENABLE_KEY are read inside each item or control object instead.
     */
    private static final String SID_KEY = "sid";

    private static final String UNIT_NAME_KEY = "unit_name";
    
    private static final String ORID_KEY = "orid";

    private static final String TODO_LIST_KEY = "todo_list";

    private static final String SIGNIN_LIST_KEY = "signin_list";

    private static final String DONE_LIST_KEY = "done_list";

    private static final String ID_KEY = "id";

    private static final String APPEAL_ENABLE_KEY = "appeal_enable"; 

    /**
     * 此类是后台返回的数据中，control子对象的数据结构。外接不能直接取用。
     *
     */
    class ControlConfig {
        private boolean appealEnable;

        ControlConfig(JSONObject jsonObject) {
            this.appealEnable = jsonObject.optBoolean(APPEAL_ENABLE_KEY, false);

        }

        protected boolean isAppealEnable() {
            return appealEnable;
        }

    }

    /**
     * 此类是后台返回的列表的数据中，OfferItem的子列表的数据结构。外接不能直接取用。
     */
    class OfferItem {

        private static final String ACTION_STRING_KEY = "action_string";

        private static final String ACTION_URL_KEY = "action_url";

        private static final String AD_TAG_KEY = "ad_tag";

        private static final String DESCRIPTION_KEY = "description";

        private static final String DETAILS_KEY = "details";

        private static final String LOGO_KEY = "logo";

        private static final String NAME_KEY = "name";

        private static final String OPEN_DETAILS_KEY = "opendetails";

        private static final String PKG_KEY = "pkg";

        private static final String POINT_KEY = "point";

        private static final String SIZE_KEY = "size";

        private static final String TR_KEY = "tr";

        private static final String LAUNCH_PROMPT_KEY = "launch_prompt";
        
        private static final String VERSION_KEY = "ver";
        
        private static final String SCREENSHOT_KEY = "screenshot";
        
        private static final String TEXTS_KEY = "texts";
        private String screenshot = "";
        private String texts = "";
        
        private String launchPrompt = "";
        public String getLaunchPrompt() {
			return launchPrompt;
		}

		public void setLaunchPrompt(String launchPrompt) {
			this.launchPrompt = launchPrompt;
		}

		private String version = "";
        
        
        private String id = "";

        private String actionString = "";

        private String actionUrl = "";

        private String adTag = "";

        private String description = "";

        private String details = "";

        private String logo = "";

        private String name = "";

        private String openDetails = "";

        private String pkg = "";

        private String point = "";

        private String size = "";

        private String tr = "";

        /**
         * Non-string JSON values come back in their string form; for example, a numeric point of
         * 50 is stored as "50".
         */
        OfferItem(JSONObject jsonObject) {
            this.id = jsonObject.optString(ID_KEY);
            this.actionString = jsonObject.optString(ACTION_STRING_KEY);
            this.actionUrl = jsonObject.optString(ACTION_URL_KEY);
            this.adTag = jsonObject.optString(AD_TAG_KEY);
            this.description = jsonObject.optString(DESCRIPTION_KEY);
            this.details = jsonObject.optString(DETAILS_KEY);
            this.logo = jsonObject.optString(LOGO_KEY);
            this.name = jsonObject.optString(NAME_KEY);
            this.openDetails = jsonObject.optString(OPEN_DETAILS_KEY);
            this.pkg = jsonObject.optString(PKG_KEY);
            this.point = jsonObject.optString(POINT_KEY);
            this.size = jsonObject.optString(SIZE_KEY);
            this.tr = jsonObject.optString(TR_KEY);
            this.launchPrompt = jsonObject.optString(LAUNCH_PROMPT_KEY);
            this.version = jsonObject.optString(VERSION_KEY);
            this.screenshot = jsonObject.optString(SCREENSHOT_KEY);
            this.texts = jsonObject.optString(TEXTS_KEY);
        }

        protected String getId() {
            return id;
        }

        protected String getActionString() {
            return actionString;
        }

        protected String getActionUrl() {
            return actionUrl;
        }

        protected String getAdTag() {
            return adTag;
        }

        protected String getDescription() {
            return description;
        }

        protected String getDetails() {
            return details;
        }

        protected String getLogo() {
            return logo;
        }

        protected String getName() {
            return name;
        }

        protected String getOpenDetails() {
            return openDetails;
        }

        protected String getPkg() {
            return pkg;
        }

        protected String getPoint() {
            return point;
        }

        protected String getSize() {
            return size;
        }

        protected String getTr() {
            return tr;
        }

        protected String getVersion() {
            return version;
        }

        protected String getScreenshot() {
            return screenshot;
        }

        protected String getTexts() {
            return texts;
        }
    }

    /**
     * Holds the exact input text, so the view can receive the full reply unchanged alongside the
     * parsed list.
     */
    private String originalResponse;

    private String sid;

    private String unitName;

    private String orid;
    
    /**
     * null until a successful parseJson. After that it is a list, which may be empty.
     */
    private ArrayList<OfferItem> offers;

    /**
     * Stays null when the reply has no "control" object, so callers of getControl must null-check.
     */
    private ControlConfig control;

    
    
    public String getOrid() {
		return orid;
	}

	public void setOrid(String orid) {
		this.orid = orid;
	}

	/**
	 * The Context is saved before parsing even begins. Any exception discards the whole response,
	 * and the caller gets null.
	 */
	protected static OfferResponse parse(String jsonString, Context context) {
        appContext = context;
        OfferResponse instance = new OfferResponse();
        if (!instance.parseJson(jsonString)) {

            instance = null;

        }

        return instance;

    }

    /**
     * Fails only on malformed JSON or when an element of one of the three arrays is not an object,
     * because getJSONObject(i) then throws. Missing keys just leave fields null or skip that
     * array.
     */
    private boolean parseJson(String jsonString) {
        boolean parseResult = false;
        try {
            JSONTokener jsonTokener = new JSONTokener(jsonString);

            JSONObject jsonObject = new JSONObject(jsonTokener);
            // Saved only after the top-level object has parsed, so malformed input never reaches
            // this field.
            this.originalResponse = jsonString;
            // These three fields default to null rather than "" when absent.
            this.sid = jsonObject.optString(SID_KEY, null);
            this.unitName = jsonObject.optString(UNIT_NAME_KEY, null);
            this.orid = jsonObject.optString(ORID_KEY, null);

            JSONObject controlJsonObject = jsonObject.optJSONObject(CONTROL_KEY);
            JSONArray todoArray = jsonObject.optJSONArray(TODO_LIST_KEY);
            JSONArray signinArray = jsonObject.optJSONArray(SIGNIN_LIST_KEY);
            JSONArray doneArray = jsonObject.optJSONArray(DONE_LIST_KEY);
            // Created fresh on each parse, so a reply with none of the three arrays still gives an
            // empty, non-null list.
            offers = new ArrayList<OfferResponse.OfferItem>();
            if (todoArray != null) {
                int len = todoArray.length();

                for (int i = 0; i < len; i++) {
                    JSONObject arrayItem = todoArray.getJSONObject(i);
                    OfferItem offerItem = new OfferItem(arrayItem);
                  
                    if(offerItem!=null){
                    	offers.add(offerItem);
                    }
                   
                }
            }
         
            if (signinArray != null) {
                int len = signinArray.length();

                for (int i = 0; i < len; i++) {
                    JSONObject arrayItem = signinArray.getJSONObject(i);
                    OfferItem offerItem = new OfferItem(arrayItem);
                  
                    if(offerItem!=null){
                    	offers.add(offerItem);
                    }
                   
                }
            }
            if (doneArray != null) {
                int len = doneArray.length();

                for (int i = 0; i < len; i++) {
                    JSONObject arrayItem = doneArray.getJSONObject(i);
                    OfferItem offerItem = new OfferItem(arrayItem);
                  
                    if(offerItem!=null){
                    	offers.add(offerItem);
                    }
                   
                }
            }
          
            // control is built after the lists, and only when the reply contains a "control"
            // object.
            if (controlJsonObject != null) {
                this.control = new ControlConfig(controlJsonObject);
            }
            logger.debug("返回其它信息：", "sid:" + sid + "unit_name:" + unitName);
            parseResult = true;
        } catch (Exception e) {
            logger.logException(e);
        }
        return parseResult;
    }
    
    protected String getOriginalResponse() {
        return originalResponse;
    }

    protected String getSid() {
        return sid;
    }

    protected String getUnitName() {
        return unitName;
    }

    protected ArrayList<OfferItem> getOffers() {
        return offers;
    }

    protected ControlConfig getControl() {
        return control;
    }

    @Override
    public String toString() {
        // Debug text that prints only the raw reply, sid and control. The refresh-interval and
        // results labels have no values appended.
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("DomobOfferResponse [");
        strBuilder.append("mOriginalRespStr=").append(originalResponse);
        strBuilder.append(", mStatus=").append(sid);
        strBuilder.append(", mRefreshInterval=");
        strBuilder.append(", mResults=");
        strBuilder.append(", mConfig=").append(control);
        strBuilder.append("]");
        return strBuilder.toString();
    }

    /**
     * A compile-time constant, so it can be declared after parseJson, which uses it.
     */
    private static final String CONTROL_KEY = "control";




}
