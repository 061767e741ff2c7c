/*
 * Holds one int code, set only by the constructor, with no getter.
 */
package com.ralsarex.mobile72.js.model;

public class CodeHolder {
    private int code;

    public CodeHolder(int code) {
        this.code = code;
    }
}
