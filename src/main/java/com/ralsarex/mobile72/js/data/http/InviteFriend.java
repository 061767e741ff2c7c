/*
 * Turns invite-friend JSON from an HTTP response into Serializable beans, one object at a time or
 * a whole array into a list. The array parser calls the single-object parser for each entry that
 * is a JSON object. The result holds the friend's type, nickname, name, phone, avatar address and
 * two ids. Missing keys take org.json's opt defaults rather than null: 0 for the numbers and
 * optString's default for the strings.
 */
package com.ralsarex.mobile72.js.data.http;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 邀请好友数据
 *
 */
public class InviteFriend implements Serializable {

    /**
     * A fixed id keeps serialized instances readable after compatible changes to this class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 邀请类型
     */
    private Integer type;

    /**
     * 邀请好友昵称
     */
    private String nickName;

    /**
     * 邀请好友名称
     */
    private String friendName;

    /**
     * 邀请好友电话号码
     */
    private String friendPhone;

    /**
     * 邀请好友头像地址
     */
    private String avatar;

    /**
     * 邀请好友userID
     */
    private Long friendId;

    /**
     * 用户ID
     */
    private Long userId;

    /**
     * 解析邀请好友json返回数据
     */
    public static InviteFriend parseFromJson(JSONObject jsonObject) {
        InviteFriend friendData = new InviteFriend();
        // friendId and userId are both read from the "userId" key, so after parsing the two always
        // hold the same value.
        friendData.setFriendId(jsonObject.optLong("userId"));
        friendData.setNickName(jsonObject.optString("nickName"));
        friendData.setAvatar(jsonObject.optString("avatar"));
        friendData.setFriendName(jsonObject.optString("friendName"));
        friendData.setFriendPhone(jsonObject.optString("friendPhone"));
        friendData.setUserId(jsonObject.optLong("userId"));
        // optInt gives 0 for a missing or non-numeric "type", and the value is boxed, so a parsed
        // object never has a null type; only setType can make it null.
        friendData.setType(jsonObject.optInt("type"));
        return friendData;
    }

    /**
     * A null or empty array returns an empty list, never null. Entries that are not JSON objects
     * are skipped, so the list can be shorter than the array, while the remaining entries keep
     * their order.
     */
    public static List<InviteFriend> parseFromJson(JSONArray InviteFriendArray) {
        List<InviteFriend> result = new ArrayList<InviteFriend>();
        if (InviteFriendArray != null && InviteFriendArray.length() > 0) {
            for (int i = 0; i < InviteFriendArray.length(); i++) {
                InviteFriend InviteFriendData = InviteFriendArray.optJSONObject(i) == null ? null : parseFromJson(InviteFriendArray.optJSONObject(i));
                if (InviteFriendData != null) {
                    result.add(InviteFriendData);
                }
            }
        }
        return result;
    }

    public String getAvatar() {
        return avatar;
    }

    public Long getFriendId() {
        return friendId;
    }

    public String getFriendName() {
        return friendName;
    }

    public String getFriendPhone() {
        return friendPhone;
    }

    public String getNickName() {
        return nickName;
    }

    public Integer getType() {
        return type;
    }

    public Long getUserId() {
        return userId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setFriendId(Long friendId) {
        this.friendId = friendId;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public void setFriendPhone(String friendPhone) {
        this.friendPhone = friendPhone;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

}
