package com.ralsarex.mobile72.js.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the password that the old login sends (AES/ECB/PKCS5, Base64). The key is a project
 * setting: system property mobile72.old.aesKey (16 characters), or the placeholder below; the real
 * key is not part of the project, and the server must use the same one.
 */
public class CryptoUtil {

	public static final String KEY_PROPERTY = "mobile72.old.aesKey";
	public static final String DEFAULT_KEY = "YOUR_AES_KEY_16B";

	public static String encryptAES(String text) {
		try {
			byte[] key = System.getProperty(KEY_PROPERTY, DEFAULT_KEY).getBytes("UTF-8");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
			return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
