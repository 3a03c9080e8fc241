/*
 * Tests the launcher screen's two entry paths against AppTest's server: login opens LoginActivity,
 * and a phone number asks the server for a registration code. The code request completes
 * asynchronously. Each test therefore waits for its outcome, a started activity or a re-enabled
 * button, before checking the server's recorded SMS code and any dialog.
 */
package pep.com.pepep;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import pep.com.pepep.activity.LoginActivity;
import pep.com.pepep.activity.LoginRegisterActivity;
import pep.com.pepep.activity.Register2Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    /** The launcher opens with its login and register parts. */
    @Test
    public void launcherLogsInOrAsksForARegistrationCode() {
        LoginRegisterActivity activity = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ((EditText) activity.findViewById(R.id.et_phone)).setText("13700001111");
        // For an unregistered eleven-digit number, the server records an SMS code and the screen
        // moves to Register2Activity with the number as phonenumber.
        activity.findViewById(R.id.btn_getcode).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Register2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("13700001111", next.getStringExtra("phonenumber"));
        assertNotNull(server.lastSmsCode("13700001111"));
    }

    @Test
    public void registeredOrBadPhoneGetsNoCode() {
        LoginRegisterActivity activity = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_phone)).setText("1380000");
        // A seven-digit number is rejected with a dialog, and the test needs no wait for it.
        activity.findViewById(R.id.btn_getcode).performClick();
        assertEquals("请输入正确的手机号", dialogText());

        ((EditText) activity.findViewById(R.id.et_phone)).setText("13800000000");
        activity.findViewById(R.id.btn_getcode).performClick();
        // The get-code button becomes enabled again when the request is done. Only then can the
        // test check that no activity started and no code was recorded.
        waitFor(() -> activity.findViewById(R.id.btn_getcode).isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(server.lastSmsCode("13800000000"));
        assertEquals("该手机号已注册", dialogText());
    }
}
