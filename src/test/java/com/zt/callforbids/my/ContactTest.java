/*
 * Tests ContactMyActivity, opened from the fourth tab of MainActivity via contactFromMyTab. That
 * helper clicks the tab and the service item, then builds the screen from the captured intent. The
 * first test fills server.contact before opening, because the screen loads the contact when it
 * starts. It then checks copying the e-mail, opening QQ with and without the package installed,
 * and the feedback list. The second checks that empty feedback is refused and that real feedback
 * is stored with the user id.
 */
package com.zt.callforbids.my;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zt.callforbids.MainActivity;
import com.zt.callforbids.R;
import com.zt.callforbids.Screens;
import com.zt.callforbids.activity.ContactMyActivity;
import com.zt.callforbids.activity.FeedBackListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 联系我们 from the My tab: the server's QQ and e-mail, copying, QQ, feedback. */
public class ContactTest extends Screens {

    private Activity contactFromMyTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab4).performClick();
        // settle lets the tab switch finish before the item on the My tab is clicked.
        settle();
        main.findViewById(R.id.my_fragment_service).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactMyActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ContactMyActivity.class, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheServersContactCopiesTheMailAndOpensQq() {
        login("2");
        server.contact.put("qq", "800099999");
        server.contact.put("email", "help@bids.example");
        final Activity contact = contactFromMyTab();
        // The contact arrives after the screen opens. The QQ number is checked only once the
        // e-mail has arrived, since both come from the server's contact.
        waitFor(() -> text(contact, R.id.contact_email).equals("help@bids.example"));
        assertEquals("800099999", text(contact, R.id.contact_qq));

        contact.findViewById(R.id.contact_email).performClick();
        ClipboardManager clip = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        // Clicking the e-mail puts its text on the system clipboard as the first item of the
        // primary clip.
        assertEquals("help@bids.example", clip.getPrimaryClip().getItemAt(0).getText().toString());

        contact.findViewById(R.id.qq_open).performClick();
        // With no QQ package installed, the click only shows a toast. After installPackage, the
        // same click starts an intent whose URI carries the server's QQ number.
        assertEquals("您还未安装QQ客户端", ShadowToast.getTextOfLatestToast());
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(context().getPackageManager()).installPackage(qq);
        contact.findViewById(R.id.qq_open).performClick();
        Intent chat = shadowOf(contact).getNextStartedActivity();
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800099999&version=1", chat.getDataString());

        contact.findViewById(R.id.feedback_list).performClick();
        Intent list = shadowOf(contact).getNextStartedActivity();
        assertEquals(FeedBackListActivity.class.getName(), list.getComponent().getClassName());
        // The feedback list opens and stays open for the logged-in user.
        assertTrue(!Robolectric.buildActivity(FeedBackListActivity.class, list).setup().get().isFinishing());
    }

    @Test
    public void feedbackIsStoredAndEmptyTextRefused() {
        login("2");
        final Activity contact = contactFromMyTab();
        final EditText describe = (EditText) contact.findViewById(R.id.contact_describe);
        contact.findViewById(R.id.contact_submit).performClick();
        // An empty description shows a toast, and nothing is sent; later only one feedback is
        // stored.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

        describe.setText("希望增加按城市筛选");
        contact.findViewById(R.id.contact_submit).performClick();
        // The field is cleared after a successful submit, which marks the moment the server's copy
        // can be checked.
        waitFor(() -> describe.getText().length() == 0);
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.feedbacks.size());
        // The server receives the text as fknr and the user as userid.
        assertEquals("希望增加按城市筛选", server.feedbacks.get(0).getString("fknr"));
        assertEquals("2", server.feedbacks.get(0).getString("userid"));
    }
}
