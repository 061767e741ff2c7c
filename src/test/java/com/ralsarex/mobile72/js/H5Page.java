package com.ralsarex.mobile72.js;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The WebView of the app's web screens under Robolectric (use with @Config(shadows = H5Page.class)),
 * where no page is fetched and no script runs: records the POST a screen makes, fetches the page
 * from the backend stand-in as the WebView would, and makes the calls of the bridge ("injs") that
 * the page's script makes.
 */
@Implements(WebView.class)
public class H5Page extends ShadowWebView {
    private String postedUrl;
    private String postedBody;
    /** HTTP status of the last fetch. */
    public int status;

    public static H5Page of(WebView view) {
        return Shadow.extract(view);
    }

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        postedUrl = url;
        postedBody = new String(postData, StandardCharsets.UTF_8);
        loadUrl(url);
    }

    public String postedUrl() {
        return postedUrl;
    }

    public String postedBody() {
        return postedBody;
    }

    /** The page the screen posted for, asked for with its POST body. */
    public String page() throws IOException {
        return fetch(postedUrl, postedBody);
    }

    /** The page the screen loaded without a POST. */
    public String get() throws IOException {
        return fetch(getLastLoadedUrl(), null);
    }

    public String fetch(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        status = connection.getResponseCode();
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Taps the button of the page's form that shows label: posts the form's hidden fields to its action. */
    public String submit(String html, String label) throws IOException {
        Matcher form = Pattern.compile("<form action=\"([^\"]*)\" method=\"post\">((?:<input [^>]*/>)*)<button>"
                + Pattern.quote(label) + "</button></form>").matcher(html);
        assertTrue("'" + label + "' on the page", form.find());
        Matcher field = Pattern.compile("name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(form.group(2));
        StringBuilder body = new StringBuilder();
        while (field.find()) {
            String value = field.group(2).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
            body.append(body.length() > 0 ? "&" : "").append(field.group(1)).append('=')
                    .append(URLEncoder.encode(value, StandardCharsets.UTF_8));
        }
        return fetch(form.group(1), body.toString());
    }

    /** Makes the page's call of the bridge method: the first injs.method(...) of the page's script. */
    public void call(String html, String method) throws Exception {
        Matcher call = Pattern.compile("injs\\." + method + "\\((.*?)\\);}").matcher(html);
        assertTrue(method + " called by the page", call.find());
        JSONArray args = new JSONArray("[" + call.group(1) + "]");
        Object bridge = getJavascriptInterface("injs");
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length()
                    && m.isAnnotationPresent(JavascriptInterface.class)) {
                Object[] values = new Object[args.length()];
                for (int i = 0; i < values.length; i++) {
                    Class<?> type = m.getParameterTypes()[i];
                    values[i] = type == int.class ? args.getInt(i) : type == long.class ? args.getLong(i) : args.getString(i);
                }
                m.setAccessible(true);
                m.invoke(bridge, values);
                return;
            }
        }
        fail("the bridge has no " + method + " for " + args);
    }
}
