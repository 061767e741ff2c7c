/*
 * Serializable bean for one item to share, made of its id, title, picture and link strings plus a
 * numeric type and a flag that picks in-app forwarding or external sharing; callers fill it
 * through the setters and read the values back unchanged.
 */
package com.ralsarex.mobile72.js.data;

import java.io.Serializable;

public class ShareProperty implements Serializable {

    private static final long serialVersionUID = -3252815772825466314L;
    // 0:新疆志愿服务 1:素质教育 2:协同应用
    int type;
    // true: 站内转发，false：站外分享
    boolean isInside;

    /**
     * These fields are package-private, so classes in the same package can read them without the
     * getters.
     */
    String id;
    String title;
    String picurl;
    String durl;

    public String getDurl() {
        return durl;
    }

    public String getId() {
        return id;
    }

    public String getPicurl() {
        return picurl;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public boolean isInside() {
        return isInside;
    }

    public void setDurl(String durl) {
        this.durl = durl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInside(boolean isInside) {
        this.isInside = isInside;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

}
