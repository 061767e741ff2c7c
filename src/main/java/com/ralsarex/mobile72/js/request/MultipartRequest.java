package com.ralsarex.mobile72.js.request;

import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Upload request: multipart/form-data. The text entries (type 1) go through the same envelope as
 * JsonPostRequest (extend, origin, commandtype, secretVersion, secretStr, sig), each envelope
 * field as a form part; the file entries (type 2, value = file path) follow as file parts.
 * The reply is handled as in JsonPostRequest.
 */
public class MultipartRequest extends JsonPostRequest {

    private static final String CHARSET = "utf-8";

    private final List<KeyValueEntry> files = new ArrayList<KeyValueEntry>();
    private final String boundary = "----MultipartRequest" + System.currentTimeMillis();

    public MultipartRequest(String url, int method, List<KeyValueEntry> entries, boolean attachToken,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, method, textEntries(entries), attachToken, listener, errorListener);
        for (KeyValueEntry entry : entries) {
            if (entry.getType() == 2) {
                files.add(entry);
            }
        }
    }

    private static Map<String, String> textEntries(List<KeyValueEntry> entries) {
        Map<String, String> params = new HashMap<String, String>();
        for (KeyValueEntry entry : entries) {
            if (entry.getType() != 2) {
                params.put(entry.getKey(), entry.getValue());
            }
        }
        return params;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // the envelope, as JsonPostRequest encodes it for a form post
            for (String pair : new String(super.getBody(), CHARSET).split("&")) {
                int eq = pair.indexOf('=');
                writeText(out, URLDecoder.decode(pair.substring(0, eq), CHARSET),
                        URLDecoder.decode(pair.substring(eq + 1), CHARSET));
            }
            for (KeyValueEntry entry : files) {
                File file = new File(entry.getValue());
                if (file.isFile()) {
                    writeFile(out, entry.getKey(), file);
                } else {
                    // no file chosen (callers pass "")
                    writeText(out, entry.getKey(), "");
                }
            }
            out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
        } catch (IOException e) {
            throw new RuntimeException("multipart body not built", e);
        }
        return out.toByteArray();
    }

    private void writeText(ByteArrayOutputStream out, String name, String value) throws UnsupportedEncodingException {
        String part = "--" + boundary + "\r\n" + "Content-Disposition: form-data; name=\"" + name + "\"\r\n"
                + "Content-Type: text/plain; charset=" + CHARSET + "\r\n\r\n" + value + "\r\n";
        byte[] bytes = part.getBytes(CHARSET);
        out.write(bytes, 0, bytes.length);
    }

    private void writeFile(ByteArrayOutputStream out, String name, File file) throws IOException {
        out.write(("--" + boundary + "\r\n" + "Content-Disposition: form-data; name=\"" + name
                + "\"; filename=\"" + file.getName() + "\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n").getBytes(CHARSET));
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        out.write("\r\n".getBytes(CHARSET));
    }
}
