/*
 * Maps recommended teaching resources from JSON into ORMLite-annotated objects, keyed by the
 * recommendation id that comes from the JSON rather than a generated one. parseFromJsonList
 * collects one object for each element that is a JSON object and skips the rest, and a null or
 * empty array gives an empty list. Missing strings become empty strings and missing numbers become
 * 0. Unlike the sibling data classes, this class is not Serializable.
 */
package com.ralsarex.mobile72.js.data;

import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherRecommend {

    /**
     * This primary key is taken straight from the JSON, so two items with the same recomID map to
     * the same database row.
     */
    @DatabaseField(id = true)
    public String recomID; // 推荐表id
    @DatabaseField
    public String recomUrl; // 推荐链接
    @DatabaseField
    public int recomType; // 推荐类型
    @DatabaseField
    public String recomPic; // 图片url
    @DatabaseField
    public String recomContent; // 名称
    /**
     * Read with optLong, so counts beyond the int range are kept.
     */
    @DatabaseField
    public long recomViewNum; // 访问量
    @DatabaseField
    public long recomClassNum; // 点赞数
    @DatabaseField
    public String recomSource; // 资源来源
    @DatabaseField
    public String recomGrade; // 适用年级
    @DatabaseField
    public String recomSubject; // 适用科目
    @DatabaseField
    public int variety; // 1为:人教版，2: 北师版，3: 扬州版
    @DatabaseField
    public String learnPeriod; // 学段

    public static TeacherRecommend parseFromJson(JSONObject json) {
        TeacherRecommend r = new TeacherRecommend();
        r.recomID = json.optString("recomID");
        r.recomUrl = json.optString("recomUrl");
        // Read as an int; a missing or non-numeric value gives 0.
        r.recomType = json.optInt("recomType");
        r.recomPic = json.optString("recomPic");
        r.recomContent = json.optString("recomContent");
        r.recomViewNum = json.optLong("recomViewNum");
        r.recomClassNum = json.optLong("recomClassNum");
        r.recomSource = json.optString("recomSource");
        r.recomGrade = json.optString("recomGrade");
        r.recomSubject = json.optString("recomSubject");
        r.variety = json.optInt("variety");
        r.learnPeriod = json.optString("learnPeriod");
        return r;
    }

    public static List<TeacherRecommend> parseFromJsonList(JSONArray array) {
        List<TeacherRecommend> list = new ArrayList<TeacherRecommend>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                TeacherRecommend r = array.optJSONObject(i) == null ? null : parseFromJson(array.optJSONObject(i));
                if (r != null) {
                    list.add(r);
                }
            }
        }
        return list;
    }

}
