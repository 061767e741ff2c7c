package com.ralsarex.mobile72.js.data.http;

import java.io.Serializable;

/**
 * Tab bar titles sent by the server in loginInfo (appInterfaceInfoConfigurable); kept per user
 * through PreferenceObjectStore.
 */
public class AppInterfaceInfoConfigurable implements Serializable {

	private static final long serialVersionUID = 1L;

	private String tabBarOneTitle;
	private String tabBarTwoTitle;
	private String tabBarThreeTitle;
	private String tabBarFourTitle;

	public String getTabBarOneTitle() {
		return tabBarOneTitle;
	}

	public String getTabBarTwoTitle() {
		return tabBarTwoTitle;
	}

	public void setTabBarOneTitle(String tabBarOneTitle) {
		this.tabBarOneTitle = tabBarOneTitle;
	}

	public void setTabBarTwoTitle(String tabBarTwoTitle) {
		this.tabBarTwoTitle = tabBarTwoTitle;
	}

	public String getTabBarThreeTitle() {
		return tabBarThreeTitle;
	}

	public void setTabBarThreeTitle(String tabBarThreeTitle) {
		this.tabBarThreeTitle = tabBarThreeTitle;
	}

	public void setTabBarFourTitle(String tabBarFourTitle) {
		this.tabBarFourTitle = tabBarFourTitle;
	}
}
