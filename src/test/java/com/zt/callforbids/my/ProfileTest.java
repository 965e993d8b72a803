/*
 * Opens the profile screen from the My tab and exercises its editors against the stub server. open
 * starts each editor from the intent the profile screen asked for. submit presses the editor's
 * submit and, once the editor finishes, hands its result back to the caller, because Robolectric
 * delivers results only on request. profileFromMyTab sets main and profileStart, which tests later
 * use to return the profile's own result to the tab, so they are only valid after that call. Each
 * change is checked on the row, in the server's user record, and after a fresh reload.
 */
package com.zt.callforbids.my;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zt.callforbids.MainActivity;
import com.zt.callforbids.R;
import com.zt.callforbids.Screens;
import com.zt.callforbids.activity.BindPhoneActivity;
import com.zt.callforbids.activity.PersonDataActivity;
import com.zt.callforbids.activity.PersonalChangeCompanyActivity;
import com.zt.callforbids.activity.PersonalChangeEmailActivity;
import com.zt.callforbids.activity.PersonalChangePhoneActivity;
import com.zt.callforbids.utils.PreferenceUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** 个人信息 from the My tab: the six editors, the avatar, and binding a phone. */
public class ProfileTest extends Screens {

    /**
     * Null until profileFromMyTab runs; tests that hand the profile's result back to the tab need
     * that call first.
     */
    private MainActivity main;
    private Intent profileStart;

