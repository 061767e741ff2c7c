package cmcc.js.rdc.common.cipher;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The device's IMEI. Null when the phone service is missing or refuses it (READ_PHONE_STATE not
 * granted; since Android 10 it is refused to ordinary apps); the callers then send "N/A".
 */
public class IMEI {
	public static String getValue(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null)
			return null;
		try {
			return tm.getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}
}
