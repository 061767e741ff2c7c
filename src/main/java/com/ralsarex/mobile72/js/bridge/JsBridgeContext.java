/*
 * Holds the JavaScript interface name, "injs" unless reassigned, with the WebView and Context a
 * bridge uses.
 */
package com.ralsarex.mobile72.js.bridge;

import android.content.Context;
import android.webkit.WebView;

import java.io.Serializable;

public class JsBridgeContext implements Serializable
{
    public String interfaceName = "injs";

    public WebView webView;

    public Context context;
}
