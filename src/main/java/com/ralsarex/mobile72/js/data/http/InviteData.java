/*
 * Builds an invite message by replacing the placeholder "@inviteFInfo" in the info template with
 * the invite URL. If the template is blank, the trimmed URL alone is the message; if the URL is
 * blank, the result is "". The instance and static forms differ only in where they trim.
 */
package com.ralsarex.mobile72.js.data.http;

import com.ralsarex.mobile72.js.utils.StringUtils;

import java.io.Serializable;

/**
 * 邀请信息
 *
 */
public class InviteData implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 邀请消息内容
     */
    private String inviteFInfo;

    /**
     * 邀请消息链接地址
     */
    private String inviteFUrl;


    public String getInfo() {
        String message = "";
        if (!StringUtils.isBlank(inviteFInfo) && !StringUtils.isBlank(inviteFUrl)) {
            message = inviteFInfo.replace("@inviteFInfo", inviteFUrl.trim());
        } else if (StringUtils.isBlank(inviteFInfo) && !StringUtils.isBlank(inviteFUrl)) {
            message = inviteFUrl.trim();
        }

        return message;
    }

    public static String getInfo(String inviteFInfo,String inviteFUrl) {
        String message = "";
        if (!StringUtils.isBlank(inviteFInfo) && !StringUtils.isBlank(inviteFUrl)) {
            message = inviteFInfo.replace("@inviteFInfo", inviteFUrl).trim();
        } else if (StringUtils.isBlank(inviteFInfo) && !StringUtils.isBlank(inviteFUrl)) {
            message = inviteFUrl.trim();
        }

        return message;
    }

    public String getInviteFInfo() {
        return inviteFInfo;
    }

    public String getInviteFUrl() {
        return inviteFUrl;
    }

    public void setInviteFInfo(String inviteFInfo) {
        this.inviteFInfo = inviteFInfo;
    }

    public void setInviteFUrl(String inviteFUrl) {
        this.inviteFUrl = inviteFUrl;
    }
}
