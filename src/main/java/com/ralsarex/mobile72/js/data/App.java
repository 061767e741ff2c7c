/*
 * Holds one app's record as an ORMLite-mapped row and builds it from server JSON.
 * parseFromJson(JSONObject) copies known keys into the fields through the setters, and
 * parseFromJson(JSONArray) applies it to each object element of an array. Only opt* getters feed
 * the fields, so a missing key never throws: numeric fields become 0 and string fields become
 * empty text. The cpName and installed fields are never filled by parsing, so they keep their Java
 * defaults until a setter is called.
 */
package com.ralsarex.mobile72.js.data;

import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each persisted column takes its name from the Java field name, so renaming a field changes the
 * table layout it maps to.
 */
public class App {
	/**
	 * Integer codes for how an app is launched; parseFromJson stores the raw appsubtype value in
	 * appLauncherType without checking it against these codes.
	 */
	public static final int LAUNCHER_TYPE_PACKAGE = 0;
	public static final int LAUNCHER_TYPE_URL = 1;
	public static final int LAUNCHER_TYPE_ACTION = 2;
	
	public static final int COLLECT_APP = 4;
	 /**
     * id
     */
	@DatabaseField(id = true)
	private long id;
	@DatabaseField
	private int sourceId;
    /**
     * 应用ID
     */
	@DatabaseField
    private long appId;
    /**
     * 应用名称
     */
	@DatabaseField
    private String appName;
    /**
     * 应用logo
     */
	@DatabaseField
    private String appLogo;
    /**
     * 应用类型
     */
	@DatabaseField
    private int appType;
    /**
     * 校验方式
     */
	@DatabaseField
    private int appAuth;
    /**
     * 应用链接地址
     */
	@DatabaseField
    private String appUrl;
    /**
     * 应用版本
     */
	@DatabaseField
    private String appVersion;
    /**
     * 应用摘要
     */
	@DatabaseField
    private String appIntroduce;
    /**
     * 应用描述
     */
	@DatabaseField
    private String appDesc;
    /**
     * 应用提供者
     */
	@DatabaseField
    private String cpName;
    /**
     * 应用是否支持应用内付费
     */
	@DatabaseField
    private int inapp;
    /**
     * 应用费用
     */
	@DatabaseField
    private String appPrice;
	/**
	 * Read from the JSON key of the same name and kept separately from appPrice.
	 */
	@DatabaseField
	private String appPrice_me;
    /**
     * 应用内付费说明
     */
	@DatabaseField
    private String inapp_notice;
    /**
     * 应用下载量
     */
	@DatabaseField
    private String appDownNum;
    
    /**
     * 是否已安装该APP
     */
    @DatabaseField
    private int installed;
    
    /**
     * 应用付费方式
     */
	@DatabaseField
    private int appPay;
	/**
	 * 启动apk的类型
	 */
	@DatabaseField
	private int appLauncherType;
	@DatabaseField
	private String appLauncherPath;
	@DatabaseField
	private String appLauncherUrl;
	@DatabaseField
	private String appLauncherAction;
	/**
	 * 应用的收费类型
	 */
	@DatabaseField
	private String price_type;
	/**
	 * Exposed through getAppToken and setAppToken rather than an openid accessor; parseFromJson
	 * fills it from the JSON key openid.
	 */
	@DatabaseField
	private String openid;
    
