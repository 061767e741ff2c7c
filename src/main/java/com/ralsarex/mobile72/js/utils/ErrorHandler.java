package com.ralsarex.mobile72.js.utils;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Shows request failures as a toast. A reply shows its "msg"; a failed reply without one shows a
 * generic text. A ret of -10000 (token error) is left alone: the request layer already opened its
 * dialog.
 */
public class ErrorHandler {
	private static final int RET_TOKEN_ERROR = -10000;

	public static void showError(String message, Context context) {
		ToastHelper.showToast(context, message);
	}

	public static void handleError(JSONObject response, Context context) {
		int ret = response.optInt("ret");
		if (ret == RET_TOKEN_ERROR) {
			return;
		}
		String msg = response.optString("msg");
		if (!TextUtils.isEmpty(msg)) {
			showError(msg, context);
		} else if (ret != 0) {
			showError("操作失败(" + ret + ")", context);
		}
	}

	public static void handleError(VolleyError error, Context context) {
		String message;
		if (error instanceof TimeoutError) {
			message = "网络连接超时，请稍后重试";
		} else if (error instanceof NoConnectionError) {
			message = "网络连接失败，请检查网络设置";
		} else if (error instanceof AuthFailureError) {
			message = "身份验证失败";
		} else if (error instanceof ServerError) {
			message = "服务器异常，请稍后重试";
		} else if (error instanceof ParseError) {
			message = "数据解析错误";
		} else {
			message = "网络通讯异常";
		}
		showError(message, context);
	}

	public static void handle(JSONObject response, Context context) {
		handleError(response, context);
	}

	public static void handle(VolleyError error, Context context) {
		handleError(error, context);
	}

	public static void handleResponse(JSONObject response, Context context) {
		handleError(response, context);
	}

	public static void handleResponseError(JSONObject response, Context context) {
		handleError(response, context);
	}

	public static void handleJsonError(JSONObject response, Context context) {
		handleError(response, context);
	}

	public static void showResponseError(JSONObject response, Context context) {
		handleError(response, context);
	}

	public static void handleFailedResult(JSONObject response, Context context) {
		handleError(response, context);
	}

	public static void handleVolleyError(VolleyError error, Context context) {
		handleError(error, context);
	}

	public static void handleRequestError(VolleyError error, Context context) {
		handleError(error, context);
	}

	public static void showRequestError(VolleyError error, Context context) {
		handleError(error, context);
	}
}
