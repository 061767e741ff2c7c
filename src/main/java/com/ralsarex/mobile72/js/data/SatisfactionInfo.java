/*
 * Serializable holder pairing a satisfaction id with its display title; both are plain strings
 * that the accessors set and read as they are, with no parsing or checks, and they stay null until
 * set.
 */
package com.ralsarex.mobile72.js.data;

import java.io.Serializable;

public class SatisfactionInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String satisfactionId;
    private String satisfactionTitle;

    public String getSatisfactionId() {
        return satisfactionId;
    }

    public String getSatisfactionTitle() {
        return satisfactionTitle;
    }

    public void setSatisfactionId(String satisfactionId) {
        this.satisfactionId = satisfactionId;
    }

    public void setSatisfactionTitle(String satisfactionTitle) {
        this.satisfactionTitle = satisfactionTitle;
    }

}
