package com.seldenia.tutor100.base;

/** 屏幕参数，由 BaseActivity.getDeviceDensity 写入 */
public class Config {
	public static float DENSITY;
	public static int EXACT_SCREEN_HEIGHT;
	public static int EXACT_SCREEN_WIDTH;
}