    /** The My tab, then 个人信息 as the user taps it, with the profile loaded. */
    private PersonDataActivity profileFromMyTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab4).performClick();
        settle();
        main.findViewById(R.id.my_fragment_information).performClick();
        // The intent is kept so that the profile's later result can be delivered to the tab as the
        // answer to this request.
        profileStart = shadowOf(main).getNextStartedActivity();
        return loaded(Robolectric.buildActivity(PersonDataActivity.class, profileStart).setup().get());
    }

    private PersonDataActivity loaded(final PersonDataActivity person) {
        // The expected nickname comes from the server record of whichever user id is stored in
        // preferences, so this works for any logged-in user and for screens started without an
        // intent.
        final String nickname = server.user(PreferenceUtils.getPrefString(context(), "userId", "")).getString("username");
        // Tests read the rows only after the nickname row matches, taking that as the sign the
        // profile has loaded.
        waitFor(() -> text(person, R.id.persondata_nicheng).equals(nickname));
        return person;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** Taps a row and starts the screen it asks for. */
    @SuppressWarnings("unchecked")
    private static Activity open(Activity from, int row) throws Exception {
        from.findViewById(row).performClick();
        Intent sent = shadowOf(from).getNextStartedActivity();
        // The editor is built from the exact intent that was sent, so the class it names and any
        // extras it carries, such as the current value, reach the new activity.
        return Robolectric.buildActivity((Class<Activity>) Class.forName(sent.getComponent().getClassName()), sent)
                .setup().get();
    }

    /** Taps the editor's submit, waits for it to finish and hands its result back. */
    private static void submit(Activity from, final Activity editor, int submit) {
        editor.findViewById(submit).performClick();
        // Submitting goes to the server first, so the result is read only after the editor has
        // finished and reflects the server's answer.
        waitFor(editor::isFinishing);
        // The editor's own start intent identifies the request, and its result code and data
        // arrive at from as an activity result.
        shadowOf(from).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(),
                shadowOf(editor).getResultIntent());
    }

    private void change(PersonDataActivity person, int row, String value) throws Exception {
        Activity editor = open(person, row);
        type(editor, R.id.personal_change_message, value);
        submit(person, editor, R.id.personal_change_tijiao);
        // The row shows the new value through the returned result, so this also checks that the
        // editor's result reaches the profile.
        assertEquals(value, text(person, row));
    }

    @Test
    public void eachEditorSavesItsFieldAndItSurvivesAReload() throws Exception {
        login("1");
        PersonDataActivity person = profileFromMyTab();
        // The company row starts with the seeded value, which shows that the server data loaded
        // before anything is changed.
        assertEquals("华信科技有限公司", text(person, R.id.persondata_company));
        change(person, R.id.persondata_nicheng, "小明");
        change(person, R.id.persondata_name, "张小明");
        change(person, R.id.persondata_email, "ming@bids.example");
        change(person, R.id.persondata_company, "远大科技");
        change(person, R.id.persondata_position, "总监");

        // The phone editor differs from the others: it opens prefilled with the current number and
        // needs an SMS code before it saves.
        Activity phone = open(person, R.id.persondata_phone);
        assertEquals("13800000001", text(phone, R.id.personal_change_message));
        type(phone, R.id.personal_change_message, "13900000009");
        phone.findViewById(R.id.personal_change_send).performClick();
        waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // The code is read from what the stub server recorded for the new number, as a user would
        // read it from the message.
        type(phone, R.id.personal_change_code, server.smsCodes.get("13900000009"));
        submit(person, phone, R.id.personal_change_tijiao);
        assertEquals("13900000009", text(person, R.id.persondata_phone));

        JSONObject u = server.user("1");
        assertEquals("小明", u.getString("username"));
        assertEquals("张小明", u.getString("actualname"));
        assertEquals("ming@bids.example", u.getString("email"));
        assertEquals("远大科技", u.getString("company"));
        assertEquals("总监", u.getString("position"));
        assertEquals("13900000009", u.getString("phone"));

        // A screen built with no intent still loads the same user, so this shows the changes live
        // on the server and not only on the earlier screen.
        PersonDataActivity again = loaded(Robolectric.buildActivity(PersonDataActivity.class).setup().get());
        assertEquals("张小明", text(again, R.id.persondata_name));
        assertEquals("ming@bids.example", text(again, R.id.persondata_email));
        assertEquals("总监", text(again, R.id.persondata_position));

        // Back ends the profile screen, and its result is handed to the tab, which then shows the
        // new nickname.
        person.findViewById(R.id.persondata_back).performClick();
        shadowOf(main).receiveResult(profileStart, shadowOf(person).getResultCode(), shadowOf(person).getResultIntent());
        assertEquals("小明", text(main, R.id.my_fragment_login));
    }

    @Test
    public void avatarUploadIsStoredAndTheMyTabShowsIt() throws Exception {
        login("1");
        PersonDataActivity person = profileFromMyTab();
        // Tapping the avatar starts an image pick; the test takes the gallery's part by returning
        // a file it writes itself.
        person.findViewById(R.id.persondata_head).performClick();
        Intent pick = shadowOf(person).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File photo = new File(context().getFilesDir(), "photo.png");
        // A 7 by 5 PNG is enough, because the check compares the uploaded bytes with the file's
        // bytes, not the picture.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(person).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server stores the upload under a path it chooses and records that path in the user's
        // img field.
        final String path = server.user("1").getString("img");
        assertArrayEquals(Files.readAllBytes(photo.toPath()), server.files.get(path));

        // Emptying the cache first means any matching key found later was loaded after returning
        // to the tab, not left over from the profile screen.
        ImageLoader.getInstance().clearMemoryCache();
        person.findViewById(R.id.persondata_back).performClick();
        shadowOf(main).receiveResult(profileStart, shadowOf(person).getResultCode(), shadowOf(person).getResultIntent());
        waitFor(() -> {
            for (String key : ImageLoader.getInstance().getMemoryCache().keys()) {
                // The tab loads the avatar from the API base plus the stored path, matched by
                // prefix because of the size suffix on cache keys.
                if (key.startsWith("https://bids.example/api-web" + path + "_")) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void editorsKeepTheirChecks() throws Exception {
        login("1");
        // Each editor is built directly with the extra carrying the value it would be opened with,
        // with no profile screen in between.
        Activity company = Robolectric.buildActivity(PersonalChangeCompanyActivity.class,
                new Intent().putExtra("company", "华信科技有限公司")).setup().get();
        type(company, R.id.personal_change_message, "");
        company.findViewById(R.id.personal_change_tijiao).performClick();
        // The empty check raises its toast at once, so no waiting is needed.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

        Activity email = Robolectric.buildActivity(PersonalChangeEmailActivity.class,
                new Intent().putExtra("email", "vip@bids.example")).setup().get();
        // An address without a domain suffix is rejected on the spot.
        type(email, R.id.personal_change_message, "vip@bids");
        email.findViewById(R.id.personal_change_tijiao).performClick();
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());

        Activity phone = Robolectric.buildActivity(PersonalChangePhoneActivity.class,
                new Intent().putExtra("phone", "13800000001")).setup().get();
        // Seven digits fail the format check on both send and submit, each immediately, hence the
        // direct asserts.
        type(phone, R.id.personal_change_message, "1390000");
        phone.findViewById(R.id.personal_change_send).performClick();
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        phone.findViewById(R.id.personal_change_tijiao).performClick();
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        // The server refuses to send a code to a number that is already registered.
        type(phone, R.id.personal_change_message, "13800000002");
        phone.findViewById(R.id.personal_change_send).performClick();
        waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        type(phone, R.id.personal_change_message, "13900000009");
        phone.findViewById(R.id.personal_change_send).performClick();
        waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code is rejected only after the server answers, so the test waits for the toast.
        type(phone, R.id.personal_change_code, "1");
        phone.findViewById(R.id.personal_change_tijiao).performClick();
        waitFor(() -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast()));
        // the code of one number does not save another
        type(phone, R.id.personal_change_code, server.smsCodes.get("13900000009"));
        type(phone, R.id.personal_change_message, "13900000008");
        // The same toast is still showing from the previous step; resetting it keeps the wait from
        // passing before this submit is answered.
        ShadowToast.reset();
        phone.findViewById(R.id.personal_change_tijiao).performClick();
        waitFor(() -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast()));

        // Settling lets any outstanding request finish before checking that none of the rejected
        // edits reached the server.
        settle();
        JSONObject u = server.user("1");
        assertEquals("华信科技有限公司", u.getString("company"));
        assertEquals("vip@bids.example", u.getString("email"));
        assertEquals("13800000001", u.getString("phone"));
    }

    @Test
    public void userWithoutPhoneBindsOneFromProfileAndSubscriptionTab() throws Exception {
        // Clearing the phone makes user 1 a user with no bound number for both entry points.
        server.user("1").put("phone", "");
        member("1", 200);
        login("1");
        MainActivity tabs = Robolectric.buildActivity(MainActivity.class).setup().get();
        tabs.findViewById(R.id.tab2).performClick();
        settle();
        // With no phone on record, the push switch starts BindPhoneActivity instead of pushing.
        tabs.findViewById(R.id.subscription_push).performClick();
        assertEquals(BindPhoneActivity.class.getName(),
                shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());

        PersonDataActivity person = loaded(Robolectric.buildActivity(PersonDataActivity.class).setup().get());
        // For the same user, the phone row opens the binding screen instead of the phone editor.
        Activity bind = open(person, R.id.persondata_phone);
        assertEquals(BindPhoneActivity.class, bind.getClass());
        type(bind, R.id.binding_phone, "13900000009");
        bind.findViewById(R.id.binding_send).performClick();
        waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        type(bind, R.id.binding_code, server.smsCodes.get("13900000009"));
        // Binding also sets a password, entered twice.
        type(bind, R.id.binding_pwd, "abc123");
        type(bind, R.id.binding_surepwd, "abc123");
        submit(person, bind, R.id.binding_submit);

        assertEquals("13900000009", text(person, R.id.persondata_phone));
        assertEquals("13900000009", PreferenceUtils.getPrefString(context(), "phone", ""));
        assertEquals("13900000009", server.user("1").getString("phone"));
        // The server keeps the password as StubServer.md5 of what was typed.
        assertEquals(StubServer.md5("abc123"), server.user("1").getString("password"));
        // No user is found under the number that was cleared at the start.
        assertNull(server.userByPhone("13800000001"));
    }
}
