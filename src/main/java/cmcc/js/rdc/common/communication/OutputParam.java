package cmcc.js.rdc.common.communication;

public class OutputParam {
    /**
     * null when the request succeeded, else what went wrong ("URL error", "Network error").
     */
    public String str_error;
    /**
     * The reply's Set-Cookie header, if any.
     */
    public String cookies;
    /**
     * The reply body, for result type String.
     */
    public String result_string;
    /**
     * The reply body, for result type Array.
     */
    public byte[] result_bytes;
}
