package com.ralsarex.mobile72.js.utils;

import java.security.GeneralSecurityException;

/**
 * The wire cipher of the API traffic (request extend/secretStr, response bodies, session ids),
 * built on com.ralsarex.common.util.DesCipher. The keys are project settings: each is read once
 * from its system property, or is the placeholder default below. The real keys are not part of
 * the project; the backend must use the same values.
 */
public class DesCipher {
	/** System property holding the key of the API traffic. */
	public static final String KEY_PROPERTY = "mobile72.des.key";
	/** Placeholder key used when KEY_PROPERTY is not set. */
	public static final String DEFAULT_KEY = "YOUR_DES_KEY";
	/** System property holding the fixed key of the web page parameters (encryptWithFixedKey). */
	public static final String FIXED_KEY_PROPERTY = "mobile72.des.fixedKey";
	/** Placeholder fixed key used when FIXED_KEY_PROPERTY is not set. */
	public static final String DEFAULT_FIXED_KEY = "YOUR_FIXED_DES_KEY";

	private static com.ralsarex.common.util.DesCipher cipher;
	private static com.ralsarex.common.util.DesCipher fixedCipher;

	private static synchronized com.ralsarex.common.util.DesCipher cipher() throws GeneralSecurityException {
		if (cipher == null) {
			cipher = new com.ralsarex.common.util.DesCipher(System.getProperty(KEY_PROPERTY, DEFAULT_KEY));
		}
		return cipher;
	}

	private static synchronized com.ralsarex.common.util.DesCipher fixedCipher() throws GeneralSecurityException {
		if (fixedCipher == null) {
			fixedCipher = new com.ralsarex.common.util.DesCipher(
					System.getProperty(FIXED_KEY_PROPERTY, DEFAULT_FIXED_KEY));
		}
		return fixedCipher;
	}

	public static String encrypt(String text) throws GeneralSecurityException {
		return cipher().encrypt(text);
	}

	public static String decrypt(String base64Text) throws GeneralSecurityException {
		return cipher().decrypt(base64Text);
	}

	public static String encryptWithFixedKey(String text) throws GeneralSecurityException {
		return fixedCipher().encrypt(text);
	}
}
