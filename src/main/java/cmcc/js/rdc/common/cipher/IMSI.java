package cmcc.js.rdc.common.cipher;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The SIM's IMSI. Null when there is no phone service or it refuses it; the callers then send
 * "N/A".
 */
public class IMSI {
	public static String getValue(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null)
			return null;
		try {
			return tm.getSubscriberId();
		} catch (SecurityException e) {
			return null;
		}
	}
}
