/*
 * Computes the MD5 digest of a byte array and renders it as lower-case hex, two digits per byte,
 * giving a 32-character string.
 */
package cmcc.js.rdc.common.cipher;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
	private static String toHexString(byte[] b, String associatedString) {
		StringBuilder sb = new StringBuilder();

		for (byte aB : b) {
			String s = Integer.toHexString(aB & 0xFF);
			// Pads single-digit bytes such as 0x0a to "0a"; the separator is appended after every
			// byte, including the last.
			if (s.length() == 1) {
				sb.append('0');
			}

			sb.append(s).append(associatedString);
		}

		return sb.toString();
	}

	public static String toMd5(byte[] message) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			md.update(message);
			byte[] md5 = md.digest();

			return toHexString(md5, "");
		} catch (NoSuchAlgorithmException ex) {
			throw new RuntimeException(ex);
		}
	}
}
