/*
 * Drives the tender search from the home tab. searchFromHome taps MainActivity's search box and
 * builds the SearchActivity it started. results types a keyword, taps search and builds the
 * SearchListActivity started from that. rows waits for a given row count with the loading view
 * gone. The tests check hot words, keyword history, filter pop-ups and paging against the stub
 * server's tenders and its searchLogs. Every step builds a new activity from a recorded Intent, so
 * state carries over only through the server and the prefs.
 */
package com.zt.callforbids.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zt.callforbids.MainActivity;
import com.zt.callforbids.R;
import com.zt.callforbids.Screens;
import com.zt.callforbids.activity.SearchActivity;
import com.zt.callforbids.activity.SearchListActivity;
import com.zt.callforbids.bean.MyAttentionBean;
import com.zt.callforbids.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The tender search: SearchActivity from the home tab, then SearchListActivity with its filters. */
public class SearchTest extends Screens {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** SearchActivity as the home tab's search box starts it. */
    private static SearchActivity searchFromHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the home tab has stored its area before the search box is tapped.
        waitFor(() -> !PreferenceUtils.getPrefString(context(), "area", "").isEmpty());
        main.findViewById(R.id.home_fragment_search).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    /** SearchListActivity as SearchActivity starts it for a typed keyword. */
    private static SearchListActivity results(SearchActivity search, String keyword) {
        ((TextView) search.findViewById(R.id.et_input)).setText(keyword);
        search.findViewById(R.id.btn_search).performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        // The typed keyword travels as the title extra. Each call builds a new list activity,
        // while the keyword history outlives SearchActivity instances, as
        // historyKeepsEachTypedKeywordOnceUntilCleared shows.
        assertEquals(keyword, intent.getStringExtra("title"));
        return Robolectric.buildActivity(SearchListActivity.class, intent).setup().get();
    }

