/*
 * Turns a JSON array of recommendations into a flat, padded list for a two-block layout. Each
 * entry is tagged through pos: 1 for the upper block, 3 for the lower block, and a single pos 2
 * entry sits between them. The upper block takes items of every type except 0 and 3, up to 7, adds
 * an "all" entry and is padded to 4 or 8. The lower block takes type 0 and 3 items, up to 6, and
 * is padded to 3 or 6. Placeholders have empty titles and negative ids.
 */
package com.ralsarex.mobile72.js.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudyNewData implements Serializable {
    private static final long serialVersionUID = 100125L;
    public String readNum;// 访问量
    public int sourseType;// 资源归属
    public String recomPic;// 资源图片
    public String recomContent;// 标题
    public String recomSource;// 资源来源
    public int recomID;// id
    public String recomUrl;// 跳转url
    public int recommendType;//0:内置包，1:微课，2:微课包，3：功能点  7:教育活动 8：应用
    /**应用数据**/
    public String packageName;
    public String packageVersion;
    /** 要启动的activity名字*/
    public String actionPackageName;
    public String programName;
    public String programIcon;
    public String programToken;
    /**应用以外的数据数据**/
    public String packageId;
    public String downloadUrl;

    private int section;

    /**
     * parseFromJsonList sets the layout slot (1 upper, 2 separator, 3 lower); it stays 0 for
     * objects that come only from parseFromJson.
     */
    public int pos;
    public int getSection() {
        return section;
    }

    public void setSection(int section) {
        this.section = section;
    }

    public static StudyNewData parseFromJson(JSONObject json) {

        StudyNewData s = new StudyNewData();
        s.readNum =json.optString("readNum");
        // Unlike the other int fields, a missing sourseType becomes -1 rather than 0.
        s.sourseType =json.optInt("sourseType", -1);
        s.recomPic = json.optString("recomPic");
        s.recomContent = json.optString("recomContent");
        s.recomSource = json.optString("recomSource");
        s.recomID = json.optInt("recomID");
        s.recomUrl = json.optString("recomUrl");
        s.recommendType = json.optInt("recommendType");

        s.packageName = json.optString("packageName");
        s.packageVersion = json.optString("packageVersion");
        s.actionPackageName = json.optString("actionPackageName");
        s.programName = json.optString("programName");
        s.programIcon = json.optString("programIcon");
        s.programToken = json.optString("programToken");

        s.packageId = json.optString("packageId");
        s.downloadUrl = json.optString("downloadUrl");
        return s;

    }

    public static List<StudyNewData> parseFromJsonList(JSONArray array) {
        List<StudyNewData> list = new ArrayList<StudyNewData>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                StudyNewData s = array.optJSONObject(i) == null ? null : parseFromJson(array.optJSONObject(i));
                if (s != null) {
                    list.add(s);
                }
            }
        }

        List<StudyNewData> result = new ArrayList<StudyNewData>();
        List<StudyNewData> block1 = new ArrayList<StudyNewData>();
        List<StudyNewData> block3 = new ArrayList<StudyNewData>();
        // This separator goes into the result only when the lower block is not empty.
        StudyNewData def = new StudyNewData();
        def.pos = 2;
        for (StudyNewData data : list) {
            // Types 0 and 3 go to the lower block and all others to the upper one. Items past a
            // block's cap still get pos set but are left out of the result.
            if (data.recommendType != 0 && data.recommendType != 3) {
                data.pos = 1;
                if(block1.size() < 7) {
                    block1.add(data);
                }
            }else{
                data.pos = 3;
                if(block3.size() < 6) {
                    block3.add(data);
                }
            }
        }

        // The "all" entry is appended after the cap, so the upper block always holds it and has 1
        // to 8 entries; it carries id -1.
        StudyNewData all = new StudyNewData();
        all.pos = 1;
        all.recomID = -1;
        all.recomContent = "全部";
        block1.add(all);
        // Pads to the next full row of four: sizes 1–3 fill to 4, sizes 5–7 fill to 8, and 4 or 8
        // stay unchanged. Example: 5 items plus "all" give 6, and 6/4 is 1, so 2 placeholders with
        // id -2 bring the block to 8.
        if(block1.size() % 4 != 0){
            int count = block1.size() / 4;
            if(count == 0){
                int add = 4 - block1.size();
                for(int i = 0;i < add;i++){
                    StudyNewData empty = new StudyNewData();
                    empty.pos = 1;
                    empty.recomID = -2;
                    empty.recomContent = "";
                    block1.add(empty);
                }
            }else{
                int add = 8 - block1.size();
                for(int i = 0;i < add;i++){
                    StudyNewData empty = new StudyNewData();
                    empty.pos = 1;
                    empty.recomID = -2;
                    empty.recomContent = "";
                    block1.add(empty);
                }
            }
        }
        result.addAll(block1);

        // The same padding for rows of three: an empty block stays empty, sizes 1–2 fill to 3, and
        // sizes 4–5 fill to 6. Example: 4 items give 4/3 = 1, so 2 placeholders bring the block to
        // 6; these placeholders use id -1.
        if(block3.size() % 3 != 0){
            int count = block3.size() / 3;
            if(count == 0){
                int add = 3 - block3.size();
                for(int i = 0;i < add;i++){
                    StudyNewData empty = new StudyNewData();
                    empty.pos = 3;
                    empty.recomID = -1;
                    empty.recomContent = "";
                    block3.add(empty);
                }
            }else{
                int add = 6 - block3.size();
                for(int i = 0;i < add;i++){
                    StudyNewData empty = new StudyNewData();
                    empty.pos = 3;
                    empty.recomID = -1;
                    empty.recomContent = "";
                    block3.add(empty);
                }
            }
        }

        if(block3.size() > 0) {
            result.add(def);
        }
        result.addAll(block3);

        return result;
    }

}
