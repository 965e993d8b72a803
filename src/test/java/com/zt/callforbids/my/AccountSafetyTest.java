/*
 * Tests the two ways of changing a password, reached from PersonDataActivity through
 * SafetyActivity: with the old password, or with an SMS code. logIn goes through the real login
 * screen, so each test starts from a genuine session. safetyThen follows the two screens' captured
 * intents to the chosen form. endsLoggedOut checks that a successful change finishes the screen,
 * opens login and clears the stored session. Each success test then logs in again with the new
 * password, proving the server stored it.
 */
package com.zt.callforbids.my;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zt.callforbids.R;
import com.zt.callforbids.Screens;
import com.zt.callforbids.activity.ChangePasswordActivity;
import com.zt.callforbids.activity.ChangePwdPhoneActivity;
import com.zt.callforbids.activity.LoginActivity;
import com.zt.callforbids.activity.PersonDataActivity;
import com.zt.callforbids.activity.PersonalChangePwdActivity;
import com.zt.callforbids.activity.SafetyActivity;
import com.zt.callforbids.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 账号安全 from 个人信息: the password changed with the old one or with an SMS code. */
public class AccountSafetyTest extends Screens {

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /**
     * A key that is not stored reads as the empty string, so a logged-out session is asserted as
     * "".
     */
    private static String pref(String key) {
        return PreferenceUtils.getPrefString(context(), key, "");
    }

    /** Logs in on the login screen with phone and password; true when it let the user in. */
    private static boolean logIn(String phone, String password) {
        final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_qiehuan).performClick();
        type(login, R.id.login_phone, phone);
        type(login, R.id.login_password, password);
        // The toast shown before the click is remembered. The wait ends when login finishes or a
        // different toast object appears, so a refused login returns false instead of hanging.
        String toast = ShadowToast.getTextOfLatestToast();
        login.findViewById(R.id.login_login).performClick();
        waitFor(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != toast);
        return login.isFinishing();
    }

    /** 个人信息 → 账号安全 → the chosen way. */
    @SuppressWarnings("unchecked")
    private static Activity safetyThen(int way, Class<? extends Activity> expected) throws Exception {
        Activity person = Robolectric.buildActivity(PersonDataActivity.class).setup().get();
        person.findViewById(R.id.persondata_safety).performClick();
        Intent toSafety = shadowOf(person).getNextStartedActivity();
        assertEquals(SafetyActivity.class.getName(), toSafety.getComponent().getClassName());
        Activity safety = Robolectric.buildActivity(SafetyActivity.class, toSafety).setup().get();
        safety.findViewById(way).performClick();
        Intent next = shadowOf(safety).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity((Class<Activity>) expected, next).setup().get();
    }

    private static void endsLoggedOut(Activity screen) {
        // The started intent is read only after the screen finishes, since logout and the jump to
        // login happen together at the end of the request.
        waitFor(screen::isFinishing);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", pref("userId"));
        assertEquals("", pref("loginType"));
        assertEquals("", pref("password"));
    }

    @Test
    public void withTheOldPassword() throws Exception {
        // Phone 13800000001 is user 1 with password 123456, as the later checks of userId and the
        // stored password show.
        assertTrue(logIn("13800000001", "123456"));
        Activity change = safetyThen(R.id.safety_oldpwd, ChangePasswordActivity.class);
        type(change, R.id.changepwd_old, "123456");
        type(change, R.id.changepwd_new, "abc123");
        type(change, R.id.changepwd_queren, "abc123");
        change.findViewById(R.id.changepwd_submit).performClick();
        endsLoggedOut(change);
        // The server keeps StubServer.md5 of the password, so the new one is compared in that
        // form.
        assertEquals(StubServer.md5("abc123"), server.user("1").getString("password"));
        assertTrue(logIn("13800000001", "abc123"));
        assertEquals("1", pref("userId"));
    }

    @Test
    public void withAnSmsCode() throws Exception {
        assertTrue(logIn("13800000002", "123456"));
        Activity verify = safetyThen(R.id.safety_code, ChangePwdPhoneActivity.class);
        // The phone field is filled in from the logged-in account (user 2), not typed by the test.
        assertEquals("13800000002", ((TextView) verify.findViewById(R.id.changepwdphone_phone)).getText().toString());
        verify.findViewById(R.id.changepwdphone_send).performClick();
        waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // The code is taken from server.smsCodes for this phone, and only after the success toast
        // shows it was issued.
        type(verify, R.id.changepwdphone_code, server.smsCodes.get("13800000002"));
        verify.findViewById(R.id.changepwdphone_next).performClick();
        Intent next = shadowOf(verify).getNextStartedActivity();
        assertEquals("13800000002", next.getStringExtra("phone"));

        // The new password is set on PersonalChangePwdActivity, which receives the phone from the
        // verification screen's intent.
        Activity set = Robolectric.buildActivity(PersonalChangePwdActivity.class, next).setup().get();
        type(set, R.id.setpwd_pwd, "xyz789");
        type(set, R.id.setpwd_surepwd, "xyz789");
        set.findViewById(R.id.setpwd_submit).performClick();
        endsLoggedOut(set);
        assertTrue(logIn("13800000002", "xyz789"));
        assertEquals("2", pref("userId"));
    }

    @Test
    public void aWrongOldPasswordIsRefusedByTheScreenAndByTheServer() throws Exception {
        assertTrue(logIn("13800000001", "123456"));
        Activity change = safetyThen(R.id.safety_oldpwd, ChangePasswordActivity.class);
        type(change, R.id.changepwd_old, "654321");
        type(change, R.id.changepwd_new, "abc123");
        type(change, R.id.changepwd_queren, "abc123");
        change.findViewById(R.id.changepwd_submit).performClick();
        // This refusal comes from the screen itself, since the server still holds 123456 at this
        // point.
        assertEquals("旧密码不正确", ShadowToast.getTextOfLatestToast());

        // changed meanwhile on another phone: the screen's copy is stale, the server refuses
        server.user("1").put("password", StubServer.md5("other1"));
        type(change, R.id.changepwd_old, "123456");
        change.findViewById(R.id.changepwd_submit).performClick();
        // The expected toast has the same text as the earlier one, so the wait uses the loading
        // view disappearing to mark the end of the request.
        waitFor(() -> !change.findViewById(R.id.loading).isShown());
        assertEquals("旧密码不正确", ShadowToast.getTextOfLatestToast());
        // After the refusal the stored password is unchanged, the session is kept and the screen
        // stays open.
        assertEquals(StubServer.md5("other1"), server.user("1").getString("password"));
        assertEquals("1", pref("userId"));
        assertTrue(!change.isFinishing());
    }
}
