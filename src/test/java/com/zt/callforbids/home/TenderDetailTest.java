/*
 * Checks the tender detail screen, HotDetaActivity, as it is reached from the first row of the
 * home list. openFirstRow starts MainActivity and waits for the list to fill. It then clicks the
 * row's next button and builds the detail from the intent that click produced. Each test logs in,
 * or stays logged out, before calling it, because the detail's URL and its follow button depend on
 * who is logged in. The assertions read what the server recorded (browse logs, action logs,
 * collections) and the Robolectric shadows of the WebView, toasts, dialogs and popups.
 */
package com.zt.callforbids.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.zt.callforbids.MainActivity;
import com.zt.callforbids.R;
import com.zt.callforbids.Screens;
import com.zt.callforbids.activity.FileDisplayActivity;
import com.zt.callforbids.activity.HotDetaActivity;
import com.zt.callforbids.activity.LoginActivity;
import com.zt.callforbids.vip.VipActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tender detail, HotDetaActivity, opened from a row of the home list. */
public class TenderDetailTest extends Screens {

    /** The detail of the first tender of the home list (1001), as its row starts it. */
    private static HotDetaActivity openFirstRow() {
        // setup() drives the activity through create, start and resume, so the home list starts
        // loading.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.home_fragment_listview);
        // The adapter is filled after the server answers, so the wait needs at least one item.
        // settle then lays the rows out, because getChildAt(0) gives null for a row not yet
        // attached.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        settle();
        list.getChildAt(0).findViewById(R.id.home_fragment_next).performClick();
        // Under Robolectric the click only records the intent. Building the detail from that same
        // intent gives it exactly the extras the row sent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("1001", intent.getStringExtra("topicId"));
        return Robolectric.buildActivity(HotDetaActivity.class, intent).setup().get();
    }

    /**
     * The layout holds the Tencent SDK WebView; getView() returns the view it wraps. The cast
     * assumes that view is a platform WebView, so that its shadow can report the loaded URL and
     * the download listener.
     */
    private static WebView page(Activity detail) {
        return (WebView) ((com.tencent.smtt.sdk.WebView) detail.findViewById(R.id.hotdetails_webview)).getView();
    }

