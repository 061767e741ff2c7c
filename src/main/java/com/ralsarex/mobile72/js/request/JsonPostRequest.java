/*
 * Builds a Volley form POST whose body carries signed, encrypted parameters, and decrypts the JSON
 * reply. Each constructor calls configure. configure adds extend and origin to the caller's map
 * and copies extend, origin and commandtype plus a version tag into signedParams. It packs every
 * other entry into one JSON object, encrypted as secretStr, and then signs the whole set. getBody
 * later URL-encodes signedParams, so configure must run before the request is queued. On reply,
 * parseNetworkResponse decrypts and parses the body and raises a token-error dialog when ret is
 * -10000, and deliverResponse hands the JSON to the listener.
 */
package com.ralsarex.mobile72.js.request;

import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ralsarex.common.log.Logger;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.manager.DialogActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.utils.CommonUtils;
import com.ralsarex.mobile72.js.utils.DesCipher;
import com.ralsarex.mobile72.js.utils.ParamSigner;
import com.ralsarex.mobile72.js.utils.TimeUtils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json请求  post方式
 *
 */
public class JsonPostRequest extends Request {

    /**
     * Matches the URL-encoded body that encodeParameters produces.
     */
    private static final String CONTENT_TYPE = String.format("application/x-www-form-urlencoded; charset=%s", "utf-8");

    /**
     * Filled by configure and read by getBody; its entries become the form fields sent on the
     * wire.
     */
    private HashMap<String, String> signedParams;
    private Response.Listener<JSONObject> listener;
    /**
     * When true, configure puts an access token at the front of the extend value.
     */
    private Boolean attachToken = true;

    /**
     * The URL plus the commandtype value, logged when a reply reports a token error; e.g. url "u"
     * with commandtype "login" gives "u*commandtype:login".
     */
    public String logUrl="";

    /**
     * 构造方法
     *
     * @param url
     * @param method                          Request.Method
     * @param result
     * @param attachToken
     * @param listener
     * @param errorListener
     */
    public JsonPostRequest(String url, int method, Map<String, String> result,
                           Boolean attachToken, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        // Uses a default timeout of 45000 ms and a null accessToken, so configure falls back to
        // the application's stored token.
        configure(url, method, result, attachToken, listener, errorListener, null, 45000);
    }

    /**
     * 构造方法
     *
     * @param url
     * @param method                          Request.Method
     * @param result
     * @param attachToken
     * @param listener
     * @param errorListener
     */
    public JsonPostRequest(String url, int method, Map<String, String> result,
                           Boolean attachToken, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, int timeout) {
        super(method, url, errorListener);
        // Same as the first constructor, but the caller chooses the timeout in milliseconds.
        configure(url, method, result, attachToken, listener, errorListener, null, timeout);
    }

    /**
     * @param url
     * @param method                          Request.Method
     * @param result
     * @param attachToken
     * @param accessToken
     * @param listener
     * @param errorListener
     */
    public JsonPostRequest(String url, int method, Map<String, String> result,
                           Boolean attachToken, String accessToken, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        // An explicit accessToken here replaces the application's token inside extend, when
        // attachToken is true.
        configure(url, method, result, attachToken, listener, errorListener, accessToken, 45000);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString;
            Response<JSONObject> r;
            // The body is decoded with the charset from the response headers, because
            // DesCipher.decrypt takes a String.
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            String secretStr = json;
            jsonString = DesCipher.decrypt(secretStr);
            Logger.info("接口返回:" + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            // ret -10000 starts DialogActivity with the token-error text, but the reply is still
            // returned as a success below, so the listener also receives it.
            if (jsonObject != null && jsonObject.optInt("ret")==-10000)
            {
                Logger.warn("******URL:"+logUrl);
                Intent intent = new Intent(TApplication.getInstance().getApplication(), DialogActivity.class);
                intent.putExtra("dialogTitle", R.string.tips);
                intent.putExtra("dialogInfo", R.string.tips_token_error);
                // startActivity is called on the object from getApplication() rather than on an
                // Activity, and Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity
                // from a non-Activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                TApplication.getInstance().getApplication().startActivity(intent);
            }
            // Cache headers come from the raw response, so Volley's cache rules still apply to the
            // decrypted result.
            r = Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
            return r;
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        } catch(Exception e){
            return Response.error(new ParseError(e));
        }

    }

