package com.telnenix.api.school.android.dynamic;

import com.telnenix.api.school.android.ClientParameters;

/** dynamic.get 的参数：某用户的动态，第 page 页（不给页码时由服务端取第一页）。 */
public class DynamicGetDynamicRequestParam {

	private final ClientParameters params = new ClientParameters();

	public DynamicGetDynamicRequestParam(long userId) {
		params.add("user_id", String.valueOf(userId));
	}

	public DynamicGetDynamicRequestParam(long userId, int page) {
		this(userId);
		params.add("page", String.valueOf(page));
	}

	public ClientParameters getParams() {
		return params;
	}
}
