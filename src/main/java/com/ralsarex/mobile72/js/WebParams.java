package com.ralsarex.mobile72.js;

import java.util.HashMap;

/**
 * Parameters handed to NewWebViewActivity for its POST; the same helpers as in ShareHelper.
 */
public class WebParams {

	/** 原样返回参数 */
	public static HashMap<String, String> echoParams(HashMap<String, String> params) {
		return ShareHelper.echoParams(params);
	}

	/** No parameters. */
	public static HashMap<String, String> emptyParams() {
		return ShareHelper.emptyParams();
	}
}
