package com.ralsarex.mobile72.js.activity.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.ralsarex.mobile72.js.BackendRule;
import com.ralsarex.mobile72.js.LoggedIn;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.LoginActivity;
import com.ralsarex.mobile72.js.activity.MyFamilyActivity;
import com.ralsarex.mobile72.js.app.TApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A request the server refuses for its token (ret -10000) leads back to log-in. */
@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /** The screen of this class among those started so far (the host's list of started screens). */
    private static Intent started(Class<?> screen) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] found = new Intent[1];
        BackendRule.waitFor(screen.getSimpleName(), () -> {
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void aForgottenSessionShowsOneDialogWhoseOkLogsOutToTheLogInScreen() throws Exception {
        LoggedIn.as(LoggedIn.PARENT);
        TApplication.getInstance().setInLoginActivity(false); // the log-in screen has gone
        backend.state().reset(); // the server no longer knows the session
        Robolectric.buildActivity(MyFamilyActivity.class).setup();
        Intent ask = started(DialogActivity.class);

        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, ask).setup().get();
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(dialog.getString(R.string.tips_token_error),
                ((TextView) shown.findViewById(android.R.id.message)).getText().toString());
        assertTrue("a second refusal shows no second dialog",
                Robolectric.buildActivity(DialogActivity.class, ask).setup().get().isFinishing());

        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        started(LoginActivity.class);
        assertTrue(dialog.isFinishing());
        TApplication app = TApplication.getInstance();
        assertFalse(app.isLogin());
        assertEquals(1, app.getSp().getInt(LoggedIn.PARENT + "_logout", 0)); // the account stays, logged out
    }
}
