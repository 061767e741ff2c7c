/*
 * Turns seconds into mm:ss, or hh:mm:ss from one hour up, with hours not wrapped at 24; 3725 gives
 * 01:02:05.
 */
package com.belvilor.videodemo.util;

import java.util.Locale;

public class TimeFormatter {
    public static String formatTime(int totalSeconds) {
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 60 / 60;

        return hours == 0
                ? String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds)
                : String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
    }
}
