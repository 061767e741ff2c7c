/*
 * Holds the feedback service's endpoint addresses, the platform and SDK identifiers, and the
 * section and key names used when assembling a report. Both base addresses are read once, when the
 * class initializes, from system properties with built-in defaults, and the page addresses are
 * built by appending paths to them. getChecksum only forwards its arguments to CommCheck.getCheck
 * and returns that call's result.
 */
package cmcc.js.rdc.libuserrequest;

public class CommPackage {

    public final static String PLATFORM_NAME = "Android";//平台名称

    public  final static String SDK_VERSION = "1"; //SDK版本

    /** 线上环境 */
    public final static String SERVER_ADDR = System.getProperty("cmcc.feedback.server",
            "http://fb.service.example/");

    public final static String SERVER_REQPAGE = SERVER_ADDR + "feedback/report";

    /** 线上环境 */
    public final static String SERVER_ADDR2 = System.getProperty("cmcc.nps.server",
            "http://nps.service.example/");

    public final static String SERVER_NPS_PAGE = SERVER_ADDR2 + "advice/nps";

    /**
     * Same path as SERVER_NPS_PAGE with the satisfaction=1 query added; SERVER_PAGE_SFN below
     * repeats the suffix, so change both together.
     */
    public final static String SERVER_SFN_PAGE = SERVER_ADDR2 + "advice/nps?satisfaction=1";

    public static String getChecksum(Object lObjectContext,  String lPlatform,
            String lSdkVer, String lAppKey, String lAppVer,
            String lOsType, String lOsVer, String lDeviceId) {
        return CommCheck.getCheck(lObjectContext,  lPlatform, lAppVer,
                lOsType, lAppKey, lOsVer, lDeviceId);

    }

    public final static String APP = "appinfo";
    public final static String APP_NAME = "appname";
    public final static String APP_VER = "appver";
    public final static String APP_KEY = "appkey";
    public final static String APP_SDKVER = "sdkver";

    /**
     * Relative form of the path inside SERVER_REQPAGE; keep the two in step.
     */
    public final static String SERVER_PAGE  = "feedback/report";

    public final static String DEVICE = "deviceinfo";
    public final static String DEVICE_DEVID = "deviceid";
    public final static String DEVICE_OSTYPE = "ostype";
    public final static String DEVICE_OSVER = "osver";
    public final static String DEVICE_DEVNAME = "devicename";
    public final static String DEVICE_SIMID = "simid";

    public final static String USER = "userinfo";
    public final static String USER_NAME = "username";
    public final static String USER_PHONE = "phone";

    public final static String FEEDBACK = "fbinfo";
    public final static String FEEDBACK_CONTENT = "content";
    public final static String FEEDBACK_TIME = "timestamp";
    public final static String FEEDBACK_TYPE1 = "type1";
    public final static String FEEDBACK_TYPE2 = "type2";
    public final static String FEEDBACK_TYPE3 = "type3";

    public final static String NPS_NPS = "nps";

    public final static String SFN_SFN = "sfn";

    public final static String CHECK = "check";
    public final static String SERVER_PAGE_NPS = "advice/nps";
    public final static String SERVER_PAGE_SFN = "advice/nps?satisfaction=1";
}
