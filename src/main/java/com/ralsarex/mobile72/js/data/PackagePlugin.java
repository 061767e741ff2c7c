/*
 * Stores plugin records (package name, version, id, download URL) through an ORMLite DAO and
 * builds them from JSON. Lookups go through the DatabaseHelper's plugin DAO: one method finds a
 * single row by package name, and another reads every row. The JSON methods fill a new instance
 * per object with optString, so missing keys become empty strings rather than null.
 */
package com.ralsarex.mobile72.js.data;

import android.database.SQLException;

import com.j256.ormlite.field.DatabaseField;
import com.ralsarex.mobile72.js.database.DatabaseHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能:插件
 * 
 */
public class PackagePlugin implements Serializable {
	private static final long serialVersionUID = -6533483174621048787L;
	@DatabaseField
	public String packageName;// 包名
	@DatabaseField
	public String packageVersion;// app版本号
	@DatabaseField
	public String packageId;// 插件的ID
	@DatabaseField
	public String downloadUrl;// 插件的下载地址

	public PackagePlugin() {
	}

	/**
	 * Queries rows whose packageName equals the argument and returns the first match; returns null
	 * both when no row matches and when either SQL exception type is caught and logged.
	 */
	public static PackagePlugin getPackagePlugin(DatabaseHelper helper,
			String packageName) {
		PackagePlugin data = null;
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("packageName", packageName);
			List<PackagePlugin> datalist = helper.getPackagePluginDao()
					.queryForFieldValues(map);
			if (datalist.size() > 0)
				data = datalist.get(0);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Returns every stored plugin row with no filter applied; returns null if the query throws.
	 */
	public static List<PackagePlugin> getPackagePluginList(
			DatabaseHelper helper, AccountData account) {
		List<PackagePlugin> datalist = null;
		try {
			datalist = helper.getPackagePluginDao().queryBuilder().query();
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		return datalist;
	}

	/**
	 * optString gives "" for an absent key, so the object {"packageName":"a"} yields packageName
	 * "a" and the other three fields "".
	 */
	public static PackagePlugin parseFromJson(JSONObject jobj) {
		PackagePlugin packagePlugin = new PackagePlugin();
		packagePlugin.setPackageName(jobj.optString("packageName"));
		packagePlugin.setPackageVersion(jobj.optString("packageVersion"));
		packagePlugin.setPackageId(jobj.optString("packageId"));
		packagePlugin.setDownloadUrl(jobj.optString("downloadUrl"));

		return packagePlugin;
	}

	/**
	 * A null or empty array gives an empty list, never null; otherwise one plugin is parsed per
	 * index, in array order.
	 */
	public static List<PackagePlugin> parseFromJsonList(JSONArray jarray) {
		List<PackagePlugin> packagePlugins = new ArrayList<PackagePlugin>();
		PackagePlugin packagePlugin = null;
		JSONObject jobj = null;
		if (jarray != null && jarray.length() > 0) {
			for (int i = 0; i < jarray.length(); i++) {
				jobj = jarray.optJSONObject(i);
				packagePlugin = parseFromJson(jobj);
				if (packagePlugin != null) {
					packagePlugins.add(packagePlugin);
				}
			}
		}
		return packagePlugins;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getPackageVersion() {
		return packageVersion;
	}

	public String getPackageId() {
		return packageId;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setPackageVersion(String packageVersion) {
		this.packageVersion = packageVersion;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

}
