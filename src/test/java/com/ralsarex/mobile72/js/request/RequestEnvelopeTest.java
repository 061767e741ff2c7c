package com.ralsarex.mobile72.js.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.android.volley.NetworkResponse;
import com.ralsarex.mobile72.backend.Call;
import com.ralsarex.mobile72.backend.Envelope;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** The request envelope of JsonPostRequest as the backend stand-in checks it, and the replies' rules. */
@RunWith(RobolectricTestRunner.class)
public class RequestEnvelopeTest {
    @Rule
    public BackendRule backend = new BackendRule();

    private static Map<String, String> params(String commandtype) {
        Map<String, String> params = new HashMap<>();
        params.put("commandtype", commandtype);
        return params;
    }

    @Test
    public void requestIsSignedAndEncryptedAndReplyDecrypted() throws Exception {
        Map<String, String> params = params("updatePlugin");
        params.put("packageName", "a,b");
        JsonPostRequest request = new JsonPostRequest(ApiConfig.updatePluginUrl, 1, params, true, "tok-1", null, null);
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(request.getBody(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        Envelope envelope = Envelope.fromSettings();
        Call call = envelope.open(form); // throws when sig or DES do not match
        assertEquals("updatePlugin", call.commandtype);
        assertEquals("tok-1", call.token);
        assertEquals("a,b", call.param("packageName"));

        String sealed = envelope.seal("{\"ret\":3,\"msg\":\"无权限\"}");
        assertEquals("无权限", request.parseNetworkResponse(new NetworkResponse(sealed.getBytes())).result.optString("msg"));
        assertFalse("a plain reply is not accepted",
                request.parseNetworkResponse(new NetworkResponse("{\"ret\":0}".getBytes())).isSuccess());
    }
}