    /** What the server answers for the URL (through the JVM proxy, as the app's requests go). */
    static String get(String url) throws Exception {
        // The delimiter \A matches only at the start of input, so next() returns the whole body as
        // one token. An empty body makes next() throw. Both streams are closed by
        // try-with-resources.
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            return s.useDelimiter("\\A").next();
        }
    }

    /**
     * The class of whatever the activity started last. If nothing was started, the intent is null
     * and this throws rather than returning a class.
     */
    private static Class<?> started(Activity a) throws ClassNotFoundException {
        return Class.forName(shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The follow state is read from the resource id the button's background was inflated from, so
     * it can be compared with the two mipmap ids.
     */
    private static int icon(Activity detail) {
        return shadowOf(detail.findViewById(R.id.hotdetails_collect).getBackground()).getCreatedFromResId();
    }

    @Test
    public void theServersPageOfTheTenderIsShownTheVisitLoggedAndItsFileOpened() throws Exception {
        login("2");
        HotDetaActivity detail = openFirstRow();
        JSONObject tender = server.tenders.get(0);
        String url = shadowOf(page(detail)).getLastLoadedUrl();
        // The prefix pins id=1001 as the first parameter. Checking for "&userLoginId=2&" with both
        // ampersands proves it is a whole middle parameter, so a value such as 23 would not match.
        assertTrue(url, url.startsWith("https://bids.example/api-web/app/server/tender/v2.0.0/tenderById.do?id=1001&"));
        assertTrue(url, url.contains("&userLoginId=2&"));
        // The page is fetched again by the test to prove that the URL the WebView loaded renders
        // this tender's title and its relative download link.
        String html = get(url);
        assertTrue(html, html.contains(tender.getString("title")));
        assertTrue(html, html.contains("href=\"/api-web/download/tender-1001.doc\""));

        // The visit and action logs are posted after the page opens. At least two actions are
        // awaited, and the loop looks for a bidDetail entry for 1001 at any position rather than
        // at a fixed index.
        waitFor(() -> !server.browseLogs.isEmpty() && server.actionLogs.size() >= 2);
        JSONObject visit = server.browseLogs.get(0);
        assertEquals("2", visit.getString("userId"));
        assertEquals("1001", visit.getString("topicId"));
        assertEquals(tender.getString("title"), visit.getString("title"));
        boolean logged = false;
        for (JSONObject log : server.actionLogs) {
            logged |= "bidDetail".equals(log.getString("action")) && "1001".equals(log.getString("bidId"));
        }
        assertTrue(logged);

        // the WebView hands the page's download link to the app
        String file = "https://bids.example/api-web/download/tender-1001.doc";
        // The download listener the activity registered is called directly, as the WebView would
        // for a clicked link, with an empty user agent and a content length of 0.
        shadowOf(page(detail)).getDownloadListener().onDownloadStart(file, "", "attachment", "application/octet-stream", 0);
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(FileDisplayActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(file, open.getStringExtra("url"));
    }

    @Test
    public void membersFollowThenUnfollow() {
        // User 1 is made a member before logging in. The next test shows that non-members are sent
        // elsewhere instead of following.
        member("1", 200);
        login("1");
        HotDetaActivity detail = openFirstRow();
        View collect = detail.findViewById(R.id.hotdetails_collect);
        settle();
        assertEquals(R.mipmap.icon_sc_l, icon(detail));

        collect.performClick();
        // The success toast appears after the server replies, so it marks the moment the
        // collection can be checked.
        waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.collections.size());
        assertEquals("1", server.collections.get(0).getString("userId"));
        assertEquals("1001", server.collections.get(0).getString("topicId"));
        settle();
        // The icon switches from icon_sc_l to icon_sc_y on a follow and back on an unfollow.
        assertEquals(R.mipmap.icon_sc_y, icon(detail));

        collect.performClick();
        waitFor(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
        // Unfollowing removes the one record the follow added, leaving the server's collections
        // empty.
        assertTrue(server.collections.isEmpty());
        assertEquals(R.mipmap.icon_sc_l, icon(detail));
    }

    @Test
    public void followAsksOthersToLogInOrBecomeMembers() throws Exception {
        // With nobody logged in, a click on follow starts LoginActivity directly, without a
        // dialog.
        HotDetaActivity loggedOut = openFirstRow();
        loggedOut.findViewById(R.id.hotdetails_collect).performClick();
        assertEquals(LoginActivity.class, started(loggedOut));

        login("2");
        HotDetaActivity ordinary = openFirstRow();
        settle();
        ordinary.findViewById(R.id.hotdetails_collect).performClick();
        // A logged-in user who is not a member gets a dialog instead. Confirming it leads to
        // VipActivity, and nothing is followed.
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.dialog_sure).performClick();
        assertEquals(VipActivity.class, started(ordinary));
        settle();
        assertTrue(server.collections.isEmpty());
    }

    @Test
    public void aShareIsLogged() {
        login("2");
        HotDetaActivity detail = openFirstRow();
        detail.findViewById(R.id.hotdetails_share).performClick();
        // The share popup is not a view of the activity, so it is fetched as the application's
        // latest popup window.
        PopupWindow share = shadowOf(detail.getApplication()).getLatestPopupWindow();
        assertTrue(share.isShowing());
        share.getContentView().findViewById(R.id.fenxiang_popup_weixin).performClick();
        // The assertions inside the condition fail at once on a share log with the wrong id or
        // way, instead of letting the wait run out.
        waitFor(() -> {
            for (JSONObject log : server.actionLogs) {
                if ("share".equals(log.getString("action"))) {
                    assertEquals("1001", log.getString("shareId"));
                    assertEquals("WechatSession", log.getString("shareWay"));
                    return true;
                }
            }
            return false;
        });
        // After the share, the popup is closed and no toast was shown.
        assertFalse(share.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
