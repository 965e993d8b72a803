/*
 * Checks registration and password reset against StubServer, reusing LoginTest's static helpers
 * for opening screens, typing, clicking and waiting. Registration goes through the agreement page,
 * the phone check against existing accounts, the SMS code, the password rules and the agreement
 * checkbox, and ends with the new user signed in. Password reset keeps the original LoginActivity
 * open and then signs in on it, to prove the old password is refused and the new one works.
 */
package com.zt.callforbids.account;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSONObject;
import com.zt.callforbids.R;
import com.zt.callforbids.Screens;
import com.zt.callforbids.activity.ForgetPwdActivity;
import com.zt.callforbids.activity.LoginActivity;
import com.zt.callforbids.activity.ProtocolActivity;
import com.zt.callforbids.activity.RegisterActivity;
import com.zt.callforbids.utils.HttpUrl;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static com.zt.callforbids.account.LoginTest.click;
import static com.zt.callforbids.account.LoginTest.logged;
import static com.zt.callforbids.account.LoginTest.next;
import static com.zt.callforbids.account.LoginTest.open;
import static com.zt.callforbids.account.LoginTest.pref;
import static com.zt.callforbids.account.LoginTest.sendCode;
import static com.zt.callforbids.account.LoginTest.type;
import static com.zt.callforbids.account.LoginTest.waitFinished;
import static com.zt.callforbids.account.LoginTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** RegisterActivity (with the agreement page) and ForgetPwdActivity, both opened from LoginActivity. */
public class RegisterTest extends Screens {

    /**
     * Each call builds a new LoginActivity, so each test starts from a screen in code mode.
     */
    private LoginActivity login() {
        return open(LoginActivity.class, new Intent(context(), LoginActivity.class));
    }

    @Test
    public void registerLogsTheNewUserIn() {
        LoginActivity login = login();
        click(login, R.id.login_register);
        RegisterActivity reg = next(login, RegisterActivity.class);

        // register_look opens ProtocolActivity, whose WebView has loaded HttpUrl.PROTCOL by the
        // time setup() returns.
        click(reg, R.id.register_look);
        ProtocolActivity protocol = next(reg, ProtocolActivity.class);
        assertEquals(HttpUrl.PROTCOL, shadowOf((WebView) protocol.findViewById(R.id.protocol_webview)).getLastLoadedUrl());

        // 13800000002 already has an account and is refused when a code is requested; 13912345678
        // is new and gets one.
        type(reg, R.id.register_phone, "13800000002");
        click(reg, R.id.register_send);
        waitToast("该手机号已注册");
        type(reg, R.id.register_phone, "13912345678");
        String code = sendCode(server, reg, R.id.register_send, "13912345678");
        type(reg, R.id.register_code, code);
        type(reg, R.id.register_pwd, "abc12345");
        type(reg, R.id.register_surepwd, "abc12345");
        click(reg, R.id.register_submit);
        // With every field valid, an unchecked agreement box still blocks submitting, and the
        // toast appears synchronously.
        assertEquals("请同意招标管家注册协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) reg.findViewById(R.id.register_choose)).setChecked(true);
        click(reg, R.id.register_submit);
        waitFinished(reg);

        // The server now holds a user for the phone, whose stored password is the MD5 of the typed
        // one.
        JSONObject user = server.userByPhone("13912345678");
        assertNotNull(user);
        assertEquals(StubServer.md5("abc12345"), user.getString("password"));
        assertEquals(user.getString("id"), pref("userId"));
        assertEquals("1", pref("loginType"));
        assertEquals("13912345678", pref("phone"));
        assertEquals("1", pref("state"));
        // Registration is logged under the action "sigin" with the way "phone".
        assertEquals("phone", logged(server, "sigin"));
    }

    @Test
    public void registerChecksCodeAndPasswordRules() {
        RegisterActivity reg = open(RegisterActivity.class, new Intent(context(), RegisterActivity.class));
        // An empty phone is the first thing checked, even before the code and passwords.
        click(reg, R.id.register_submit);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        // Eleven digits starting with 2 fail the format check, so the check is more than a length
        // test.
        type(reg, R.id.register_phone, "23912345678");
        click(reg, R.id.register_send);
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.register_phone, "13912345678");
        sendCode(server, reg, R.id.register_send, "13912345678");
        type(reg, R.id.register_code, "000000");
        ((CheckBox) reg.findViewById(R.id.register_choose)).setChecked(true);
        // Each case breaks one rule: "abc12" has 5 characters, "abcdefgh" has no digit, "12345678"
        // has no letter, and "abc123456789012345678" has 21 characters, beyond the 20 allowed.
        String[] refused = {"abc12", "abcdefgh", "12345678", "abc123456789012345678"};
        for (String pwd : refused) {
            type(reg, R.id.register_pwd, pwd);
            type(reg, R.id.register_surepwd, pwd);
            click(reg, R.id.register_submit);
            // The password is passed as the assertion message, so a failure names the case that
            // got through.
            assertEquals(pwd, "密码由6-20位大写或小写字母加数字组成", ShadowToast.getTextOfLatestToast());
        }
        // "abc123" meets the rules, so the next refusals come from the confirmation field alone.
        type(reg, R.id.register_pwd, "abc123");
        type(reg, R.id.register_surepwd, "");
        click(reg, R.id.register_submit);
        assertEquals("确认密码不能为空", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.register_surepwd, "abc124");
        click(reg, R.id.register_submit);
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        // all else right: insert.do checks the code it carries
        type(reg, R.id.register_surepwd, "abc123");
        click(reg, R.id.register_submit);
        waitToast("验证码不正确");
        assertFalse(reg.isFinishing());
        // No user exists for the phone afterwards, so a wrong code creates no account.
        assertNull(server.userByPhone("13912345678"));
    }

    @Test
    public void forgottenPasswordIsReplaced() {
        LoginActivity login = login();
        click(login, R.id.login_forgetpassword);
        ForgetPwdActivity forget = next(login, ForgetPwdActivity.class);

        type(forget, R.id.forgetpwd_phone, "13912345678");
        click(forget, R.id.forgetpwd_send);
        // The reverse of registration: only phones that already have an account get a code here.
        waitToast("该手机号未注册");
        type(forget, R.id.forgetpwd_phone, "13800000002");
        String code = sendCode(server, forget, R.id.forgetpwd_send, "13800000002");
        type(forget, R.id.forgetpwd_code, code);
        type(forget, R.id.forgetpwd_pwd, "new12345");
        type(forget, R.id.forgetpwd_surepwd, "new123456");
        click(forget, R.id.forgetpwd_next);
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.forgetpwd_surepwd, "new12345");
        click(forget, R.id.forgetpwd_next);
        waitFinished(forget);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        // the old password no longer logs in, the new one does
        click(login, R.id.login_qiehuan);
        // The old password "123456" is refused once the reset has gone through.
        type(login, R.id.login_phone, "13800000002");
        type(login, R.id.login_password, "123456");
        click(login, R.id.login_login);
        waitToast("账号或密码错误");
        type(login, R.id.login_password, "new12345");
        click(login, R.id.login_login);
        waitFinished(login);
        // The phone 13800000002 belongs to user "2", and the new password is stored as its MD5.
        assertEquals("2", pref("userId"));
        assertEquals(StubServer.md5("new12345"), pref("password"));
    }
}
