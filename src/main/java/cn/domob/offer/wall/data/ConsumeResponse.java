/*
 * Parses the reply to a point-consumption request. consumed, point and status come from the nested
 * "consume" object, while orid comes from the top level of the reply. parse returns null when the
 * JSON is malformed or has no "consume" object. The controller maps the status code to its
 * consume-status enum and turns point and consumed into integers.
 */
package cn.domob.offer.wall.data;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 适配器类，用来标识消耗积分的结果
 * 
 */
class ConsumeResponse {
    /**
     * 日志记录模块。
     */
    private static SdkLogger logger = new SdkLogger(ConsumeResponse.class.getSimpleName());

    private static final String CONSUMED_KEY = "consumed";

    private static final String POINT_KEY = "point";

    private static final String ORID_KEY = "orid";

    private static final String STATUS_KEY = "status";    

    /**
     * Kept as strings exactly as the server sent them. The controller passes point and consumed to
     * Integer.parseInt, so they must be decimal integer strings.
     */
    private String point, consumed, orid;

    /**
     * Status code from the reply. The controller treats 1, 2 and 3 as distinct outcomes and every
     * other value as none.
     */
    private int status;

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
     * 获取消费积分返回的状态
     * 
     * @return 消费积分返回的状态
     */
    public int getStatus() {
        return status;
    }

    /**
     * 设置消费积分返回的状态
     * 
     * @param status 消费积分返回的状态
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * 获取消费订单的orid
     * 
     * @return 消费接口返回的订单的orid
     */
    public String getOrid() {
        return orid;
    }

    /**
     * 设置消费订单的orid
     * 
     * @param orid 消费接口返回的订单的orid
     */
    public void setOrid(String orid) {
        this.orid = orid;
    }

    /**
     * 解析Json字符串
     * 
     * @param jsonString 表示需要解析的Json字符串
     * @return 返回一个包含了状态值、消费积分<br>
     * 及用户总积分的实体类，解析失败返回null
     */
    protected static ConsumeResponse parse(String jsonString) {
        // A fresh instance is filled and returned only when parseJson reports success.
        ConsumeResponse instance = new ConsumeResponse();
        if (instance.parseJson(jsonString)) {
            logger.verbose("OfferWall response is ok.");
        } else {
            instance = null;
        }
        return instance;
    }

    /**
     * 解析json字符串，填入到对应的字段
     * 
     * @param jsonString 表示需要解析的Json字符串
     * @return 解析成功返回true,否则为false
     */
    private boolean parseJson(String jsonString) {
        boolean parseResult = false;
        try {
            JSONTokener jsonTokener = new JSONTokener(jsonString);
            JSONObject jsonObject = new JSONObject(jsonTokener);
            // getJSONObject throws when "consume" is absent, and that makes parse return null.
            JSONObject jsonObjectconsume = jsonObject.getJSONObject("consume");

            // Unlike ConfigResponse, missing keys here leave null rather than "", because null is
            // passed as the default.
            this.consumed = jsonObjectconsume.optString(CONSUMED_KEY, null);
            this.point = jsonObjectconsume.optString(POINT_KEY, null);
            // A missing status becomes 0, which the controller maps to its "none" status.
            this.status = jsonObjectconsume.optInt(STATUS_KEY, 0);
            // orid is read from the top level of the reply, not from "consume". A fixed fallback
            // string is used when it is absent.
            this.orid = jsonObject.optString(ORID_KEY,"erroknow");
            parseResult = true;
        } catch (Exception e) {
            logger.logException(e);
        }
        return parseResult;
    }

    @Override
    public String toString() {
        // Debug text only. status prints as a number, while the other fields may print "null" when
        // their keys were absent.
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("DomobOfferWallConsumeResponse [");
        strBuilder.append("point=").append(point);
        strBuilder.append(", consumed=").append(consumed);
        strBuilder.append(", orid=").append(orid);
        strBuilder.append(", status=").append(status);
        strBuilder.append("]");
        return strBuilder.toString();
    }

 

}
