/*
 * Maps one advertisement record between JSON and an ORMLite table keyed by id. JSON objects, or
 * arrays of them, are parsed into instances. Stored rows are looked up by radsType through the
 * DatabaseHelper's DAO.
 */
package com.ralsarex.mobile72.js.data;

import com.j256.ormlite.field.DatabaseField;
import com.ralsarex.mobile72.js.database.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountAdv
{
    @DatabaseField(id = true)
    public String id;

    @DatabaseField
    public int radsType;

    @DatabaseField
    public String picUrl;

    @DatabaseField
    public String actionUrl;

    @DatabaseField
    public int monitorParam;

    @DatabaseField
    public String title;

    @DatabaseField
    public int timeout;

    @DatabaseField
    public int type;

    @DatabaseField
    public int subid;

    public static AccountAdv getAdvPicUrl(DatabaseHelper dbHelper, int radsType)
    {
        try
        {
            Map<String, Object> keyMap = new HashMap<String, Object>();
            // The int is put as its string form and compared against the radsType column by
            // queryForFieldValues.
            keyMap.put("radsType", "" + radsType);
            List<AccountAdv> advListLocal = dbHelper.getAccountAdvDao().queryForFieldValues(keyMap);
            // When several rows share a radsType, the first row returned is used. No match returns
            // null.
            if (advListLocal.size() > 0)
                return advListLocal.get(0);
        }
        catch (SQLException e)
        {
            // A failed query is only printed, so the caller gets null just as when nothing
            // matches.
            e.printStackTrace();
        }
        return null;
    }

    public static AccountAdv parseFromJson(JSONObject json)
    {
        AccountAdv adv = new AccountAdv();

        // The opt getters never throw: a missing key gives the default, an empty string for
        // strings and 0 for ints.
        adv.id = json.optString("id");
        adv.radsType = json.optInt("radsType");
        adv.picUrl = json.optString("picUrl");
        adv.actionUrl = json.optString("actionUrl");
        adv.monitorParam = json.optInt("monitorParam");
        adv.title = json.optString("title");
        adv.timeout = json.optInt("timeout");
        // "isShare" takes precedence over "type" when present
        if (json.has("isShare"))
            adv.type = json.optInt("isShare");
        else
            adv.type = json.optInt("type");
        adv.subid = json.optInt("subid");
        return adv;
    }

    public static List<AccountAdv> parseFromJsonList(JSONArray jsonArr)
    {
        List<AccountAdv> advList = new ArrayList<AccountAdv>();
        // A null or empty array gives an empty list, never null.
        if (jsonArr != null && jsonArr.length() > 0)
        {
            for (int i = 0; i < jsonArr.length(); i++)
            {
                JSONObject json = jsonArr.optJSONObject(i);
                // Elements that are not JSON objects, such as a bare number at index 2, are
                // skipped so the remaining elements still parse.
                if (json == null)
                    continue;
                AccountAdv adv = parseFromJson(json);
                if (adv != null)
                    advList.add(adv);
            }
        }
        return advList;
    }

}
