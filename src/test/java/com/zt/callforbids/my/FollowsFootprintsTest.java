/*
 * Tests the lists of followed tenders (MyAttentionActivity) and opened tenders
 * (MyFootprintActivity). The records come from server.collections and server.browseLogs. They are
 * either put there by record or created by opening details through openTender. The tests check
 * newest-first order, paging of 20, and reloads on resume, broadcast and pull. After each reload,
 * tap sends a touch to the list. A ListView whose adapter count changed without a data-set
 * notification throws on such a touch, so a reload that changes rows silently fails the test.
 */
package com.zt.callforbids.my;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zt.callforbids.MainActivity;
import com.zt.callforbids.R;
import com.zt.callforbids.Screens;
import com.zt.callforbids.activity.HotDetaActivity;
import com.zt.callforbids.activity.MyAttentionActivity;
import com.zt.callforbids.activity.MyFootprintActivity;
import com.zt.callforbids.utils.HttpUtils;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** 我的关注 and 浏览足迹 from the My tab: what the user followed or opened in a tender detail, newest first. */
public class FollowsFootprintsTest extends Screens {

    /** Opens a tender's detail as a list row does. */
    private HotDetaActivity openTender(String id, String title) {
        // The extras copy what a list row sends. isCollection "0" makes the detail start
        // unfollowed.
        Intent i = new Intent(context(), HotDetaActivity.class);
        i.putExtra("topicId", id);
        i.putExtra("title", title);
        i.putExtra("isCollection", "0");
        i.putExtra("fbrq", "2024-06-28 09:30:00");
        i.putExtra("area", "北京");
        i.putExtra("zbtype", "招标");
        HotDetaActivity detail = Robolectric.buildActivity(HotDetaActivity.class, i).setup().get();
        settle();
        return detail;
    }

