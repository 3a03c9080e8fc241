/*
 * Robolectric UI tests of the account flows, run against the server object inherited from AppTest.
 * Each test builds and sets up activities, fills fields and clicks buttons. It then checks the
 * started intents, toasts, dialogs, the userInfo preferences and the server's recorded state.
 * next() consumes one started activity, so each check sees the start that follows. serverTakes
 * asks the server directly whether a stored token is still accepted.
 */
package pep.com.pepep;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Map;
import java.util.Scanner;

import pep.com.pepep.activity.LoginActivity;
import pep.com.pepep.activity.LoginRegisterActivity;
import pep.com.pepep.activity.MainActivity;
import pep.com.pepep.activity.PersonalInfomationActivity;
import pep.com.pepep.activity.PreferencesActivity;
import pep.com.pepep.activity.Register2Activity;
import pep.com.pepep.activity.SetuptheActivity;
import pep.com.pepep.activity.ToPasswordActivity;
import pep.com.pepep.activity.wode.ThePasswordActivity;
import pep.com.pepep.util.Login;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, log in, reset password, learning preferences, log out. */
public class AccountTest extends AppTest {
    /**
     * SEED is an existing account with password 123456; NEW is the number that the registration
     * tests sign up.
     */
    private static final String SEED = "13800000000", NEW = "13700001111";

    private static <T extends Activity> T open(Class<T> c, Intent intent) {
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Waits for the activity to start another one and returns its intent, checking its class. */
    private static Intent next(Activity a, Class<?> expected) {
        // Starts follow asynchronous server replies, hence the wait. Peeking leaves the intent in
        // place, and getNextStartedActivity then removes it.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** From the launcher: phone → sms/verify → the code screen, as LoginRegisterActivity opens it. */
    private static Register2Activity codeScreen(String phone) {
        LoginRegisterActivity start = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        type(start, R.id.et_phone, phone);
        click(start, R.id.btn_getcode);
        // The code screen is built from the captured intent, so it gets exactly the extras that
        // LoginRegisterActivity set.
        return open(Register2Activity.class, next(start, Register2Activity.class));
    }

    private static LoginActivity logIn(String phone, String pwd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText field = login.findViewById(R.id.et_phone);
        for (char c : phone.toCharArray()) field.append(String.valueOf(c)); // key by key, as typed
        type(login, R.id.et_password, pwd);
        click(login, R.id.btn_login);
        return login;
    }

    /** Whether the server still takes this token (user/get answers 200 rather than 401). */
    private static boolean serverTakes(String token) throws Exception {
        // Posts straight to the server, outside the app, with the token wrapped as
        // {"utoken":{"token":...}} in the data form field.
        HttpURLConnection c = (HttpURLConnection) new URL("http://app.example/pep_ucenter/pep/api/user/get").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("data=" + URLEncoder.encode("{\"utoken\":{\"token\":\"" + token + "\"}}", "UTF-8")).getBytes("UTF-8"));
        }
        // The \A delimiter makes next() return the whole body; success is a quoted "200" anywhere
        // in it.
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("\"200\"");
    }

    /** Phone → SMS code → 4 digits checked → password twice → account created → LoginActivity. */
    @Test
    public void registersWithTheSmsCode() {
        Register2Activity code = codeScreen(NEW);
        assertEquals("验证码已发送到" + NEW, ((TextView) code.findViewById(R.id.tv_phone)).getText().toString());
        // No button is clicked: typing the four digits is enough for the screen to move on.
        type(code, R.id.cet_codenumber, server.lastSmsCode(NEW));
        ToPasswordActivity pwd = open(ToPasswordActivity.class, next(code, ToPasswordActivity.class));
        type(pwd, R.id.et_thepassword, "abc123");
        type(pwd, R.id.et_confirmpassword, "abc123");
        click(pwd, R.id.btn_registered);
        next(pwd, LoginActivity.class);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // The server recorded the password exactly as it was typed.
        assertEquals("abc123", server.userState(NEW).get("pwd"));
    }

