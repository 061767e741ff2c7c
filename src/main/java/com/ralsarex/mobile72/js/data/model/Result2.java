/*
 * Wraps a server status code and description, and checks a result by logging failed codes and
 * showing a network-failure alert when no result arrived.
 */
package com.ralsarex.mobile72.js.data.model;

import android.content.Context;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.LogUtil;

import java.io.Serializable;

public class Result2 implements Serializable {
	
	/**
	 * Starts at 1 with a generic unknown-error text, so an object whose fields are never set
	 * counts as failure under the default check, where flag is false.
	 */
	public int code = 1;
	public String desc = "未知错误";
	
	public static boolean checkResult(Context context, Result2 result){
		return checkResult(context, result, false);
	}
	
	/**
	 * The flag picks which code means success: 0 when false, 1 when true. A non-null result with
	 * any other code logs desc and returns false. A null result shows the net_failed text and also
	 * returns false.
	 */
	public static boolean checkResult(Context context, Result2 result, boolean flag){
		if(result != null){
			if (result.code == (flag ? 1 : 0)) {
				return true;
			} else {
				LogUtil.e(Result2.class.getSimpleName(),result.desc);
			}
		}else{
			AlertUtil.showText(context, R.string.net_failed);
		}
		return false;
	}
	
}