    private Intent fromMyTab(int item) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab4).performClick();
        settle();
        main.findViewById(item).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static String row(ListView list, int position, int id) {
        // With a null convertView, getView inflates a fresh row, so a row can be read whether or
        // not it is on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** A follow or browse log of user 1 as the server keeps it. */
    private static JSONObject record(String topicId, String fbrq) {
        // Records are for user 1, with id "r" plus the topic id and title 项目 plus the topic id.
        JSONObject c = new JSONObject();
        c.put("id", "r" + topicId);
        c.put("userId", "1");
        c.put("topicId", topicId);
        c.put("title", "项目" + topicId);
        c.put("fbrq", fbrq);
        c.put("province", "北京");
        c.put("zbtype", "招标");
        return c;
    }

    /** A finger's tap at the top of the list: a list whose rows changed unannounced throws. */
    private static void tap(ListView list) {
        long t = SystemClock.uptimeMillis();
        // Down and up 50 ms apart, both with down time t, at the list's horizontal middle 10
        // pixels from its top.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.getWidth() / 2f, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, list.getWidth() / 2f, 10, 0));
    }

    /** The end of a pull on the list: the spinner shows and the screen refreshes. */
    private static SwipeRefreshLayout pull(Activity a) {
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) a.findViewById(R.id.refresh_layout);
        // The static lastClickTime is zeroed before every pull, so each pull starts from the same
        // value.
        ReflectionHelpers.setStaticField(HttpUtils.class, "lastClickTime", 0L);
        // setRefreshing(true) shows the spinner but does not notify the listener. The listener is
        // therefore read from the private field mListener and called, as the end of a real pull
        // would.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        return refresh;
    }

    @Test
    public void followsReloadAnnouncedAndAFailedRefreshStopsItsSpinner() {
        login("1");
        server.collections.add(record("1001", "2024-06-28 09:30:00"));
        server.collections.add(record("1002", ""));
        ActivityController<MyAttentionActivity> c = Robolectric.buildActivity(MyAttentionActivity.class).setup();
        final ListView list = (ListView) c.get().findViewById(R.id.attention_listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        settle();
        // a row reused for a follow without a date shows none
        View reused = list.getAdapter().getView(1, null, list);
        list.getAdapter().getView(0, reused, list);
        assertEquals("", ((TextView) reused.findViewById(R.id.attention_item_time)).getText().toString());

        // Pausing and resuming reloads the list. The tap and the count of 2 show that the reload
        // announced its change and did not append duplicates.
        c.pause().resume(); // back from a detail
        tap(list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        settle();
        c.get().sendBroadcast(new Intent("com.zt.callforbids.broadcast"));
        // The broadcast is delivered on the main looper, so it is idled before the reload is
        // checked.
        ShadowLooper.idleMainLooper();
        tap(list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        settle();

        System.setProperty("https.proxyPort", "9"); // no server within reach
        // From here every request fails, and the test passes only if the failure path clears the
        // spinner.
        final SwipeRefreshLayout refresh = pull(c.get());
        tap(list);
        waitFor(() -> !refresh.isRefreshing());
    }

    @Test
    public void footprintsRefreshAnnouncedAndAFailedOneStopsItsSpinner() {
        login("1");
        server.browseLogs.add(record("1001", "2024-06-28 09:30:00"));
        server.browseLogs.add(record("1002", ""));
        Activity footprints = Robolectric.buildActivity(MyFootprintActivity.class).setup().get();
        final ListView list = (ListView) footprints.findViewById(R.id.myfootprint_listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        settle();
        // A successful pull must also leave exactly two rows, replacing them rather than adding
        // more.
        pull(footprints);
        tap(list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        settle();

        System.setProperty("https.proxyPort", "9"); // no server within reach
        final SwipeRefreshLayout refresh = pull(footprints);
        waitFor(() -> !refresh.isRefreshing());
    }

    @Test
    public void followsShowWhatTheDetailFollowedNewestFirst() {
        member("1", 200);
        login("1");
        // Each follow is awaited before the next detail opens, so the server gets 1001 before
        // 1002.
        openTender("1001", "甲项目").findViewById(R.id.hotdetails_collect).performClick();
        waitFor(() -> server.collections.size() == 1);
        openTender("1002", "乙项目").findViewById(R.id.hotdetails_collect).performClick();
        waitFor(() -> server.collections.size() == 2);

        Intent intent = fromMyTab(R.id.my_fragment_attention);
        assertEquals(MyAttentionActivity.class.getName(), intent.getComponent().getClassName());
        Activity follows = Robolectric.buildActivity(MyAttentionActivity.class, intent).setup().get();
        final ListView list = (ListView) follows.findViewById(R.id.attention_listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The later follow heads the list. The time column shows fbrq without its clock part.
        assertEquals("乙项目", row(list, 0, R.id.attention_item_title));
        assertEquals("甲项目", row(list, 1, R.id.attention_item_title));
        assertEquals("2024-06-28", row(list, 1, R.id.attention_item_time));

        // The item at position 1 (id 1) is clicked, which is the older follow. Its detail is
        // opened as already followed, with isCollection "1".
        list.performItemClick(null, 1, 1);
        Intent detail = shadowOf(follows).getNextStartedActivity();
        assertEquals(HotDetaActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001", detail.getStringExtra("topicId"));
        assertEquals("1", detail.getStringExtra("isCollection"));
    }

    @Test
    public void footprintsShowWhatWasOpenedLatestFirst() {
        login("2");
        openTender("1001", "甲项目");
        openTender("1002", "乙项目");
        openTender("1001", "甲项目");
        // Three openings leave two logs, and the reopened tender 1001 is listed first.
        waitFor(() -> server.browseLogs.size() == 2);

        Intent intent = fromMyTab(R.id.my_fragment_footprint);
        assertEquals(MyFootprintActivity.class.getName(), intent.getComponent().getClassName());
        Activity footprints = Robolectric.buildActivity(MyFootprintActivity.class, intent).setup().get();
        final ListView list = (ListView) footprints.findViewById(R.id.myfootprint_listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("甲项目", row(list, 0, R.id.myfootprint_item_title));
        assertEquals("乙项目", row(list, 1, R.id.myfootprint_item_title));
        // The address column shows the record's province.
        assertEquals("北京", row(list, 0, R.id.myfootprint_item_address));

        list.performItemClick(null, 1, 1);
        Intent detail = shadowOf(footprints).getNextStartedActivity();
        assertEquals(HotDetaActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1002", detail.getStringExtra("topicId"));
        // A footprint opens its detail unfollowed, with isCollection "0".
        assertEquals("0", detail.getStringExtra("isCollection"));
    }

    @Test
    public void followsComeTwentyAPageAndTheNextPageAtTheEnd() throws Exception {
        login("1");
        // 25 follows are created: ids c1 to c25, topics 1001 to 1025, titles 关注1 to 关注25.
        for (int i = 1; i <= 25; i++) {
            JSONObject c = new JSONObject();
            c.put("id", "c" + i);
            c.put("userId", "1");
            c.put("topicId", String.valueOf(1000 + i));
            c.put("title", "关注" + i);
            c.put("fbrq", "2024-06-28 09:30:00");
            c.put("province", "北京");
            c.put("zbtype", "招标");
            server.collections.add(c);
        }
        Activity follows = Robolectric.buildActivity(MyAttentionActivity.class).setup().get();
        final ListView list = (ListView) follows.findViewById(R.id.attention_listview);
        // Only the first 20 arrive, newest first, so 关注25 is row 0.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
        assertEquals("关注25", row(list, 0, R.id.attention_item_title));

        list.setSelection(19);
        settle();
        // ListView has no getter for its scroll listener, so it is read from the private
        // AbsListView field. It is called with the idle state while row 19, the last loaded, is
        // selected.
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        ((AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list,
                AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The next page appends the remaining five, ending with the oldest follow at position 24.
        waitFor(() -> list.getAdapter().getCount() == 25);
        assertEquals("关注1", row(list, 24, R.id.attention_item_title));
    }
}
