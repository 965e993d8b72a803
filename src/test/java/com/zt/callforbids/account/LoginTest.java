/*
 * Drives the sign-in screens against StubServer: each test opens activities with Robolectric,
 * types into fields, clicks, and follows started intents by hand with next(), because Robolectric
 * records the activities an app starts but never launches them. Results are checked in three
 * places: the latest toast, the strings PreferenceUtils stored, and the server's lists (smsCodes,
 * users, actionLogs). Server answers arrive on other threads, so every check that depends on one
 * goes through waitFor. RegisterTest imports the static helpers, so changing their signatures
 * affects both classes.
 */
package com.zt.callforbids.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.zt.callforbids.MainActivity;
import com.zt.callforbids.R;
import com.zt.callforbids.Screens;
import com.zt.callforbids.activity.BindingActivity;
import com.zt.callforbids.activity.LoginActivity;
import com.zt.callforbids.activity.RegisterActivity;
import com.zt.callforbids.activity.SetPwdActivity;
import com.zt.callforbids.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** LoginActivity: by SMS code, by password, by QQ/WeChat with the phone binding that follows a first sign-in. */
public class LoginTest extends Screens {

    /**
     * setup() takes the activity through creation to resumed and visible, so its views can be
     * found and clicked straight away.
     */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the screen the activity started last, as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Robolectric removes the intent from its queue when it is read, so a second call returns
        // the next started intent, or null if there is none.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        // Comparing the component's class name makes a wrong destination fail here, before the
        // wrong activity is built.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    /**
     * Sets the text directly rather than typing keys, so no keyboard events happen, but listeners
     * on the text still see the change.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Only the latest toast is compared, so a toast with the same text from earlier would end the
     * wait at once; sendCode resets toasts for that reason.
     */
    static void waitToast(final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    static void waitFinished(final Activity a) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }

    /**
     * Defaults to "", so an unset key reads as "", which the tests use to assert that nothing was
     * stored.
     */
    static String pref(String key) {
        return PreferenceUtils.getPrefString(context(), key, "");
    }

    /** The SMS code the server sent: 发送, then the code the server stored for the phone. */
    static String sendCode(StubServer server, Activity a, int sendId, String phone) {
        // Clearing earlier toasts first keeps an old success toast from ending the wait before
        // this request has been answered.
        ShadowToast.reset();
        click(a, sendId);
        waitToast("验证码发送成功");
        // Reads the code the server kept for that phone; this is null if the server issued none.
        return server.smsCodes.get(phone);
    }

