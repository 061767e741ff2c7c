// Stand-in for the Umeng analytics SDK (com.umeng.analytics.AnalyticsConfig): the Central jar
// com.umeng.analytics:analytics:6.0.1 lacks enableEncrypt. Analytics are not collected, so there is
// nothing to encrypt.
package com.umeng.analytics;

public class AnalyticsConfig {

	public static void enableEncrypt(boolean enable) {
	}
}
