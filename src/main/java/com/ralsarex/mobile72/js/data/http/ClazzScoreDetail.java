/*
 * Holds one course's name and result as strings parsed from a score JSON object, and lets lists of
 * them be sorted by the numeric value of the result. Both comparators turn each result into a
 * double, wrap it in a BigDecimal and hand the pair to compares. The ascending comparator passes
 * the arguments in order and the descending one swaps them. A missing or non-numeric result makes
 * Double.parseDouble throw during sorting, so results are expected to be numeric text.
 */
package com.ralsarex.mobile72.js.data.http;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
*
* @description 课程成绩接口返回数据/成绩
*/
public class ClazzScoreDetail implements Serializable
{
    /**
     * 成绩比较升序
     */
    public static class ScoreAcsComparator implements Comparator<ClazzScoreDetail>
    {
        
        @Override
        public int compare(ClazzScoreDetail lhs, ClazzScoreDetail rhs)
        {
            // Example: results "85.5" and "90" give compares(85.5, 90) = -1, so 85.5 sorts first.
            return compares(new BigDecimal(Double.parseDouble(lhs.getResult())), new BigDecimal(Double.parseDouble(rhs.getResult())));
        }
        
    }
    
    /**
     * 成绩比较降序
     */
    public static class ScoreDescComparator implements Comparator<ClazzScoreDetail>
    {
        
        @Override
        public int compare(ClazzScoreDetail lhs, ClazzScoreDetail rhs)
        {
            // Swapping rhs and lhs reverses the order: the same "85.5" and "90" give compares(90,
            // 85.5) = 1, so 90 sorts first.
            return compares(new BigDecimal(Double.parseDouble(rhs.getResult())), new BigDecimal(Double.parseDouble(lhs.getResult())));
        }
    }
    
    /**
     * Maps BigDecimal.compareTo to exactly -1, 0 or 1. compareTo ignores scale, so values such as
     * 90 and 90.00 count as equal and give 0.
     */
    public static int compares(BigDecimal bd1, BigDecimal bd2)
    {
        int tempResult = 0;
        if (bd1.compareTo(bd2) < 0)
        {
            tempResult = -1;
        }
        if (bd1.compareTo(bd2) == 0)
        {
            tempResult = 0;
        }
        
        if (bd1.compareTo(bd2) > 0)
        {
            tempResult = 1;
        }
        return tempResult;
    }
    
    /**
     * A fixed id keeps serialized instances readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * 课程名
     */
    private String name;
    
    private String result;
    
    /**
     * Copies the "name" and "result" keys as strings, with optString's default for any missing
     * key, and keeps no other fields.
     */
    public static ClazzScoreDetail parseFromJson(JSONObject clazzScoreDetailObject)
    {
        ClazzScoreDetail clazzScoreDetail = new ClazzScoreDetail();
        clazzScoreDetail.setName(clazzScoreDetailObject.optString("name"));
        clazzScoreDetail.setResult(clazzScoreDetailObject.optString("result"));
        return clazzScoreDetail;
    }
    
    /**
     * 解析成绩列表json返回数据
     */
    public static List<ClazzScoreDetail> parseFromJson(JSONArray paramsArray)
    {
        // A null or empty array returns this empty list rather than null.
        List<ClazzScoreDetail> result = new ArrayList<ClazzScoreDetail>();
        if (paramsArray != null && paramsArray.length() > 0)
        {
            for (int i = 0; i < paramsArray.length(); i++)
            {
                // Entries that are not JSON objects are skipped, so the list can be shorter than
                // the array. The order of the remaining entries is kept.
                ClazzScoreDetail data = paramsArray.optJSONObject(i) == null ? null : parseFromJson(paramsArray.optJSONObject(i));
                if (data != null)
                {
                    result.add(data);
                }
            }
        }
        return result;
    }
    
    public String getName()
    {
        return name;
    }
    
    public String getResult()
    {
        return result;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public void setResult(String result)
    {
        this.result = result;
    }
}
