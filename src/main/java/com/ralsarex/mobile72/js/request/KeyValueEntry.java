/*
 * Holds one key, a value kept as its String.valueOf text, and an int type, and prints all three
 * one per line.
 */
package com.ralsarex.mobile72.js.request;

public class KeyValueEntry {
    private String key;
    private String value;
    private int type;

    public KeyValueEntry(String key, Object value, int type) {
        this.key = key;
        // A null value is stored as the text "null", not as null.
        this.value = String.valueOf(value);
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString(){
        // e.g. key "a", value 1, type 2 gives "key:a\nvalue:1\ntype:2\n".
        StringBuilder sb = new StringBuilder() ;
        sb.append("key:").append(key).append("\n") ;
        sb.append("value:").append(value).append("\n") ;
        sb.append("type:").append(type).append("\n") ;
        return sb.toString();
    }
}