	/**
	 * Builds an App from one JSON object, which must be non-null because the opt* calls run on it
	 * directly. The id and appId fields come from separate keys, so an object without an id key
	 * leaves the primary key at 0 even when appId is present.
	 */
	public static App parseFromJson(JSONObject object) {
		App app = new App();
		app.setId(object.optLong("id"));
		app.setAppId(object.optLong("appId"));
		app.setAppName(object.optString("appName"));
		app.setAppLogo(object.optString("appLogo"));
		app.setAppType(object.optInt("appType"));
		app.setAppAuth(object.optInt("appAuth"));
		app.setAppUrl(object.optString("appUrl"));
		app.setAppVersion(object.optString("appVersion"));
		app.setAppIntroduce(object.optString("appIntroduce"));
		app.setAppDesc(object.optString("appDesc"));
		app.setPrice_type(object.optString("price_type"));
		app.setAppPrice(object.optString("appPrice"));
		app.setAppPrice_me(object.optString("appPrice_me"));
		app.setAppDownNum(object.optString("appDownNum"));
		app.setInapp(object.optInt("inapp"));
		app.setInapp_notice(object.optString("inapp_notice"));
		app.setAppPay(object.optInt("appPay"));
		// A JSONException while reading appCapture, for example when the key holds something other
		// than an array, is printed and parsing carries on with the remaining keys.
		List<String> appCaptureList = new ArrayList<String>();
		if (object.has("appCapture")) {
			JSONArray appCaptureArray;
			try {
				appCaptureArray = object.getJSONArray("appCapture");
				if (appCaptureArray != null && appCaptureArray.length() > 0) {
					for (int i = 0; i < appCaptureArray.length(); i++) {
						appCaptureList.add(appCaptureArray.getString(i));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The launcher fields map from differently named keys: appsubtype goes to appLauncherType
		// and appAction goes to appLauncherAction.
		app.setAppLauncherType(object.optInt("appsubtype"));
		app.setAppLauncherPath(object.optString("appLauncherPath"));
		app.setAppLauncherAction(object.optString("appAction"));
		app.setAppLauncherUrl(object.optString("appLauncherUrl"));
		app.setAppToken(object.optString("openid"));
		app.setSourceId(object.optInt("sourceId"));
		return app;
	}
	/**
	 * Returns a new list, which is empty when the array is null or empty. Entries that are not
	 * JSON objects are skipped, so [{...}, 5, {...}] yields two Apps in array order.
	 */
	public static List<App> parseFromJson(JSONArray array) {
		List<App> ret = new ArrayList<App>();
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				App app = array.optJSONObject(i) == null ? null : parseFromJson(array.optJSONObject(i));
				if (app != null) {
					ret.add(app);
				}
			}
		}
		return ret;
	}
	public int getAppAuth() {
		return appAuth;
	}
	public String getAppDesc() {
		return appDesc;
	}
	public String getAppDownNum() {
		return appDownNum;
	}
	public long getAppId() {
		return appId;
	}
	public String getAppIntroduce() {
		return appIntroduce;
	}
	public String getAppLauncherAction() {
		return appLauncherAction;
	}
	public String getAppLauncherPath() {
		return appLauncherPath;
	}
	public int getAppLauncherType() {
		return appLauncherType;
	}
	public String getAppLauncherUrl() {
		return appLauncherUrl;
	}
	public String getAppLogo() {
		return appLogo;
	}
	public String getAppName() {
		return appName;
	}
	public int getAppPay() {
		return appPay;
	}
	public String getAppPrice() {
		return appPrice;
	}
	public String getAppPrice_me() {
		return appPrice_me;
	}
	public String getAppToken() {
		return openid;
	}
	public int getAppType() {
		return appType;
	}
	public String getAppUrl() {
		return appUrl;
	}
	public String getAppVersion() {
		return appVersion;
	}
	public String getCpName() {
		return cpName;
	}
	public long getId() {
		return id;
	}
	public int getInapp() {
		return inapp;
	}
	public String getInapp_notice() {
		return inapp_notice;
	}
	public int getInstalled() {
		return installed;
	}
	public String getPrice_type() {
		return price_type;
	}
	public int getSourceId() {
		return sourceId;
	}
	public void setAppAuth(int appAuth) {
		this.appAuth = appAuth;
	}
	public void setAppDesc(String appDesc) {
		this.appDesc = appDesc;
	}
	public void setAppDownNum(String appDownNum) {
		this.appDownNum = appDownNum;
	}
	public void setAppId(long appId) {
		this.appId = appId;
	}
	public void setAppIntroduce(String appIntroduce) {
		this.appIntroduce = appIntroduce;
	}
	public void setAppLauncherAction(String appLauncherAction) {
		this.appLauncherAction = appLauncherAction;
	}
	public void setAppLauncherPath(String appLauncherPath) {
		this.appLauncherPath = appLauncherPath;
	}
	public void setAppLauncherType(int appLauncherType) {
		this.appLauncherType = appLauncherType;
	}
	public void setAppLauncherUrl(String appLauncherUrl) {
		this.appLauncherUrl = appLauncherUrl;
	}
	public void setAppLogo(String appLogo) {
		this.appLogo = appLogo;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public void setAppPay(int appPay) {
		this.appPay = appPay;
	}
	public void setAppPrice(String appPrice) {
		this.appPrice = appPrice;
	}
	public void setAppPrice_me(String appPrice_me) {
		this.appPrice_me = appPrice_me;
	}
	public void setAppToken(String openid) {
		this.openid = openid;
	}
	public void setAppType(int appType) {
		this.appType = appType;
	}
	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	public void setCpName(String cpName) {
		this.cpName = cpName;
	}
	public void setId(long id) {
		this.id = id;
	}
	public void setInapp(int inapp) {
		this.inapp = inapp;
	}
	public void setInapp_notice(String inapp_notice) {
		this.inapp_notice = inapp_notice;
	}
	public void setInstalled(int installed) {
		this.installed = installed;
	}
	public void setPrice_type(String price_type) {
		this.price_type = price_type;
	}
	public void setSourceId(int sourceId) {
		this.sourceId = sourceId;
	}
}