    /**
     * @param url
     * @param method             Request.Method
     * @param result
     * @param attachToken
     * @param listener
     * @param errorListener
     * @param accessToken
     */
    public void configure(String url, int method,
                          Map<String, String> result, Boolean attachToken,
                          Response.Listener<JSONObject> listener,
                          Response.ErrorListener errorListener, String accessToken, int timeout) {
        // Zero retries with a backoff multiplier of 1.0, so a request that exceeds the timeout
        // fails after one attempt rather than being sent again.
        this.setRetryPolicy(new DefaultRetryPolicy(timeout, 0, 1.0F));
        this.listener = listener;
        this.signedParams = new HashMap<String, String>();

        this.attachToken = attachToken;
        // Reads commandtype before result is changed below; if the key is missing, an empty value
        // is logged.
        logUrl =url+"*commandtype:"+ (result.containsKey("commandtype")?result.get("commandtype"):"");

        try {
            StringBuilder builder = new StringBuilder();
            // The extend plaintext is token,time,random; e.g. token "abc" gives "abc,<now>,<random
            // long>", and attachToken false gives ",<now>,<random long>".
            if (this.attachToken) {
                builder.append(accessToken == null ? TApplication.getInstance().getAccessToken() : accessToken);
            }
            builder.append(",").append(CommonUtils.formatNow((SimpleDateFormat) null)).append(",").append(CommonUtils.randomLong());
            String tmp = builder.toString();
            String EncryptBase64ToString = DesCipher.encrypt(tmp);
            // Written into the caller's map, so the map passed in comes back with extend and
            // origin set.
            result.put("extend", EncryptBase64ToString);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        result.put("origin", "aa");

        try {
            // These three keys travel as separate form fields; the loop below keeps them out of
            // the encrypted JSON so they are not sent twice.
            signedParams.put("extend", result.get("extend"));
            signedParams.put("origin", result.get("origin"));
            signedParams.put("commandtype", result.get("commandtype"));
            signedParams.put("secretVersion", "aa_" + TimeUtils.getAppVersion(TApplication.getInstance().getApplication()));

            JSONObject params = new JSONObject();
            // e.g. result {commandtype: "q", id: "7"} yields params {"id":"7"}, and that JSON text
            // becomes secretStr.
            for (String key : result.keySet()) {
                if (!key.equals("extend") && !key.equals("origin") && !key.equals("commandtype")) {
                    params.put(key, result.get(key));
                    Logger.debug(key+":"+result.get(key));
                }
            }
            String jsonStr = params.toString();

            String secretStr = DesCipher.encrypt(jsonStr);
            signedParams.put("secretStr", secretStr);

            // Signed after secretStr is added, so the signature covers the encrypted payload; sig
            // itself is added afterwards and is not part of its own input.
            String sig = ParamSigner.sign(signedParams);
            signedParams.put("sig", sig);

            String urlStr = "";
            for (String key : signedParams.keySet()) {
                urlStr = TextUtils.isEmpty(urlStr)?
                        key + "=" + signedParams.get(key):urlStr+"&"+
                        key + "=" + signedParams.get(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void deliverResponse(Object response) {
        // Volley passes the parsed result from parseNetworkResponse; the success responses built
        // there are always JSONObject, so the cast holds.
        handleResponse((JSONObject) response);
    }

    /**
     * 处理返回
     *
     * @param response
     */
    protected void handleResponse(JSONObject response) {
        // Subclasses can override handleResponse to work on the JSON before or instead of calling
        // the listener.
        listener.onResponse(response);
    }

    @Override
    public String getBodyContentType() {
        return CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() {
        // Encodes signedParams as built by configure; iteration follows HashMap order, so the
        // field order is not fixed.
        return encodeParameters(signedParams, "utf-8");
    }

    /** The form body, URL-encoded as Volley encodes its own getParams(). */
    private byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // An ampersand goes only between pairs, e.g. {a: "1", b: "x y"} gives "a=1&b=x+y".
                if (encodedParams.length() > 0) {
                    encodedParams.append('&');
                }
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding)).append('=')
                        .append(URLEncoder.encode(entry.getValue(), paramsEncoding));
            }
            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException e) {
            // getBody declares no checked encoding exception, so the failure is rethrown
            // unchecked.
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, e);
        }
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        // Returns the policy set in configure.
        return super.getRetryPolicy();
    }
}
