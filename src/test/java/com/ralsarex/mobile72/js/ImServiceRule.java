package com.ralsarex.mobile72.js;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;

import com.ralsarex.mobile72.js.imol.service.IMChatService;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Hosts TApplication's IM service (imol.service.IMChatService) as Android does when the application
 * binds it: Robolectric binds services only to an instance the test gives it. Destroyed after the
 * test, which closes its XMPP connection.
 */
public class ImServiceRule extends ExternalResource {
    private IMChatService service;

    @Override
    protected void before() {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(IMChatService.class);
        ComponentName name = new ComponentName(app, IMChatService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(null));
        // the application bound it on start-up already
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceConnected(name, service.onBind(null));
        }
    }

    @Override
    protected void after() {
        service.onDestroy();
    }

    public IMChatService service() {
        return service;
    }
}
