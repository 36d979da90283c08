/*
 * Parses the reply to a points query. consumed and point come from the nested "point_changed"
 * object, while orid comes from the top level. parse returns null on malformed JSON or a missing
 * "point_changed" object. The controller turns point and consumed into integers for its
 * check-points listener.
 */
package cn.domob.offer.wall.data;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 适配器类，用来标识请求积分服务器获得返回值
 * 
 */
class PointsCheckResponse {
    /**
     * 日志记录模块。
     */
    private static SdkLogger logger = new SdkLogger(PointsCheckResponse.class.getSimpleName());

    private static final String CONSUMED_KEY = "consumed";

    private static final String POINT_KEY = "point";

    private static final String ORID_KEY = "orid";

    /**
     * All three are kept as strings. point and consumed are null when their keys are missing, and
     * orid falls back to a fixed string.
     */
    private String point, consumed, orid;

    /**
     * 获取目前用户的总积分
     * 
     * @return 目前用户的总积分
     */
    public String getPoint() {
        return point;
    }

    /**
     * 设置目前用户的总积分
     * 
     * @param point 目前用户的总积分
     */
    public void setPoint(String point) {
        this.point = point;
    }

    /**
     * 获取目前用户的消费积分
     * 
     * @return 目前用户的消费积分
     */
    public String getConsumed() {
        return consumed;
    }

    /**
     * 设置目前用户的消费积分
     * 
     * @param consumed 目前用户的消费积分
     */
    public void setConsumed(String consumed) {
        this.consumed = consumed;
    }

    /**
     * 获取积分查询订单的orid
     * 
     * @return 积分查询接口返回的订单的orid
     */
    public String getOrid() {
        return orid;
    }
    /**
     * 设置积分查询订单的orid
     * 
     * @param orid 积分查询接口返回的订单的orid
     */
    public void setOrid(String orid) {
        this.orid = orid;
    }
    /**
     * 解析Json字符串
     * 
     * @param jsonString 表示需要解析的Json字符串
     * @return 返回一个包含了 消费积分 总积分的实体类，解析失败返回null
     */
    protected static PointsCheckResponse parse(String jsonString) {
        // Returns a filled instance only when parseJson reports success, and null otherwise.
        PointsCheckResponse instance = new PointsCheckResponse();
        if (instance.parseJson(jsonString)) {
            logger.verbose("OfferWall response is ok.");
        } else {
            instance = null;
        }
        return instance;
    }

    /**
     *  解析json字符串，填入到对应的字段
     * 
     * @param jsonString 表示json格式的字符串
     * @return 解析成功返回true,否则为false
     */
    private boolean parseJson(String jsonString) {
        boolean parseResult = false;
        try {
            JSONTokener jsonTokener = new JSONTokener(jsonString);
            JSONObject jsonObject = new JSONObject(jsonTokener);
            // getJSONObject throws when "point_changed" is absent. parse then returns null rather
            // than an object with null fields.
            JSONObject jsonObjectPointChanged = jsonObject.getJSONObject("point_changed");

            // null defaults here mean a reply lacking point or consumed reaches the controller's
            // Integer.parseInt as null.
            this.consumed = jsonObjectPointChanged.optString(CONSUMED_KEY, null);
            this.point = jsonObjectPointChanged.optString(POINT_KEY, null);
            // orid is read from the top level of the reply, not from "point_changed".
            this.orid = jsonObject.optString(ORID_KEY,"erroknow");

            parseResult = true;
        } catch (Exception e) {
            logger.logException(e);
        }
        return parseResult;
    }

    @Override
    public String toString() {
        // Debug text only. Absent values print as "null" except orid, which shows its fallback.
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("DomobOfferWallPointsCheckResponse [");
        strBuilder.append("point=").append(point);
        strBuilder.append(", consumed=").append(consumed);
        strBuilder.append(", orid=").append(orid);
        strBuilder.append("]");
        return strBuilder.toString();
    }

}
