/*
 * Signs request parameters with the same algorithm as AltParamSigner: sorted "key=value" pairs are
 * concatenated, a fixed secret suffix is appended, the string is URL-encoded in UTF-8, and the MD5
 * digest is returned as uppercase hex. The secret suffix is the only difference, so a signature
 * from one class will not match a signature from the other. sign is the only public entry point.
 */
package com.ralsarex.mobile72.js.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ParamSigner {

	private static String md5(String text) {

		String ret = null;
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		byte[] bytes = md5.digest(text.getBytes());
		String temp = "";
		for (int i = 0; i < bytes.length; i++) {
			// The 0xFF mask stops sign extension, and one-digit values get a leading zero. For
			// example, byte 5 gives "05", so every digest is 32 characters.
			String s = Integer.toHexString((bytes[i]) & 0xFF);
			if (s.length() == 1) {
				temp += ("0" + s);
			} else {
				temp += s;
			}
		}

		// After these two calls the hex string ends up uppercase.
		ret = temp.toLowerCase();
		if (ret != null) {
			ret = ret.toUpperCase();
		}

		return ret;
	}

	public static String sign(Map<String, String> params) {
		String query = buildEncodedQuery(params);
		return md5(query);
	}

	private static String buildEncodedQuery(Map<String, String> params) {
		StringBuffer sb = new StringBuffer();
		sb.append(buildSortedQuery(params));
		
		String result = "";
		try {
			// Encoding covers the whole joined string, including the secret, so '=' between key
			// and value is hashed as "%3D".
			result = URLEncoder.encode(sb.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	private static String buildSortedQuery(Map<String, String> params) {
		List<String> mList = new ArrayList<String>();
		for (Map.Entry<String, String> param : params.entrySet()) {
			mList.add(param.getKey() + "=" + (param.getValue()));
		}

		// The order is lexicographic on the full "key=value" text, so a map's iteration order
		// never affects the signature.
		Collections.sort(mList);

		StringBuffer sb = new StringBuffer();
		for (String s : mList) {
			sb.append(s);
		}
		// shared secret appended after the sorted key=value pairs
		sb.append("SIGN_SECRET_PLACEHOLDER");

		return sb.toString();
	}
}
