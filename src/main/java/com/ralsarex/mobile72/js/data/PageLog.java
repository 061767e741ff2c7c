/*
 * ORMLite-mapped record of one page visit for analytics: timing, network and location codes, the
 * source and current page with their url patterns and keys, client environment and app identity.
 * Every text column starts as an empty string, so a freshly created row has no null columns unless
 * a caller sets one. The static constants at the end carry no @DatabaseField and are not columns.
 */
package com.ralsarex.mobile72.js.data;

import com.j256.ormlite.field.DatabaseField;

public class PageLog {

	/**
	 * Generated by ORMLite on insert; marked transient so serializers that skip transient fields
	 * leave it out.
	 */
	@DatabaseField(generatedId = true)
	public transient long _id;// 主键
	/**
	 * The fixed-width yyyyMMdd-HH:mm:ss text, also used by enterTime and leaveTime, makes plain
	 * string order match time order.
	 */
	@DatabaseField
	public String operTime = "";// 操作时间：yyyyMMdd-HH:mm:ss
	@DatabaseField
	public String operIp = "";// 操作ip地址
	@DatabaseField
	public String provinceId = "";// 省份编码
	@DatabaseField
	public String cityId = "";// 城市编码
	@DatabaseField
	public String netType = "";// 网络系数账号
	/**
	 * Holds the same three values as provinceId, cityId and netType, joined by semicolons; nothing
	 * here builds it, so whoever sets those fields must keep this one in step.
	 */
	@DatabaseField
	public String static_ = "";// 省份编码;城市编码;网络系数账号
	@DatabaseField
	public String firstVisitTime = "";// sessionId产生时间
	@DatabaseField
	public String sourcePageVisitTime = "";// 源页面停留时间
	@DatabaseField
	public String pageVisitTime = "";// 当前页面停留时间
	@DatabaseField
	public String userId = "";// 用户帐号
	@DatabaseField
	public String userType = "";// 户型：楼号；楼层；用户类型
	@DatabaseField
	public String sourceUrl = "";// 源url
	@DatabaseField
	public String sourceTitle = "";// 源页面标题
	@DatabaseField
	public String pageUrl = "";// 当前url
	@DatabaseField
	public String pageTitle = "";// 当前页面标题
	@DatabaseField
	public String sessionId = "";
	@DatabaseField
	public String enterTime = "";// 进入页面时间：yyyyMMdd-HH:mm:ss
	@DatabaseField
	public String leaveTime = "";// 离开时间yyyyMMdd-HH:mm:ss
	@DatabaseField
	public String sourceUrlPattern = "";// 源url pattern
	@DatabaseField
	public String sourcePageK1 = "";// 源页面key1
	@DatabaseField
	public String sourcePageK2 = "";// 源页面key2
	@DatabaseField
	public String sourcePageK3 = "";// 源页面key3
	@DatabaseField
	public String sourcePageK4 = "";// 源页面key4
	@DatabaseField
	public String sourcePageK5 = "";// 源页面key5
	@DatabaseField
	public String pageUrlPattern = "";// 当前url pattern
	@DatabaseField
	public String pageK1 = "";// 当前页面key1
	@DatabaseField
	public String pageK2 = "";// 当前页面key2
	@DatabaseField
	public String pageK3 = "";// 当前页面key3
	@DatabaseField
	public String pageK4 = "";// 当前页面key4
	@DatabaseField
	public String statusCode = "";// http 状态码
	@DatabaseField
	public String system = "";// 系统
	@DatabaseField
	public String browser = "";// 浏览器
	@DatabaseField
	public String resolution = "";// 分辩率
	@DatabaseField
	public String screenColor = "";// 色位
	@DatabaseField
	public String flashSupport = "";// 是否支持flash
	@DatabaseField
	public String javaSupport = "";// 是否支持java
	@DatabaseField
	public String visitId = "";// 初始进入id
	@DatabaseField
	public String clickId = "";// 点击id
	@DatabaseField
	public String coordinate = "";// 点击的坐标（相对页面）
	@DatabaseField
	public String dataType = "";// 数据类型
	@DatabaseField
	public String deviceType = "";// 机型
	@DatabaseField
	public String channelId = "";// 渠道id
	@DatabaseField
	public String appId = "";// 应用包名
	@DatabaseField
	public String appName = "";// 应用名
	@DatabaseField
	public String version = "";// 应用版本

	/**
	 * Names of a shared store and its keys for session id, login time, login duration and visit
	 * time; being static, ORMLite maps none of these or the two page keys below.
	 */
	public static final String SHARED_NAME = "pageLogInfo";
	public static final String SHARED_KEY_SESSION_ID = "sessionId";
	public static final String SHARED_KEY_LOGIN_TIME = "loginTime";
	public static final String SHARED_KEY_LOGIN_DURATION = "loginDuration";
	public static final String SHARED_KEY_VISIT_TIME = "visitTime";
	public static final String KEY_PAGE_TITLE = "keyPageTitle";
	public static final String KEY_PAGE_URL = "keyPageUrl";
}
