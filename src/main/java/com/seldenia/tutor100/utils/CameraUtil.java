/*
 * Declares an empty utility class with no fields or methods.
 */
package com.seldenia.tutor100.utils;

public class CameraUtil {
}
