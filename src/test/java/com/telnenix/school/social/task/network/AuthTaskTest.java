package com.telnenix.school.social.task.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.ralsarex.mobile72.backend.social.OAuthHandler;
import com.ralsarex.mobile72.js.BackendRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/** Social module: AuthTask gets a token from the OAuth path of the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AuthTaskTest {
    @Rule
    public BackendRule backend = new BackendRule();

    private String data;
    private Exception failure;
    private boolean done;

    private void run(Bundle params) throws InterruptedException {
        AuthTask task = new AuthTask(System.getProperty("mobile72.baseUrl") + OAuthHandler.PATH, params);
        task.setCallback(new AuthTask.Callback() {
            @Override
            public void onSucceed(String result) {
                data = result;
                done = true;
            }

            @Override
            public void onFailed(Exception ex) {
                failure = ex;
                done = true;
            }
        });
        task.execute();
        BackendRule.waitFor("AuthTask callback", () -> done);
    }

    @Test
    public void getsABearerToken() throws Exception {
        Bundle params = new Bundle();
        params.putString("grant_type", "client_credentials");
        params.putString("client_id", "mobile72-social");
        run(params);

        assertNull(failure);
        JSONObject token = new JSONObject(data);
        assertEquals("bearer", token.getString("token_type"));
        assertTrue(token.getString("access_token").length() >= 32);
    }

    @Test
    public void aRefusedRequestReachesOnFailed() throws Exception {
        Bundle params = new Bundle();
        params.putString("client_id", "mobile72-social"); // no grant_type
        run(params);

        assertNull(data);
        assertTrue(String.valueOf(failure), failure instanceof IOException);
    }
}
