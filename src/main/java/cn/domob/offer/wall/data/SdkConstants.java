/*
 * Collects the package's fixed values: request parameter keys and values, version codes, two key
 * strings, URL strings, a page size and a logging flag. Every member except PLATFORM is protected
 * or package-private. That means only PLATFORM is readable from outside this package and its
 * subclasses.
 */
package cn.domob.offer.wall.data;

public class SdkConstants
{
  // /////////////////////////////////
  // 广告参数
  // /////////////////////////////////
  protected static final String PID_KEY = "DOMOB_PID";
  /**
   * Keys of the request cipher (primary) and of the IMEI sent as dma (secondary).
   */
  static final String KEY_PRIMARY = "njwftxr,xjtxrfw.";
  static final String KEY_SECONDARY = "dlh@zyjx,ayse.yx";
  public static final String PLATFORM = "android";
  
  // SDK Version
  protected static final String SDK_VERSION = "20130922";
  protected static final String PREVIOUS_SDK_VERSION = "20130808";
  
  //ClientVersion
  protected static final String CLIENT_VERSION = "010001";
  
  //ServerVersion
  protected static final String SERVER_VERSION = "010001";
  // 广告内容
  protected static final String AD_URL = "http://r.ow.adwall.example/ow/android/a";

  static final boolean LOG_ENABLED = true;

  protected static final String FORMAT_VERSION = "1";

  // 广告列表默认列表大小
  protected static final int PAGE_SIZE = 20;

  protected static final String KEY_MSG = "msg";
  protected static final String PARAM_SDK = "sdk";
  /**
   * Holds the same count as PAGE_SIZE, stored as a string.
   */
  protected static final String DEFAULT_LIMIT = "20";
  protected static final String PARAM_SV = "sv";
  protected static final String PLATFORM_CODE = "010000";
  protected static final String PARAM_PRV = "prv";
  protected static final String REQUEST_TYPE = "2";

  // ////////////////////////////////
  protected final static String SDK_ARP_URL = "http://192.168.1.203:34343/ow/sdkarp";
  protected final static String ERP_URL = "http://192.168.1.203:34343/ow/erp";
  protected final static String CRP_URL = "http://192.168.1.203:34343/ow/crp";

}
