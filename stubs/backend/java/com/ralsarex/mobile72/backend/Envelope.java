// Stand-in for the app's backend: the request envelope as the server checks it. The form carries
// extend, origin, commandtype, secretVersion, secretStr and sig (request/JsonPostRequest): sig is
// utils.ParamSigner's rule over the other five, extend ("token,time,random") and secretStr (the
// JSON parameters) are DES-encrypted as utils.DesCipher does, and so is every reply body.
package com.ralsarex.mobile72.backend;

import com.ralsarex.mobile72.js.utils.DesCipher;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class Envelope {
	/** The secret utils.ParamSigner appends before hashing. */
	private static final String SIGN_SECRET = "SIGN_SECRET_PLACEHOLDER";
	private static final String[] SIGNED = { "extend", "origin", "commandtype", "secretVersion", "secretStr" };

	private final Cipher encryptCipher;
	private final Cipher decryptCipher;

	/** A request the server does not accept, answered with ret and the message. */
	public static class Refused extends Exception {
		public final int ret;

		Refused(int ret, String message) {
			super(message);
			this.ret = ret;
		}
	}

	public Envelope(String key) throws GeneralSecurityException {
		javax.crypto.SecretKey secretKey = SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8)));
		encryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey);
		decryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		decryptCipher.init(Cipher.DECRYPT_MODE, secretKey);
	}

	/** The envelope with the app's key setting (system property mobile72.des.key or its placeholder). */
	public static Envelope fromSettings() {
		try {
			return new Envelope(System.getProperty(DesCipher.KEY_PROPERTY, DesCipher.DEFAULT_KEY));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("DES key unusable", e);
		}
	}

	/** Checks the signature and decrypts extend and secretStr; the call's commandtype may be empty. */
	public Call open(Map<String, String> form) throws Refused {
		if (!sign(form).equals(form.get("sig"))) {
			throw new Refused(-1, "签名校验失败");
		}
		try {
			String extend = decrypt(form.get("extend"));
			JSONObject params = new JSONObject(decrypt(form.get("secretStr")));
			int comma = extend.indexOf(',');
			return new Call(String.valueOf(form.getOrDefault("commandtype", "")),
					comma < 0 ? extend : extend.substring(0, comma), params);
		} catch (GeneralSecurityException | IllegalArgumentException | NullPointerException | JSONException e) {
			throw new Refused(-2, "请求无法解密");
		}
	}

	public synchronized String seal(String text) throws GeneralSecurityException {
		return Base64.getEncoder().encodeToString(encryptCipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	public synchronized String decrypt(String base64) throws GeneralSecurityException {
		return new String(decryptCipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
	}

	/** ParamSigner's rule: sorted "k=v" pairs joined, secret appended, URL-encoded, MD5 in upper-case hex. */
	static String sign(Map<String, String> form) {
		List<String> pairs = new ArrayList<String>();
		for (String key : SIGNED) {
			pairs.add(key + "=" + form.get(key));
		}
		Collections.sort(pairs);
		return md5(URLEncoder.encode(String.join("", pairs) + SIGN_SECRET, StandardCharsets.UTF_8)).toUpperCase();
	}

	/** MD5 in lower-case hex, as the app hashes passwords and SMS codes (CommonUtils.md5). */
	public static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
