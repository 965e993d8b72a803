/*
 * Covers the company tab: the sign-in gate in front of company search, the logged search, the
 * result list in SearchCompanyListActivity, and the tender detail opened from a row. Tests add
 * tenders straight into server.tenders, and the server's answers are built from them; tenders must
 * be added before list() opens the screen, because the first page loads then. A member gets the
 * paged list in searchlist_listview, twenty rows to a page, while the other user gets a short
 * teaser in searchlist_listview1 along with the VIP prompt.
 */
package com.zt.callforbids.company;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zt.callforbids.MainActivity;
import com.zt.callforbids.R;
import com.zt.callforbids.Screens;
import com.zt.callforbids.activity.LoginActivity;
import com.zt.callforbids.activity.SearchCompanyActivity;
import com.zt.callforbids.activity.SearchCompanyDetailsActivity;
import com.zt.callforbids.activity.SearchCompanyListActivity;
import com.zt.callforbids.utils.HttpUtils;
import com.zt.callforbids.vip.VipActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The company tab: search, the member's paged list and the teaser, the highlighted detail. */
public class CompanySearchTest extends Screens {

    private static final String COMPANY = "华信科技有限公司";

    /** n more tenders that name the company in their title. */
    private void addTenders(String company, int n) {
        for (int i = 0; i < n; i++) {
            JSONObject t = new JSONObject(true);
            t.put("id", String.valueOf(9000 + i));
            t.put("title", "第" + i + "标段施工项目中标公告（" + company + "）");
            t.put("fbrq", "2024-05-" + (10 + i % 18) + " 10:00:00");
            t.put("province", "北京");
            t.put("zbtype", "中标");
            t.put("zbfl", "zbfl01");
            t.put("content", "中标人：" + company + "。");
            server.tenders.add(t);
        }
    }

    /**
     * Holds the server's monitor while scanning, and looks only at collections of user "1".
     */
    private boolean followed(String topicId) {
        synchronized (server) {
            for (JSONObject c : server.collections) {
                if ("1".equals(c.getString("userId")) && topicId.equals(c.getString("topicId"))) {
                    return true;
                }
            }
            return false;
        }
    }

    private static Intent started(Activity from, Class<?> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * The screen reads the company from the "title" extra; the loading view turning GONE is taken
     * as the sign that the first answer has arrived.
     */
    private SearchCompanyListActivity list(String company) {
        Intent i = new Intent(context(), SearchCompanyListActivity.class).putExtra("title", company);
        final SearchCompanyListActivity a = Robolectric.buildActivity(SearchCompanyListActivity.class, i).setup().get();
        waitFor(() -> a.findViewById(R.id.loading).getVisibility() == View.GONE);
        return a;
    }

    private static ListView listView(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    @Test
    public void companyTabSearchesAndTheMemberGetsThePagedList() {
        Intent tab = new Intent(context(), MainActivity.class).putExtra("type", "2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tab).setup().get();
        settle();
        // While nobody is signed in, the search button shows a dialog whose confirm button starts
        // LoginActivity.
        main.findViewById(R.id.search_next).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.dialog_sure).performClick();
        started(main, LoginActivity.class);

        member("1", 200);
        login("1");
        // Once user "1" is signed in, the same button opens SearchCompanyActivity instead.
        main.findViewById(R.id.search_next).performClick();
        Intent open = started(main, SearchCompanyActivity.class);
        SearchCompanyActivity search = Robolectric.buildActivity(SearchCompanyActivity.class, open).setup().get();
        // An empty search is refused locally, without starting the list screen.
        search.findViewById(R.id.btn_search).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.et_input)).setText("恒远建设有限公司");
        search.findViewById(R.id.btn_search).performClick();
        Intent next = started(search, SearchCompanyListActivity.class);
        assertEquals("恒远建设有限公司", next.getStringExtra("title"));
        // The search is logged in the background; the first log carries the text and the kind
        // "company".
        waitFor(() -> !server.searchLogs.isEmpty());
        assertEquals("恒远建设有限公司", server.searchLogs.get(0).getString("searchmsg"));
        assertEquals("company", server.searchLogs.get(0).getString("kind"));

        // With the 22 added tenders the count reads "22条", the first page holds 20 rows, and the
        // VIP button is gone for the member.
        addTenders("恒远建设有限公司", 22);
        final SearchCompanyListActivity a = list("恒远建设有限公司");
        final ListView rows = listView(a, R.id.searchlist_listview);
        assertEquals("22条", ((TextView) a.findViewById(R.id.searchcompanylist_number)).getText().toString());
        assertEquals(20, rows.getAdapter().getCount());
        assertEquals(View.GONE, a.findViewById(R.id.vip_btn).getVisibility());

        // Selecting the last row and reporting an idle scroll makes the list ask for page 2, which
        // adds the remaining 2 rows.
        rows.setSelection(19);
        settle();
        shadowOf(rows).getOnScrollListener().onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> rows.getAdapter().getCount() == 22);

