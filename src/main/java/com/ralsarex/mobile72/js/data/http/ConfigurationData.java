/*
 * Serializable holder for one configuration entry received from an HTTP response: its id, name,
 * type, access address, icon address, parameter and a red-dot flag. Every field is a String that
 * is stored and returned unchanged through plain getters and setters. No parsing, validation or
 * defaults happen here, so nulls pass straight through and callers interpret every value.
 */
package com.ralsarex.mobile72.js.data.http;

import java.io.Serializable;

/**
 * 配置信息
 *
 */
public class ConfigurationData implements Serializable {

    /**
     * A fixed id keeps serialized instances readable after compatible changes to this class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 配置标识ID
     */
    private String configurationId;

    /**
     * 配置标识名称
     */
    private String configurationName;

    /**
     * 配置信息类型
     */
    private String configurationType;

    /**
     * 配置访问地址
     */
    private String configurationAddress;

    /**
     * 配置信息图标地址
     */
    private String configurationPic;
    /**
     * 配置参数
     */
    private String confmonitorParam;

    /**
     * Kept as text like the other fields; nothing here turns it into a boolean, so callers decide
     * which values mean show.
     */
    private String configIsShowRedDot;


    public String getConfigIsShowRedDot() {
        return configIsShowRedDot;
    }

    public void setConfigIsShowRedDot(String configIsShowRedDot) {
        this.configIsShowRedDot = configIsShowRedDot;
    }

    public String getConfmonitorParam() {
        return confmonitorParam;
    }

    public void setConfmonitorParam(String confmonitorParam) {
        this.confmonitorParam = confmonitorParam;
    }
    public String getConfigurationAddress() {
        return configurationAddress;
    }

    public String getConfigurationId() {
        return configurationId;
    }

    public String getConfigurationName() {
        return configurationName;
    }

    public String getConfigurationPic() {
        return configurationPic;
    }

    public String getConfigurationType() {
        return configurationType;
    }

    public void setConfigurationAddress(String configurationAddress) {
        this.configurationAddress = configurationAddress;
    }

    public void setConfigurationId(String configurationId) {
        this.configurationId = configurationId;
    }

    public void setConfigurationName(String configurationName) {
        this.configurationName = configurationName;
    }

    public void setConfigurationPic(String configurationPic) {
        this.configurationPic = configurationPic;
    }

    public void setConfigurationType(String configurationType) {
        this.configurationType = configurationType;
    }

}
