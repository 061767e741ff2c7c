/*
 * Serializable holder for skin settings, limited to tab bar titles for positions one, two and
 * four; no field exists for a third title.
 */
package com.ralsarex.mobile72.js.data.http;

import java.io.Serializable;

public class SkinInfo implements Serializable {

	/**
	 * 皮肤的信息
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Each title stays null until its setter is called; nothing here supplies a default.
	 */
	private String tabBarOneTitle;
	private String tabBarTwoTitle;
	private String tabBarFourTitle;
	public String getTabBarFourTitle() {
		return tabBarFourTitle;
	}

	public String getTabBarOneTitle() {
		return tabBarOneTitle;
	}

	public String getTabBarTwoTitle() {
		return tabBarTwoTitle;
	}

	public void setTabBarFourTitle(String tabBarFourTitle) {
		this.tabBarFourTitle = tabBarFourTitle;
	}

	public void setTabBarOneTitle(String tabBarOneTitle) {
		this.tabBarOneTitle = tabBarOneTitle;
	}

	public void setTabBarTwoTitle(String tabBarTwoTitle) {
		this.tabBarTwoTitle = tabBarTwoTitle;
	}

}
