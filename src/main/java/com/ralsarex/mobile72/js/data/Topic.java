/*
 * Parses the "data" array of a response object into topic entries and exposes every field through
 * getters and setters. Several JSON keys differ from the field names: name fills title, clickNum
 * fills readNum, commentsUrl fills commentUrl, time fills date and summary fills content. The id
 * and the comment and click counts are read as ints and stored as strings, while vote counts and
 * flags stay strings as sent. The two constants at the end hold the topicType values "1" and "2".
 */
package com.ralsarex.mobile72.js.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Topic implements Serializable {

    private static final long serialVersionUID = -5415417321253873359L;
    private String id;// 主键id
    private String commentNum;// /评论数量
    private String readNum;// //读取数量
    private String date;
    private String title;// 主题名字
    private String picUrl;// 图片地址
    private String detailUrl;// 主题详细地址
    private String commentUrl;// 调到别人的评论地址
    private String content;// 主题摘要
    private String myCommentUrl;// 调转到个人评论
    private String agreeNum;//赞成票数
    private String againstNum;//反对票数
    private String isParticipatePK;//是否参加 PK
    private String topicType; //主题类型:1	一般类型；2 PK类型
    /**
     * Starts true for every new topic and is not read from JSON; only setFirstClick changes it.
     */
    private boolean isFirstClick = true;

    public static List<Topic> parseJson(JSONObject json) {
        List<Topic> topicListnew = new ArrayList<Topic>();
        // A missing or empty "data" array gives an empty list.
        JSONArray jNewArray = json.optJSONArray("data");
        if (jNewArray != null && jNewArray.length() > 0) {
            for (int i = 0; i < jNewArray.length(); i++) {
                // Topics are added in the order of the array.
                JSONObject jNew = jNewArray.optJSONObject(i);
                Topic topic = new Topic();
                // optInt turns a missing or non-numeric id into 0, so such a topic gets the id
                // "0".
                topic.setId(String.valueOf(jNew.optInt("id")));
                topic.setTitle(jNew.optString("name"));
                // The counts work the same way: a missing commentNum or clickNum becomes "0"
                // rather than an empty string.
                topic.setCommentNum(String.valueOf(jNew.optInt("commentNum")));
                topic.setReadNum(String.valueOf(jNew.optInt("clickNum")));
                topic.setPicUrl(jNew.optString("picUrl"));
                topic.setDetailUrl(jNew.optString("detailUrl"));
                topic.setCommentUrl(jNew.optString("commentsUrl"));
                topic.setDate(jNew.optString("time"));
                topic.setContent(jNew.optString("summary"));
                topic.setMyCommentUrl(jNew.optString("myCommentUrl"));
                // Vote counts are kept as raw strings, so a missing key gives an empty string
                // instead of "0".
                topic.setAgreeNum(jNew.optString("agreeNum"));
                topic.setAgainstNum(jNew.optString("againstNum"));
                // Stored as sent, without conversion to a boolean.
                topic.setIsParticipatePK(jNew.optString("isParticipatePK"));
                topic.setTopicType(jNew.optString("topicType"));
                topicListnew.add(topic);
            }
        }
        return topicListnew;
    }

    public String getAgainstNum() {
        return againstNum;
    }

    public String getAgreeNum() {
        return agreeNum;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public String getCommentUrl() {
        return commentUrl;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public String getId() {
        return id;
    }

    public String getIsParticipatePK() {
        return isParticipatePK;
    }

    public String getMyCommentUrl() {
        return myCommentUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getReadNum() {
        return readNum;
    }

    public String getTitle() {
        return title;
    }

    public String getTopicType() {
        return topicType;
    }

    public boolean isFirstClick() {
        return isFirstClick;
    }

    public void setAgainstNum(String againstNum) {
        this.againstNum = againstNum;
    }

    public void setAgreeNum(String agreeNum) {
        this.agreeNum = agreeNum;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    public void setCommentUrl(String commentUrl) {
        this.commentUrl = commentUrl;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setFirstClick(boolean isFirstClick) {
        this.isFirstClick = isFirstClick;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsParticipatePK(String isParticipatePK) {
        this.isParticipatePK = isParticipatePK;
    }

    public void setMyCommentUrl(String myCommentUrl) {
        this.myCommentUrl = myCommentUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setReadNum(String readNum) {
        this.readNum = readNum;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTopicType(String topicType) {
        this.topicType = topicType;
    }
    /**
     * 1	一般类型；2 PK类型
     */
    public static final String TOPICTYPE_COMMON = "1";
    /**
     * topicType is a String, so compare it against these constants with equals.
     */
    public static final String TOPICTYPE_PK = "2";
}
