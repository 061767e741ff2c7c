package com.ralsarex.mobile72.js.thread;

/**
 * Background thread type of the old home (HomeTabActivity holds a field of it). The home never
 * creates or starts one, so it has no work of its own beyond Thread's.
 */
public class PushSettingThread extends Thread {
}