    /** A wrong code shows the server's err_desc; short or unrepeated passwords create nothing. */
    @Test
    public void registrationRefusesWrongCodeAndBadPasswords() {
        Register2Activity code = codeScreen(NEW);
        String sent = server.lastSmsCode(NEW);
        // Picks a code that is sure to differ from the one sent.
        type(code, R.id.cet_codenumber, sent.equals("0000") ? "1111" : "0000");
        waitFor(() -> "验证码错误或已过期".equals(dialogText()));
        // The wrong code started no screen.
        assertNull(shadowOf(code).getNextStartedActivity());

        // Opened directly with the extras the code screen would pass, so that the password checks
        // are tested on their own.
        ToPasswordActivity pwd = open(ToPasswordActivity.class,
                new Intent().putExtra("et_phone", NEW).putExtra("verify", sent));
        // Five characters, one short of the minimum of six.
        type(pwd, R.id.et_thepassword, "abc12");
        type(pwd, R.id.et_confirmpassword, "abc12");
        click(pwd, R.id.btn_registered);
        assertEquals("密码长度不得小于6位", ShadowToast.getTextOfLatestToast());
        type(pwd, R.id.et_thepassword, "abc123");
        type(pwd, R.id.et_confirmpassword, "abc124");
        click(pwd, R.id.btn_registered);
        assertEquals("两次密码不一致,请重新输入", ShadowToast.getTextOfLatestToast());
        // Runs anything still posted to the main looper before checking that nothing was started.
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(pwd).getNextStartedActivity());
        assertEquals(sent, server.lastSmsCode(NEW)); // not consumed: no register call went out
    }

    /** 重新获取 after the countdown asks sms/verify again; a refusal shows its err_desc. */
    @Test
    public void resendAsksTheServerForANewCode() {
        Register2Activity code = codeScreen(NEW);
        TextView resend = code.findViewById(R.id.tv_timecountdown);
        // Advances the clock 61 seconds so the countdown has run out.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取", resend.getText().toString());
        server.addUser(NEW, "654321"); // the number was registered meanwhile: the server refuses a new code
        // A partial code is typed so the resend can be seen clearing it.
        type(code, R.id.cet_codenumber, "12");
        resend.performClick();
        // The field is already empty right after the tap, before the refusal dialog is awaited.
        assertEquals("", ((TextView) code.findViewById(R.id.cet_codenumber)).getText().toString());
        waitFor(() -> "该手机号已注册".equals(dialogText()));
    }

    /** The phone is formatted while typed; the token goes to userInfo; a first login opens preferences. */
    @Test
    public void firstLoginStoresTheTokenAndOpensPreferences() throws Exception {
        LoginActivity login = logIn(SEED, "123456");
        // Typed as 11 digits, shown grouped 3-4-4.
        assertEquals("138 0000 0000", ((TextView) login.findViewById(R.id.et_phone)).getText().toString());
        next(login, PreferencesActivity.class);
        // Once the preferences start is consumed, no other start remains.
        assertNull(shadowOf(login).getNextStartedActivity()); // one screen per login
        SharedPreferences info = app().getSharedPreferences("userInfo", 0);
        assertEquals(server.userState(SEED).get("identity"), info.getString("identity", null));
        assertEquals(server.userState(SEED).get("primary"), info.getString("primary", null));
        // The stored token is live on the server.
        assertTrue(serverTakes(info.getString("token", "")));
    }

    /** Empty fields, a bad phone, a wrong password (server's err_desc); nothing is stored. */
    @Test
    public void loginRefusesEmptyFieldsBadPhoneAndWrongPassword() {
        LoginActivity login = logIn("", "");
        assertEquals("用户名或密码不能为空", dialogText());
        // Ten digits are refused.
        logIn("1380000000", "123456");
        assertEquals("请输入正确的手机号", dialogText());
        // Eleven digits that start with 12 are refused as well.
        logIn("12345678901", "123456");
        assertEquals("请输入正确的手机号", dialogText());
        // Right phone, wrong password: the message comes from the server's reply, hence the wait.
        login = logIn(SEED, "1234567");
        waitFor(() -> "账号或密码错误".equals(dialogText()));
        assertNull(shadowOf(login).getNextStartedActivity());
        // A failed login stores no token.
        assertNull(app().getSharedPreferences("userInfo", 0).getString("token", null));
    }

    /** 跳过 saves nothing; chosen tags (one pfType per group) are saved; later logins open MainActivity. */
    @Test
    public void preferencesSaveTheChosenTagsPerGroup() {
        loginAs(SEED);
        PreferencesActivity skip = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        // A tag is tapped before 跳过 to show that skipping discards it.
        tap(skip, R.id.color_flow_layout, 1);
        click(skip, R.id.textView2);
        next(skip, MainActivity.class);
        assertTrue(skip.isFinishing());
        assertTrue(((Map<?, ?>) server.userState(SEED).get("prefs")).isEmpty());

        PreferencesActivity pref = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        tap(pref, R.id.color_flow_layout, 0);                 // 小学
        // Index 4 is tapped twice, so it ends up deselected.
        tap(pref, R.id.size_flow_layout, 2, 3, 4, 4);         // 三年级, 四年级 (五年级 on and off)
        tap(pref, R.id.mobile_flow_layout, 0, 2);             // 语文, 英语
        click(pref, R.id.bt_clear_all);
        next(pref, MainActivity.class);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The keys are the three groups in order and the values are the chosen child indexes,
        // matching the taps above.
        assertEquals("{0=0, 1=2,3, 2=0,2}", server.userState(SEED).get("prefs").toString());
        // Login.getBoolean reads is_first as true once the preferences are saved.
        assertTrue(Login.getBoolean(app(), "is_first", false));
        // With preferences saved, a new login goes to MainActivity instead of PreferencesActivity.
        next(logIn(SEED, "123456"), MainActivity.class);
    }

    private static void tap(Activity a, int layout, int... tags) {
        // Clicks children of the given flow layout by index, in the order listed.
        for (int t : tags) ((ViewGroup) a.findViewById(layout)).getChildAt(t).performClick();
    }

    /** From the login and personal-info screens; code by SMS, new password set, back to LoginActivity. */
    @Test
    public void resetsThePasswordWithAnSmsCode() {
        loginAs(SEED);
        PersonalInfomationActivity info = Robolectric.buildActivity(PersonalInfomationActivity.class).setup().get();
        // Only checks that personal info opens the reset screen; the reset itself runs from the
        // login screen's link.
        click(info, R.id.rl_thepassword);
        next(info, ThePasswordActivity.class);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_forget);
        // The forgotten-password link opens the same reset screen, which the test then drives.
        ThePasswordActivity reset = open(ThePasswordActivity.class, next(login, ThePasswordActivity.class));
        type(reset, R.id.et_phone, SEED);
        click(reset, R.id.btn_newcode);
        // Waits until the server holds a code before reading it.
        waitFor(() -> server.lastSmsCode(SEED) != null);
        waitFor(() -> "验证码已发送到您的手机".equals(ShadowToast.getTextOfLatestToast()));
        type(reset, R.id.et_newcode, server.lastSmsCode(SEED));
        type(reset, R.id.et_new_pwd, "newpw1");
        type(reset, R.id.et_new_pwd1, "newpw1");
        click(reset, R.id.but_submit);
        next(reset, LoginActivity.class);
        assertEquals("newpw1", server.userState(SEED).get("pwd"));
    }

    /** Bad phone, short or unequal password, wrong code: the password stays. */
    @Test
    public void resetRefusesBadPhoneBadPasswordsAndWrongCode() {
        ThePasswordActivity reset = Robolectric.buildActivity(ThePasswordActivity.class).setup().get();
        // Ten digits are refused before any code is requested.
        type(reset, R.id.et_phone, "1380000000");
        click(reset, R.id.btn_newcode);
        assertEquals("请输入正确的手机号", dialogText());
        type(reset, R.id.et_phone, SEED);
        // The checks run in order: length first, then equality, then the code on the server, and
        // each is fixed in turn below.
        type(reset, R.id.et_newcode, "0000");
        type(reset, R.id.et_new_pwd, "newpw");
        type(reset, R.id.et_new_pwd1, "newpw");
        click(reset, R.id.but_submit);
        assertEquals("密码长度不得小于6位", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.et_new_pwd, "newpw1");
        click(reset, R.id.but_submit);
        // Here the mismatch is shown as a dialog, whereas registration shows it as a toast.
        assertEquals("两次密码输入不一致,请重新输入", dialogText());
        type(reset, R.id.et_new_pwd1, "newpw1");
        click(reset, R.id.but_submit);
        waitFor(() -> "验证码错误或已过期".equals(dialogText()));
        assertNull(shadowOf(reset).getNextStartedActivity());
        // The seed password is unchanged after all three refusals.
        assertEquals("123456", server.userState(SEED).get("pwd"));
    }

    /** 退出登录 in settings and in personal info: the server drops the token, userInfo is cleared, launcher. */
    @Test
    public void logsOutFromSettingsAndFromPersonalInfo() throws Exception {
        loginAs(SEED);
        // The token is kept so the test can confirm the server rejects it after logout.
        String token = app().getSharedPreferences("userInfo", 0).getString("token", "");
        SetuptheActivity setup = Robolectric.buildActivity(SetuptheActivity.class).setup().get();
        click(setup, R.id.btn_out);
        next(setup, LoginRegisterActivity.class);
        // Logout clears every key in userInfo, not just the token.
        assertTrue(app().getSharedPreferences("userInfo", 0).getAll().isEmpty());
        assertFalse(serverTakes(token));

        // Logs in again so that the personal-info logout has a fresh token to drop.
        loginAs(SEED);
        token = app().getSharedPreferences("userInfo", 0).getString("token", "");
        PersonalInfomationActivity info = Robolectric.buildActivity(PersonalInfomationActivity.class).setup().get();
        click(info, R.id.log_out);
        next(info, LoginRegisterActivity.class);
        assertTrue(app().getSharedPreferences("userInfo", 0).getAll().isEmpty());
        assertFalse(serverTakes(token));
    }
}
