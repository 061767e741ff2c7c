/*
 * Parses recommended study resources from JSON into objects whose annotated fields ORMLite can
 * store as table columns. parseFromJsonList walks an array, hands each element that is a JSON
 * object to parseFromJson and collects the results, skipping any other element. Because org.json's
 * opt methods are used, a missing string key becomes an empty string and a missing number becomes
 * 0, so parsing a single object does not throw on absent keys.
 */
package com.ralsarex.mobile72.js.data;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudyData implements Serializable {
    private static final long serialVersionUID = 100125L;
    @DatabaseField
    public String sourseType; // 资源归属
    @DatabaseField
    public String recomPic;// 资源图片
    @DatabaseField
    public String recomContent;// 标题
    @DatabaseField
    public String recomViewNum;// 访问量
    @DatabaseField
    public String recomClassNum;// 收藏量
    @DatabaseField
    public String recomSource;// 资源来源
    @DatabaseField
    public int recomID;// id
    @DatabaseField
    public String recomUrl;// 跳转url
    @DatabaseField
    public int recommendType;//0:内置包，1:微课，2:微课包，3：功能点 7:教育活动 8：应用

    /**
     * ORMLite fills this when the row is created; parsing leaves it at 0.
     */
    @DatabaseField(generatedId = true)
    public long _id;

    /**
     * Not annotated, so ORMLite does not store it, and parsing does not set it; it stays 0 unless
     * setSection is called.
     */
    private int section;
    public int getSection() {
        return section;
    }

    public void setSection(int section) {
        this.section = section;
    }

    public static StudyData parseFromJson(JSONObject json) {

        StudyData s = new StudyData();
        s.sourseType =json.optString("sourseType");
        s.recomPic = json.optString("recomPic");
        s.recomContent = json.optString("recomContent");
        s.recomViewNum =json.optString("recomViewNum");
        s.recomClassNum = json.optString("recomClassNum");
        s.recomSource = json.optString("recomSource");
        s.recomID = json.optInt("recomID");
        s.recomUrl = json.optString("recomUrl");
        s.recommendType = json.optInt("recommendType");
        return s;

    }

    public static List<StudyData> parseFromJsonList(JSONArray array) {
        List<StudyData> list = new ArrayList<StudyData>();
        // A null or empty array gives an empty list, never null.
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                StudyData s = array.optJSONObject(i) == null ? null : parseFromJson(array.optJSONObject(i));
                if (s != null) {
                    list.add(s);
                }
            }
        }
        return list;
    }

}
