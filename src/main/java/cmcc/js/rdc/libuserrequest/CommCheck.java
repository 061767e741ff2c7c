package cmcc.js.rdc.libuserrequest;

import cmcc.js.rdc.common.cipher.MD5;

import java.nio.charset.StandardCharsets;

/**
 * The "check" value of a request: the MD5 (hex) of the six values joined in the order given.
 */
public class CommCheck {
    public static String getCheck(Object lObjectContext, String lPlatform, String lAppVer,
            String lOsType, String lAppKey, String lOsVer, String lDeviceId) {
        String joined = lPlatform + lAppVer + lOsType + lAppKey + lOsVer + lDeviceId;
        return MD5.toMd5(joined.getBytes(StandardCharsets.UTF_8));
    }
}