    /** The way of the last action log of that kind the server stored, waiting for it to arrive. */
    static String logged(final StubServer server, final String action) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return way(server, action) != null;
            }
        });
        return way(server, action);
    }

    /**
     * Scans from the newest entry back while holding the server's monitor, so the latest log of
     * that action wins: logs "pwd" then "QQ" for "login" give "QQ".
     */
    private static String way(StubServer server, String action) {
        synchronized (server) {
            for (int i = server.actionLogs.size() - 1; i >= 0; i--) {
                if (action.equals(server.actionLogs.get(i).getString("action"))) {
                    return server.actionLogs.get(i).getString("siginWay");
                }
            }
        }
        return null;
    }

    @Test
    public void codeLoginFromTheMyTabLogsInAsPhoneUser() {
        // Keeps the controller instead of the activity so that the test can pause and resume the
        // screen later.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        click(main.get(), R.id.tab4);
        settle();
        // The My tab shows this prompt only while nobody is signed in.
        assertTrue(shows(main.get(), "点击登录/注册"));
        click(main.get(), R.id.my_fragment_login);
        LoginActivity login = next(main.get(), LoginActivity.class);

        type(login, R.id.login_phone, "13800000001");
        String code = sendCode(server, login, R.id.login_send, "13800000001");
        type(login, R.id.login_code_code, code);
        click(login, R.id.login_login);
        // The login screen finishes itself after a successful sign-in, so finishing is the signal
        // that the server's answer was handled.
        waitFinished(login);

        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // The phone 13800000001 belongs to the server's user "1", as the stored userId shows.
        assertEquals("1", pref("userId"));
        assertEquals("1", pref("state"));
        assertEquals("13800000001", pref("phone"));
        assertEquals("1", pref("loginType"));
        assertEquals("1", pref("loginWay"));
        assertEquals("verificatCode", logged(server, "login"));

        // back on the My tab: the user's name and kind
        main.pause().resume();
        // Resuming makes the tab read the signed-in user again; the name comes from a request, so
        // the test waits for it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(main.get(), "张经理");
            }
        });
        assertTrue(shows(main.get(), "普通用户"));
        assertNull(findText(main.get().getWindow().getDecorView(), "点击登录/注册"));
    }

    @Test
    public void codeLoginRefusesBadPhoneAndCodeAndOffersRegistrationForUnknownPhone() {
        LoginActivity login = open(LoginActivity.class, new Intent(context(), LoginActivity.class));
        // With the phone field empty, the check runs before any request, so the toast is already
        // there without waiting.
        click(login, R.id.login_send);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // Ten digits fail the format check on the login button as well.
        type(login, R.id.login_phone, "1380000000");
        click(login, R.id.login_login);
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());

        // an unknown phone gets no code, but the dialog that leads to registration
        type(login, R.id.login_phone, "13912345678");
        click(login, R.id.login_send);
        // For an unknown phone the answer is a dialog, not a code; the dialog shows only after the
        // request returns, hence the wait.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // An empty smsCodes map proves the server issued no code at all.
        assertTrue(server.smsCodes.isEmpty());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_sure).performClick();
        assertFalse(dialog.isShowing());
        // Confirming both finishes the login screen and starts RegisterActivity.
        assertTrue(login.isFinishing());
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // a known phone: login.do checks the code it carries
        login = open(LoginActivity.class, new Intent(context(), LoginActivity.class));
        type(login, R.id.login_phone, "13800000002");
        sendCode(server, login, R.id.login_send, "13800000002");
        click(login, R.id.login_login);
        // An empty code is refused locally, even though a code has been sent.
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_code_code, "000000");
        click(login, R.id.login_login);
        waitToast("验证码不正确");
        // Settling lets any late answer arrive before the test asserts that the wrong code signed
        // nobody in.
        settle();
        assertFalse(login.isFinishing());
        assertEquals("", pref("userId"));
    }

    @Test
    public void passwordLoginSendsMd5AndRefusesAWrongPassword() {
        LoginActivity login = open(LoginActivity.class, new Intent(context(), LoginActivity.class));
        // Switches the form to password mode, in which an empty password is refused before any
        // request.
        click(login, R.id.login_qiehuan);
        type(login, R.id.login_phone, "13800000003");
        click(login, R.id.login_login);
        assertEquals("账号或密码不能为空", ShadowToast.getTextOfLatestToast());

        type(login, R.id.login_password, "654321");
        click(login, R.id.login_login);
        waitToast("账号或密码错误");
        assertFalse(login.isFinishing());
        assertEquals("", pref("userId"));

        type(login, R.id.login_password, "123456");
        click(login, R.id.login_login);
        waitFinished(login);
        assertEquals("3", pref("userId"));
        assertEquals("1", pref("state"));
        assertEquals("1", pref("loginType"));
        assertEquals("13800000003", pref("phone"));
        // The stored password is the MD5 of the typed one, computed the same way as
        // StubServer.md5.
        assertEquals(StubServer.md5("123456"), pref("password"));
        assertEquals(server.user("3").getString("actualenddate"), pref("actualenddate"));
        assertEquals("pwd", logged(server, "login"));
    }

    @Test
    public void firstQqLoginBindsAPhoneThenLogsInAtOnce() {
        LoginActivity login = open(LoginActivity.class, new Intent(context(), LoginActivity.class));
        // A first QQ sign-in creates a new account on the server, the last entry in users, whose
        // qq field holds the stored uid; loginType stays "" until a phone is bound.
        click(login, R.id.login_qq);
        waitFinished(login);
        BindingActivity binding = next(login, BindingActivity.class);
        final String uid = pref("uid");
        JSONObject user = server.users.get(server.users.size() - 1);
        assertEquals(uid, user.getString("qq"));
        assertEquals(user.getString("id"), pref("userId"));
        assertEquals("true", pref("newUser"));
        assertEquals("", pref("loginType"));

        // a phone that already has an account is refused by sendPhone.do
        type(binding, R.id.binding_phone, "13800000002");
        click(binding, R.id.binding_send);
        waitToast("该手机号已注册");
        type(binding, R.id.binding_phone, "13912345678");
        String code = sendCode(server, binding, R.id.binding_send, "13912345678");
        // a wrong code goes on to the password, where updatebd.do checks it
        type(binding, R.id.binding_code, "000000");
        click(binding, R.id.binding_submit);
        SetPwdActivity setPwd = next(binding, SetPwdActivity.class);
        type(setPwd, R.id.setpwd_pwd, "abc12345");
        type(setPwd, R.id.setpwd_surepwd, "abc12345");
        click(setPwd, R.id.setpwd_submit);
        waitToast("验证码不正确");
        // The user's phone is still "", so the failed update changed nothing on the server.
        assertEquals("", user.getString("phone"));

        // A new BindingActivity with empty fields, because the previous one has moved on to
        // SetPwdActivity.
        binding = open(BindingActivity.class, new Intent(context(), BindingActivity.class));
        type(binding, R.id.binding_phone, "13912345678");
        type(binding, R.id.binding_code, code);
        click(binding, R.id.binding_submit);
        // Submitting finishes the binding screen at once, without waiting for any request; the
        // code is checked only later, by updatebd.do.
        assertTrue(binding.isFinishing());
        setPwd = next(binding, SetPwdActivity.class);

        type(setPwd, R.id.setpwd_pwd, "abc12345");
        // A confirmation that differs by one character is refused locally, with a synchronous
        // toast.
        type(setPwd, R.id.setpwd_surepwd, "abc1234");
        click(setPwd, R.id.setpwd_submit);
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        type(setPwd, R.id.setpwd_surepwd, "abc12345");
        click(setPwd, R.id.setpwd_submit);
        waitFinished(setPwd);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("3", pref("loginType"));
        assertEquals("13912345678", pref("phone"));
        assertEquals("13912345678", user.getString("phone"));
        assertEquals(StubServer.md5("abc12345"), user.getString("password"));
        assertEquals("QQ", logged(server, "login"));

        // the same QQ account again: logged in at once, as the same user
        PreferenceUtils.setPrefString(context(), "loginType", "");
        int users = server.users.size();
        login = open(LoginActivity.class, new Intent(context(), LoginActivity.class));
        click(login, R.id.login_qq);
        waitFinished(login);
        // No intent was started, so no binding screen follows this time.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("3", pref("loginType"));
        assertEquals("false", pref("newUser"));
        assertEquals(user.getString("id"), pref("userId"));
        // The same user count proves that no second account was made for the same QQ uid.
        assertEquals(users, server.users.size());
    }

    @Test
    public void firstWechatLoginIsAnotherAccountThatNeedsBinding() {
        LoginActivity login = open(LoginActivity.class, new Intent(context(), LoginActivity.class));
        click(login, R.id.login_wechat);
        waitFinished(login);
        next(login, BindingActivity.class);
        // The WeChat sign-in makes its own account: wechart holds the uid and qq is empty, so it
        // is not merged with the QQ user of the other test.
        JSONObject user = server.user(pref("userId"));
        assertEquals(pref("uid"), user.getString("wechart"));
        assertEquals("", user.getString("qq"));
        assertEquals(pref("name"), user.getString("username"));
        assertEquals("4", pref("loginWay"));
    }
}
