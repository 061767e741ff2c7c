package cmcc.js.rdc.common.cipher;

import java.io.IOException;

/** Standard Base64 (no line breaks) for Crypt_RSA. */
public class Base64 {
	public static byte[] decode(String s) throws IOException {
		try {
			return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new IOException("bad Base64 text", e);
		}
	}

	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}
