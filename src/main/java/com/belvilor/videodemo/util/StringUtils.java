/*
 * Treats null, empty, whitespace-only and the trimmed text "null" as blank.
 */
package com.belvilor.videodemo.util;

public class StringUtils {
    public static boolean isBlank(String str) {
        return str == null || str.isEmpty() || str.trim().isEmpty() || "null".equals(str.trim());
    }
}