        // pull to refresh: page 1 again, in place of the pages loaded
        ReflectionHelpers.setStaticField(HttpUtils.class, "lastClickTime", 0L);
        SwipeRefreshLayout.OnRefreshListener refresh =
                ReflectionHelpers.getField(a.findViewById(R.id.refresh_layout), "mListener");
        refresh.onRefresh();
        // the finger moves the list before the answer comes
        long t = SystemClock.uptimeMillis();
        // A down, a 300 px move and a cancel, sent while the refresh request is still pending;
        // once it answers, page 1 replaces all 22 rows and leaves 20.
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_CANCEL, 100, 400, 0));
        waitFor(() -> rows.getAdapter().getCount() == 20);
    }

    @Test
    public void othersGetAboutHalfOfPageOneAndTheVipPrompt() {
        // User "2" is not set up as a member here, so each list shows a teaser instead of pages.
        login("2");
        addTenders("恒远建设有限公司", 21);
        // Each case is {company, count label, teaser rows}: COMPANY has 3 tenders in all and shows
        // 2; the company with the 21 added tenders shows 5.
        String[][] cases = {{COMPANY, "3条", "2"}, {"恒远建设有限公司", "21条", "5"}};
        for (String[] c : cases) {
            SearchCompanyListActivity a = list(c[0]);
            ListView teaser = listView(a, R.id.searchlist_listview1);
            assertEquals(c[1], ((TextView) a.findViewById(R.id.searchcompanylist_number)).getText().toString());
            assertEquals(Integer.parseInt(c[2]), teaser.getAdapter().getCount());
            assertEquals(View.VISIBLE, a.findViewById(R.id.vip_btn).getVisibility());
            assertEquals(View.GONE, a.findViewById(R.id.refresh_layout).getVisibility());
        }
        SearchCompanyListActivity a = list(COMPANY);
        a.findViewById(R.id.kaitong_vip).performClick();
        started(a, VipActivity.class);
        ListView teaser = listView(a, R.id.searchlist_listview1);
        // Clicking a teaser row opens a dialog instead of the detail, and confirming it leads to
        // VipActivity as well.
        teaser.performItemClick(teaser.getChildAt(0), 0, 0);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.dialog_sure).performClick();
        started(a, VipActivity.class);
    }

    @Test
    public void memberRowOpensTheHighlightedTenderWithFollowShareAndBrowseLog() throws Exception {
        member("1", 200);
        login("1");
        SearchCompanyListActivity a = list(COMPANY);
        ListView rows = listView(a, R.id.searchlist_listview);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // The detail intent carries the tender id as topicId and the searched company as
        // searchTitle.
        Intent open = started(a, SearchCompanyDetailsActivity.class);
        final String id = open.getStringExtra("topicId");
        assertEquals(COMPANY, open.getStringExtra("searchTitle"));
        final SearchCompanyDetailsActivity d = Robolectric.buildActivity(SearchCompanyDetailsActivity.class, open).setup().get();

        // The WebView is the first child of the hotdetails_webview container, not the container
        // itself.
        WebView web = (WebView) ((ViewGroup) d.findViewById(R.id.hotdetails_webview)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("/tenderHighlightById.do?id=" + id + "&title=" + COMPANY));
        // toASCIIString percent-encodes the Chinese title so that URL can open the address; the
        // page fetched from the server wraps the company name in a red span.
        try (InputStream in = new URL(new URI(url).toASCIIString()).openStream()) {
            String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(html, html.contains("<span style=\"color:#E51C23\">" + COMPANY + "</span>"));
        }
        // Opening the detail logs a browse by user "1" for that tender, asynchronously.
        waitFor(() -> !server.browseLogs.isEmpty());
        assertEquals(id, server.browseLogs.get(0).getString("topicId"));
        assertEquals("1", server.browseLogs.get(0).getString("userId"));

        // The collect button toggles: the first click follows and the second unfollows; each wait
        // needs both the server's collections and the toast to agree.
        d.findViewById(R.id.hotdetails_collect).performClick();
        waitFor(() -> followed(id) && "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        d.findViewById(R.id.hotdetails_collect).performClick();
        waitFor(() -> !followed(id) && "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));

        // The share popup is found through the application's shadow, and choosing WeChat closes
        // it.
        d.findViewById(R.id.hotdetails_share).performClick();
        PopupWindow share = shadowOf(d.getApplication()).getLatestPopupWindow();
        assertTrue(share.isShowing());
        share.getContentView().findViewById(R.id.fenxiang_popup_weixin).performClick();
        settle();
        assertTrue(!share.isShowing());
    }
}