    private static ListView rows(Activity list, int count) {
        final ListView rows = (ListView) list.findViewById(R.id.searchlist_listview);
        // The count alone is not enough. The loading view turning GONE marks the request as
        // finished, so a count of 0 after a filter means an empty answer, not one still loading.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == count
                && list.findViewById(R.id.loading).getVisibility() == View.GONE);
        return rows;
    }

    private static MyAttentionBean row(ListView rows, int i) {
        return (MyAttentionBean) rows.getAdapter().getItem(i);
    }

    /** Opens a filter's pop-up and picks the row with that text. */
    private static void filter(Activity list, int filterId, String choice) {
        list.findViewById(filterId).performClick();
        // The filter menu is the application's latest PopupWindow. Each menu row is inflated fresh
        // and matched by findText, and the click uses that row's position. If no row matches, the
        // test fails with the choice's name.
        ListView menu = (ListView) shadowOf(list.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popwin_supplier_list_lv);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View item = menu.getAdapter().getView(i, null, menu);
            if (findText(item, choice) != null) {
                menu.performItemClick(item, i, i);
                return;
            }
        }
        throw new AssertionError(choice + " is not offered");
    }

    @Test
    public void searchOffersTenHotWordsRefusesEmptyInputAndLogsTheRegion() {
        login("2");
        PreferenceUtils.setPrefString(context(), "Address", "北京");
        SearchActivity search = searchFromHome();
        // Waiting for the tenth word means every hot-word slot is bound. A search with empty input
        // shows a toast and starts nothing.
        waitFor(() -> text(search, R.id.top_search_ten).equals("车辆"));
        assertEquals("医院", text(search, R.id.top_search_one));

        search.findViewById(R.id.btn_search).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());

        search.findViewById(R.id.top_search_two).performClick();
        Intent word = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchListActivity.class.getName(), word.getComponent().getClassName());
        assertEquals("学校", word.getStringExtra("title"));
        assertEquals("北京", word.getStringExtra("location"));

        SearchListActivity list = results(search, "医院");
        assertEquals("1001", row(rows(list, 1), 0).getId());
        // The hot-word tap and the typed search each log a search, in no fixed order. The log with
        // an area key is taken as the typed one, which carries the keyword, the 北京 region and user
        // 2.
        waitFor(() -> server.searchLogs.size() >= 2);
        JSONObject typed = server.searchLogs.get(0).containsKey("area") ? server.searchLogs.get(0) : server.searchLogs.get(1);
        assertEquals("医院", typed.getString("searchmsg"));
        assertEquals("北京", typed.getString("area"));
        assertEquals("2", typed.getString("userid"));
    }

    @Test
    public void historyKeepsEachTypedKeywordOnceUntilCleared() {
        login("2");
        SearchActivity first = searchFromHome();
        results(first, "轨道交通");
        results(first, "轨道");
        results(first, "轨道交通");
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class, first.getIntent()).setup().get();
        View history = again.findViewById(R.id.search_history_ll);
        assertEquals(View.VISIBLE, history.getVisibility());
        ListView words = (ListView) again.findViewById(R.id.search_history_lv);
        // Three searches leave two entries, because repeating 轨道交通 adds none.
        assertEquals(2, words.getAdapter().getCount());
        assertEquals("轨道", words.getAdapter().getItem(0));
        assertEquals("轨道交通", words.getAdapter().getItem(1));
        words.performItemClick(null, 0, 0);
        assertEquals("轨道", text(again, R.id.et_input));

        again.findViewById(R.id.clear_history_btn).performClick();
        assertEquals("清除搜索历史成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, history.getVisibility());
        // A fresh SearchActivity shows no history, so clearing removes the stored words and not
        // only the shown list.
        SearchActivity later = Robolectric.buildActivity(SearchActivity.class, first.getIntent()).setup().get();
        assertEquals(0, ((ListView) later.findViewById(R.id.search_history_lv)).getAdapter().getCount());
    }

    @Test
    public void filtersNarrowTheResults() {
        login("1");
        SearchListActivity list = results(searchFromHome(), "医院");
        // Member 1 gets seven 医院 rows. 中标 narrows them to three, and 上海 then to the single row
        // 1017. The searchlist_time filter offers categories: 信息技术 empties the list and shows
        // kong, and 医疗卫生 brings back 1017. A new choice replaces the earlier one for that filter
        // and keeps the others.
        ListView rows = rows(list, 7);
        settle();

        filter(list, R.id.searchlist_leixing, "中标");
        rows = rows(list, 3);
        for (int i = 0; i < 3; i++) {
            assertEquals("中标", row(rows, i).getZbtype());
        }
        filter(list, R.id.searchlist_diqu, "上海");
        rows = rows(list, 1);
        assertEquals("1017", row(rows, 0).getId());
        assertEquals("上海", text(list, R.id.searchlist_diqu_item));

        filter(list, R.id.searchlist_time, "信息技术");
        rows(list, 0);
        assertEquals(View.VISIBLE, list.findViewById(R.id.kong).getVisibility());
        filter(list, R.id.searchlist_time, "医疗卫生");
        assertEquals("1017", row(rows(list, 1), 0).getId());
        waitFor(() -> "医疗卫生".equals(text(list, R.id.searchlist_time_item)) && server.searchLogs.size() >= 6);
        // The latest log carries the active region filter as province, together with the keyword.
        JSONObject last = server.searchLogs.get(server.searchLogs.size() - 1);
        assertEquals("上海", last.getString("province"));
        assertEquals("医院", last.getString("searchmsg"));
    }

    /** Results for 公告 (every tender), scrolled to the end. */
    private SearchListActivity scrolledResults(String userId) {
        login(userId);
        SearchListActivity list = results(searchFromHome(), "公告");
        ListView rows = rows(list, 20);
        // Selecting row 19 and then sending an idle scroll state mimics a scroll that stops at the
        // last of the twenty rows.
        rows.setSelection(19);
        settle();
        shadowOf(rows).getOnScrollListener().onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        return list;
    }

    @Test
    public void resultsPageOnForMembersOnly() {
        // The member pages on to forty rows ending at 1040. User 2 gets the members-only toast and
        // keeps the first twenty, starting at 1001.
        member("1", 200);
        SearchListActivity member = scrolledResults("1");
        assertEquals("1040", row(rows(member, 40), 39).getId());

        SearchListActivity other = scrolledResults("2");
        waitFor(() -> "购买会员查看更多".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1001", row(rows(other, 20), 0).getId());
    }
}
