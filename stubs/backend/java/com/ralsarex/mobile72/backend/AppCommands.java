// Stand-in for the app's backend: the app's own updates. updatePlugin (LoginActivity after log-in)
// lists the plugins of the state the app lacks or has in another version; uploadversion
// (MainActivity) offers the state's appVersion when it is newer than the app's;
// statisticsDataJsonFile (utils.StatisticsLogger) takes the uploaded log file, kept with the files
// and listed in "statisticsUploads" {type, url}.
package com.ralsarex.mobile72.backend;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AppCommands {

	static void register(Commands commands) {
		commands.add("updatePlugin", true, AppCommands::updatePlugin);
		commands.add("uploadversion", true, AppCommands::uploadVersion);
		commands.add("statisticsDataJsonFile", true, AppCommands::statistics);
	}

	/** Keeps the uploaded log (type 1 click log, 0 page log) and lists it in "statisticsUploads". */
	private static JSONObject statistics(Call call) throws JSONException {
		String url = call.fileUrls.get("fileupload");
		if (url == null) {
			return Call.error(1, "未收到文件");
		}
		call.state.list("statisticsUploads").put(new JSONObject().put("type", call.param("type")).put("url", url));
		return Call.ok();
	}

	private static JSONObject updatePlugin(Call call) throws JSONException {
		List<String> names = Arrays.asList(call.param("packageName").split(","));
		List<String> versions = Arrays.asList(call.param("packageVersion").split(","));
		JSONArray plugins = call.state.list("plugins");
		JSONArray updates = new JSONArray();
		for (int i = 0; i < plugins.length(); i++) {
			JSONObject plugin = plugins.getJSONObject(i);
			int installed = names.indexOf(plugin.optString("packageName"));
			if (installed < 0 || installed >= versions.size()
					|| !versions.get(installed).equals(plugin.optString("packageVersion"))) {
				updates.put(plugin);
			}
		}
		return Call.ok().put("packageList", updates);
	}

	private static JSONObject uploadVersion(Call call) throws JSONException {
		JSONObject latest = call.state.object("appVersion");
		if (latest == null || compare(latest.optString("version"), call.param("version")) <= 0) {
			return Call.ok().put("data", new JSONObject().put("version", call.param("version"))
					.put("update", false).put("forceUpdate", false));
		}
		boolean force = latest.optBoolean("forceUpdate");
		return Call.ok().put("data", new JSONObject(latest.toString()).put("update", !force).put("forceUpdate", force));
	}

	/** Compares dotted version names number by number. */
	private static int compare(String a, String b) {
		String[] x = a.split("\\D+");
		String[] y = b.split("\\D+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long d = number(x, i) - number(y, i);
			if (d != 0) {
				return d > 0 ? 1 : -1;
			}
		}
		return 0;
	}

	private static long number(String[] parts, int i) {
		return i < parts.length && !parts[i].isEmpty() ? Long.parseLong(parts[i]) : 0;
	}
}
