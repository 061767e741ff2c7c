// Stand-in for the app's backend: the discover tab's lists (TabFindContent*Fragment) and the study
// tab's recommendations (TabStudyFragment). The state holds "topics", "activities" (activityType 0
// current, 1 past), "experts", "expertBanners" and "brandEducation", newest first; an item marked
// "hot" is also listed under the hot tab (hotNewsList) with the foundType of its list (1 topic,
// 2 activity, 3 expert, 4 brand education), newest first. "studyRecommendations" are the study
// tab's apps (recommendType other than 0 and 3) and resources (0, 3).
package com.ralsarex.mobile72.backend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FindCommands {
	private static final String[] HOT_SOURCES = { "topics", "activities", "experts", "brandEducation" };

	static void register(Commands commands) {
		commands.add("hotNewsList", true, call -> Call.ok().put("hotNewsList", page(call, hot(call.state))));
		commands.add("topicList", true, call -> Call.ok().put("topicList", page(call, items(call.state, "topics"))));
		commands.add("activityList", true,
				call -> Call.ok().put("activityList", page(call, items(call.state, "activities"))));
		commands.add("expertWorkList", true,
				call -> Call.ok().put("expertWorkList", page(call, items(call.state, "experts"))));
		commands.add("expertWorkScrollList", true,
				call -> Call.ok().put("expertWorkList", call.state.list("expertBanners")));
		commands.add("brandEducationList", true,
				call -> Call.ok().put("brandEducationList", page(call, items(call.state, "brandEducation"))));
		commands.add("studyInfo", true,
				call -> Call.ok().put("teacherRecommendList", call.state.list("studyRecommendations")));
	}

	private static List<JSONObject> items(State state, String list) {
		JSONArray array = state.list(list);
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			items.add(array.optJSONObject(i));
		}
		return items;
	}

	/** The hot items of every list, each with its list's foundType, newest first. */
	private static List<JSONObject> hot(State state) throws JSONException {
		List<JSONObject> hot = new ArrayList<JSONObject>();
		for (int type = 1; type <= HOT_SOURCES.length; type++) {
			for (JSONObject item : items(state, HOT_SOURCES[type - 1])) {
				if (item.optBoolean("hot")) {
					hot.add(new JSONObject(item.toString()).put("foundType", type));
				}
			}
		}
		hot.sort((a, b) -> b.optString("time").compareTo(a.optString("time")));
		return hot;
	}

	/** Page "page" (from 1) of "pageSize" items. */
	private static JSONArray page(Call call, List<JSONObject> items) {
		int size = Math.max(1, call.params.optInt("pageSize", 10));
		int from = (Math.max(1, call.params.optInt("page", 1)) - 1) * size;
		JSONArray page = new JSONArray();
		for (int i = from; i < Math.min(items.size(), from + size); i++) {
			page.put(items.get(i));
		}
		return page;
	}
}
