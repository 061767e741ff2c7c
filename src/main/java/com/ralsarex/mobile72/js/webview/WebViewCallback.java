package com.ralsarex.mobile72.js.webview;

import com.ralsarex.mobile72.js.bridge.WebAppBridge;

/** The "injs" bridge of the H5 pages under this name; see WebAppBridge. */
public class WebViewCallback extends WebAppBridge {}
