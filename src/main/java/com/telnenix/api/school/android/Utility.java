package com.telnenix.api.school.android;

import com.ralsarex.mobile72.js.utils.ParamSigner;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class Utility {

	/**
	 * 编成 k=v&...&access_token=...&sig=...：参数之后是令牌（有时），最后是对前面所有参数的签名。
	 */
	public static String encodeUrl(ClientParameters parameters, Token token) throws ClientException {
		Map<String, String> params = new LinkedHashMap<String, String>(parameters.params);
		if (token != null) {
			params.put("access_token", token.getToken());
		}
		params.put("sig", ParamSigner.sign(params));
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new ClientException(e.getMessage());
		}
		return sb.toString();
	}
}
