package com.ralsarex.mobile72.js.data.http;

/**
 * Attendance data held by TApplication.mAttendance; nothing in the current code fills or reads
 * it.
 */
public class Attendance {
}
