/*
 * Parses tab bar entries, each a title plus image URLs for the pressed and normal states, from a
 * JSON array; elements that are not objects are skipped, and a null or empty array gives an empty
 * list.
 */
package com.ralsarex.mobile72.js.data;

import android.graphics.drawable.StateListDrawable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabbarData implements Serializable {
    private static final long serialVersionUID = 100125L;
    public String tabBarTitle;
    public String tabBarImagePressUrl;// 点击图片
    public String tabBarImageUrl;// 非点击图片

    /**
     * Because it is transient, this field is not serialized and is null after deserialization;
     * parsing never sets it, so it stays null until something assigns it.
     */
    public transient StateListDrawable stateListDrawable;

    public static TabbarData parseFromJson(JSONObject json) {

        TabbarData t = new TabbarData();
        t.tabBarTitle =json.optString("tabBarTitle");
        t.tabBarImagePressUrl = json.optString("tabBarImagePressUrl");
        t.tabBarImageUrl = json.optString("tabBarImageUrl");

        return t;

    }

    public static List<TabbarData> parseFromJsonList(JSONArray array) {
        List<TabbarData> list = new ArrayList<TabbarData>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                TabbarData t = array.optJSONObject(i) == null ? null : parseFromJson(array.optJSONObject(i));
                if (t != null) {
                    list.add(t);
                }
            }
        }
        return list;
    }

}
