package com.telnenix.api.school.android;

import java.util.LinkedHashMap;
import java.util.Map;

/** 请求参数，按加入的顺序。 */
public class ClientParameters {

	final Map<String, String> params = new LinkedHashMap<String, String>();

	public void add(String key, String value) {
		params.put(key, value);
	}
}
