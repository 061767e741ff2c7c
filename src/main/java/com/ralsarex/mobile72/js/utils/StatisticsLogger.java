/*
 * Collects page-visit and click statistics in local database tables and later uploads them as
 * files. The logPage, logClick and logClickWithLogin methods fill a record with account, device
 * and network details, then insert it on a background task. updatePageLeave stores the page's
 * leave time. start reads all pending rows into the shared clickLogs and pageLogs fields, appends
 * eligible rows as JSON lines to two cache files and deletes those rows. It then posts each file
 * as a multipart request, deleting the file once the server answers with ret 0.
 */
package com.ralsarex.mobile72.js.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.data.AccountData;
import com.ralsarex.mobile72.js.data.ClickLog;
import com.ralsarex.mobile72.js.data.PageLog;
import com.ralsarex.mobile72.js.database.DatabaseHelper;
import com.ralsarex.mobile72.js.request.KeyValueEntry;
import com.ralsarex.mobile72.js.request.MultipartRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StatisticsLogger {

	private final String logTag = StatisticsLogger.class.getSimpleName();

	private Context context;

	private DatabaseHelper dbHelper;

	/**
	 * Created on the first getInstance call. Later calls return that same object whatever context
	 * they pass.
	 */
	private static StatisticsLogger instance;

	/**
	 * Snapshot filled by loadPendingLogs and consumed by writePendingLogsToFile.
	 */
	private List<ClickLog> clickLogs;

	private List<PageLog> pageLogs;

	/**
	 * Lines are appended across runs, and the file is removed only after a successful upload.
	 */
	private final String clickLogPath = TApplication.CACHEFILE + "/he_a_click_log.json";

	private final String pageLogPath = TApplication.CACHEFILE + "/he_a_page_log.json";

	public static StatisticsLogger getInstance(Context context) {
		if (instance == null) {
			instance = new StatisticsLogger(context);
		}
		return instance;
	}

	public StatisticsLogger(Context context) {
		// Keeping the application context means no Activity is retained by the singleton.
		this.context = context.getApplicationContext();
	}

	private void loadPendingLogs() {

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					if (dbHelper == null) {
						dbHelper = DatabaseHelper.getInstance(context);
					}
					clickLogs = dbHelper.getClickLogDao().queryBuilder().query();
					pageLogs = dbHelper.getPageLogDao().queryBuilder().query();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				// When both tables are empty, nothing is written or uploaded. Cache files left
				// from an earlier failed upload are then only sent on a later run that has new
				// rows.
				if ((clickLogs != null && !clickLogs.isEmpty()) || (pageLogs != null && !pageLogs.isEmpty())) {
					writePendingLogsToFile();
				}
			}

		}.execute();
	}

	private void writePendingLogsToFile() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				// serializeNulls writes null fields explicitly, so every line carries the same
				// keys.
				Gson gson = new GsonBuilder().serializeNulls().create();

				try {
					List<PageLog> writtenPageLogs = new ArrayList<PageLog>();
					if (clickLogs != null && !clickLogs.isEmpty()) {
						File file = new File(clickLogPath);
						// Append mode keeps lines from earlier runs that were not uploaded yet.
						FileOutputStream fos = new FileOutputStream(file, true);

						for (ClickLog clickLog : clickLogs) {
							fos.write((gson.toJson(clickLog) + "\n").getBytes());
						}
						fos.close();
					}

					if (pageLogs != null && !pageLogs.isEmpty()) {
						File file = new File(pageLogPath);
						FileOutputStream fos = new FileOutputStream(file, true);
						
						for (PageLog pageLog : pageLogs) {
							// Pages without a leave time stay in the database until
							// updatePageLeave fills it in, and a later run writes them.
							if (pageLog.leaveTime != null && !"".equals(pageLog.leaveTime)) {
								fos.write((gson.toJson(pageLog) + "\n").getBytes());
								writtenPageLogs.add(pageLog);
							}
						}
						fos.close();
					}
					
					// Deletion happens only after both files are closed. An exception jumps past
					// these deletes, leaving the rows in the database.
					if (!writtenPageLogs.isEmpty()) {
						DatabaseHelper.getInstance(context).getPageLogDao().delete(writtenPageLogs);
					}
					if (clickLogs != null && !clickLogs.isEmpty()) {
						DatabaseHelper.getInstance(context).getClickLogDao().delete(clickLogs);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				// Both uploads are queued even if writing threw an exception, so they send
				// whatever the files contain.
				uploadClickLogs();
				uploadPageLogs();
			}

		}.execute();
	}

	private void uploadClickLogs() {
		final File file = new File(clickLogPath);
		if (file != null) {

			List<KeyValueEntry> listRequest = new ArrayList<KeyValueEntry>();
			// The third argument is 1 for the string fields and 2 for the file field. "type" 1
			// marks click logs; uploadPageLogs sends 0.
			KeyValueEntry commandtype = new KeyValueEntry("commandtype", "statisticsDataJsonFile", 1);
			listRequest.add(commandtype);
			KeyValueEntry filetype = new KeyValueEntry("fileupload", file, 2);
			listRequest.add(filetype);
			KeyValueEntry typeKV = new KeyValueEntry("type", "1", 1);
			listRequest.add(typeKV);

			MultipartRequest request = new MultipartRequest(ApiConfig.statisticsJsonUrl, Request.Method.POST,
					listRequest, true, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							try {
								// optInt returns 0 when "ret" is absent, so a response without
								// that key also removes the file.
								int ret = response.optInt("ret");

								if (ret == 0) {
									if (file != null && file.exists()) {
										file.delete();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});

			TApplication.getInstance().addToRequestQueue(request, logTag);
		}
	}

	private void uploadPageLogs() {
		final File file = new File(pageLogPath);
		if (file != null) {

			List<KeyValueEntry> listRequest = new ArrayList<KeyValueEntry>();
			KeyValueEntry commandtype = new KeyValueEntry("commandtype", "statisticsDataJsonFile", 1);
			listRequest.add(commandtype);
			KeyValueEntry filetype = new KeyValueEntry("fileupload", file, 2);
			listRequest.add(filetype);
			// "type" 0 marks this upload as page logs, as opposed to 1 for click logs.
			KeyValueEntry typeKV = new KeyValueEntry("type", "0", 1);
			listRequest.add(typeKV);

			MultipartRequest request = new MultipartRequest(ApiConfig.statisticsJsonUrl, Request.Method.POST,
					listRequest, true, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							try {
								int ret = response.optInt("ret");

								if (ret == 0) {
									if (file != null && file.exists()) {
										file.delete();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});

			TApplication.getInstance().addToRequestQueue(request, logTag);
		}
	}

	/**
	 * Maps a few SIM operator codes to fixed labels. Any other code, including the empty string
	 * reported without a SIM, yields "".
	 */
	private String getCarrierName() {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = telephonyManager.getSimOperator();
		if (operator != null) {
			if (operator.equals("46000") || operator.equals("46002")
					|| operator.equals("46007")) {
				return "移动";
			} else if (operator.equals("46001")) {
				return "联通";
			} else if (operator.equals("46003")) {
				return "电信";
			}
		}
		return "";
	}

	private String getDeviceId() {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			// Returns whatever the telephony service reports, which can be null.
			return telephonyManager.getDeviceId();
		}
		return "";
	}

	public void start() {
		loadPendingLogs();
	}

	public void logPage(final PageLog pageLog) {

		// userType and enterTime must be non-null, because both are dereferenced below.
		if (pageLog != null) {

			SharedPreferences sp = TApplication.getInstance().getApplication()
					.getSharedPreferences("pageLogInfo", Context.MODE_PRIVATE);

			// For userType "N" the account fields are left as given. Otherwise they are
			// overwritten only when a default account exists.
			if (!pageLog.userType.equals("N")) {
				AccountData accountData = TApplication.getInstance().getDefaultAccount();

				if (accountData != null) {
					pageLog.pageK3 = accountData.getUserId() + "";
					pageLog.pageK4 = accountData.getUserType() + "";
				}
			}

			pageLog.pageK1 = StringUtils.nullToEmpty(pageLog.pageK1);
			pageLog.sourceTitle = StringUtils.nullToEmpty(pageLog.sourceTitle);
			pageLog.sourceUrl = StringUtils.nullToEmpty(pageLog.sourceUrl);

			// Stripping dashes turns "yyyy-MM-dd HH:mm:ss" into "yyyyMMdd HH:mm:ss", the same form
			// click logs use.
			pageLog.enterTime = pageLog.enterTime.replace("-", "");

			// The session id comes from the "pageLogInfo" preferences and is empty if none was
			// saved.
			pageLog.sessionId = sp.getString("sessionId", "");
			pageLog.visitId = getDeviceId();
			pageLog.netType = getCarrierName();

			// Any network type other than Wi-Fi is reported as "4g".
			pageLog.sourcePageK1 = CommonUtils.getNetworkTypeCode(context) == CommonUtils.NETWORK_WIFI ? "wifi"
					: "4g";
			pageLog.sourcePageK2 = Build.MODEL;
			pageLog.sourcePageK3 = Build.VERSION.RELEASE;
			pageLog.system = "android";
			pageLog.version = TimeUtils.getAppVersion(context);

			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					try {
						if (dbHelper == null) {
							dbHelper = DatabaseHelper.getInstance(context);
						}
						// Callers should keep this same PageLog instance and later pass it to
						// updatePageLeave.
						dbHelper.getPageLogDao().create(pageLog);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

			}.execute();
		}
	}

	/**
	 * Unlike logPage, this assumes a default account exists: a null account throws before anything
	 * is stored.
	 */
	public void logClickWithLogin(String clickId, String tagText, String isLogin, String loginDuration) {

		final ClickLog clickLog = new ClickLog();
		clickLog.clickId = clickId;
		clickLog.operTime = TimeUtils.getCurrentTime();
		clickLog.operTime = clickLog.operTime.replace("-", "");
		clickLog.tagText = tagText;

		AccountData accountData = TApplication.getInstance().getDefaultAccount();

		clickLog.pageK3 = accountData.getUserId() + "";
		// User types 2 and 3 map to "R", every other value maps to "G". For example, 1 gives "G".
		clickLog.pageK4 = ((accountData.getUserType() == 2 || accountData.getUserType() == 3) ? "R" : "G");

		clickLog.isLogin = isLogin;
		clickLog.loginDuration = loginDuration;

		// An empty or null tag text falls back to the click id, so the field is never blank when
		// clickId is set.
		if (TextUtils.isEmpty(clickLog.tagText)) {
			clickLog.tagText = clickLog.clickId;
		}

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					if (dbHelper == null) {
						dbHelper = DatabaseHelper.getInstance(context);
					}
					dbHelper.getClickLogDao().create(clickLog);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

		}.execute();

	}

	/**
	 * Same flow as logClickWithLogin, but it records the page URL and page keys instead of the
	 * login fields.
	 */
	public void logClick(String clickId, String tagText, String pageUrl, String pageK1, String pageK2) {
		final ClickLog clickLog = new ClickLog();
		clickLog.clickId = clickId;
		clickLog.operTime = TimeUtils.getCurrentTime();
		clickLog.operTime = clickLog.operTime.replace("-", "");
		clickLog.tagText = tagText;
		clickLog.pageUrl = pageUrl;
		clickLog.pageK1 = pageK1;
		clickLog.pageK2 = pageK2;

		AccountData accountData = TApplication.getInstance().getDefaultAccount();

		clickLog.pageK3 = accountData.getUserId() + "";
		clickLog.pageK4 = ((accountData.getUserType() == 2 || accountData.getUserType() == 3) ? "R" : "G");

		if (TextUtils.isEmpty(clickLog.tagText)) {
			clickLog.tagText = clickLog.clickId;
		}

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					if (dbHelper == null) {
						dbHelper = DatabaseHelper.getInstance(context);
					}
					dbHelper.getClickLogDao().create(clickLog);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

		}.execute();
	}

	/**
	 * leaveTime must be non-null. Once it is stored, the row becomes eligible for the next file
	 * write in writePendingLogsToFile.
	 */
	public void updatePageLeave(final PageLog pageLog) {

		if (pageLog != null) {

			pageLog.leaveTime = pageLog.leaveTime.replace("-", "");

			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					try {
						if (dbHelper == null) {
							dbHelper = DatabaseHelper.getInstance(context);
						}
						dbHelper.getPageLogDao().update(pageLog);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

			}.execute();
		}
	}

}
