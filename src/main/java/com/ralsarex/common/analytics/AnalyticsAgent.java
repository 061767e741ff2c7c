package com.ralsarex.common.analytics;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The project's own analytics hook. It keeps its records on the device only, in the
 * SharedPreferences file "analytics_agent": the number of launches and the first and last launch
 * time. Nothing is sent anywhere.
 */
public class AnalyticsAgent {

	private static AnalyticsAgent instance;
	private SharedPreferences store;

	private AnalyticsAgent() {
	}

	public static synchronized AnalyticsAgent getInstance() {
		if (instance == null) {
			instance = new AnalyticsAgent();
		}
		return instance;
	}

	/** Called once per process start by the application; records the launch. */
	public void init(Context context) {
		store = context.getSharedPreferences("analytics_agent", Context.MODE_PRIVATE);
		long now = System.currentTimeMillis();
		store.edit().putInt("launch_count", store.getInt("launch_count", 0) + 1)
				.putLong("first_launch", store.getLong("first_launch", now))
				.putLong("last_launch", now).commit();
	}
}
