/*
 * Builds the subject entries for one class from a JSON array. Each entry is mapped from subjectId,
 * subjectName and userId, and the class id the caller passes in is copied onto every entry. The
 * annotated fields let ORMLite store the entries.
 */
package com.ralsarex.mobile72.js.data;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubjectForClass implements Serializable {

    @DatabaseField
    public String id;
    @DatabaseField
    public String name;
    @DatabaseField
    public String userId;
    @DatabaseField
    public String classId;

    public static List<SubjectForClass> parseFromJson(JSONArray array,String classId) {
        List<SubjectForClass> list = new ArrayList<SubjectForClass>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                // parseJson returns a newly built object each time, so the s != null test below
                // drops nothing.
                SubjectForClass s = parseJson(array.optJSONObject(i),classId);
                if (s != null) {
                    list.add(s);
                }
            }
        }
        return list;
    }

    public static SubjectForClass parseJson(JSONObject json,String classId) {
        SubjectForClass s = new SubjectForClass();
        s.id = json.optString("subjectId");
        s.name = json.optString("subjectName");
        s.userId = json.optString("userId");
        s.classId = classId;
        return s;
    }

}
