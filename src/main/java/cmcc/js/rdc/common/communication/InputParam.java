/*
 * Holds the request settings that getHTTPData reads. Both constructors reduce method to "POST" or
 * "GET" and resulttype to "Array" or "String", so any other value falls back to GET or String. The
 * five-argument form defaults the content type to form encoding.
 */
package cmcc.js.rdc.common.communication;

public class InputParam {
    /**
     * POST | GET。
     */
    public String method;
    /**
     * POST | GET之KEY=VALUE。
     */
    public String url;
    /**
     * Array | String.
     */
    public String resulttype;
    /**
     * 仅当method为POST时有效。
     */
    public byte[] postdata;
    /**
     * Cookies...
     */
    public String cookies;
    /**
     * Sent only on the POST path.
     */
    public String contenttype; /* e.g.: Content-Type=application/json;charset=utf-8 */

    public InputParam(String method, String url, String resulttype,
                      byte[] postdata, String cookies) {
        // A null method or resulttype throws NullPointerException at these equals calls.
        this.method = method.equals("POST") ? "POST" : "GET";
        this.url = url;
        this.resulttype = resulttype.equals("Array") ? "Array" : "String";
        this.postdata = postdata;
        this.cookies = cookies;
        this.contenttype = "application/x-www-form-urlencoded";
    }

    public InputParam(String method, String url, String resulttype,
                      byte[] postdata, String cookies, String contentType) {
        this.method = method.equals("POST") ? "POST" : "GET";
        this.url = url;
        this.resulttype = resulttype.equals("Array") ? "Array" : "String";
        this.postdata = postdata;
        this.cookies = cookies;
        this.contenttype = contentType;
    }
}
