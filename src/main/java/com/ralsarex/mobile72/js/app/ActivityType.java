package com.ralsarex.mobile72.js.app;

/**
 * Keys under which an old screen registers itself with ChmobileApplication
 * (BaseActivity.setActivityType). No screen in the tree registers one.
 */
public enum ActivityType {
}
