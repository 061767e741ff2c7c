package com.ralsarex.mobile72.js.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsarex.lib.log.Logger;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.data.NotificationTapStatistic;
import com.ralsarex.mobile72.js.request.JsonPostRequest;
import com.ralsarex.mobile72.js.utils.DateUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 通知点击响应
 */
public class NotificationClickReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent intentO = (Intent) intent.getParcelableExtra("intentObj");
		//从后台服务，到前台(activity),该标识必须是向新的任务栈添加
		intentO.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The wrapped intent is started only if it resolves to an activity in this package. An
		// intent naming another package's component is not launched.
		ComponentName target = intentO.resolveActivity(context.getPackageManager());
		if (target != null && context.getPackageName().equals(target.getPackageName())) {
			context.startActivity(intentO);
		}
		
		NotificationTapStatistic stat = (NotificationTapStatistic)intent.getSerializableExtra("notificationTapStatistic");
		// Tap statistics are optional; without them nothing is reported.
		if(stat!=null){
			stat.setTapTime(DateUtils.getNowSecondString());
			
			TApplication instance = TApplication.getInstance();
			
			// User type is 1 for teachers and 3 for everyone else.
			stat.setUserType(instance.isTeacher()?"1":"3");
			HashMap<String, String> headers = new HashMap<String,String>();
			headers.put("commandtype", "notificationTapStatistics");
			headers.put("notType", stat.getNotType());
			headers.put("notTitle", stat.getNotTitle());
			headers.put("tapTime", stat.getTapTime());
			headers.put("userType", stat.getUserType());
			headers.put("notTypeId", stat.getNotTypeId());
			// The statistic fields are sent keyed by name. The reply is only logged and errors are
			// only printed, so a failed report is not resent.
			JsonPostRequest jsonRequest = new JsonPostRequest(ApiConfig.notificationTapStatisticsUrl, 1, headers, true,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Logger.log(response.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.print(error.getMessage());
					}
				});
			TApplication.getInstance().addToRequestQueue(jsonRequest, "NotificationClickReceiver");
		}
		
	}

}
