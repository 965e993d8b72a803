/*
 * Drives SubscriptionListActivity, the message list of one subscription, through Robolectric
 * against the stub server, and checks its rows, read marks, paging and offline cache. Each test
 * logs a seed user in, then opens the screen in one of two ways: through a real click on a tab
 * row, or through messages(), which passes the same extras directly. It then waits for the rows to
 * load. states() and dot() read the ListView that rows() finds, so a read mark is checked both in
 * the data (MyAttentionBean.getState) and in the row's drawable. Tests that call offline() reopen
 * the screen to see what it kept without a network.
 */
package com.zt.callforbids.subscription;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zt.callforbids.R;
import com.zt.callforbids.activity.HotDetaActivity;
import com.zt.callforbids.activity.SubscriptionListActivity;
import com.zt.callforbids.bean.MyAttentionBean;
import com.zt.callforbids.database.DBDao;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A subscription's messages (SubscriptionListActivity), opened from a row of the tab. */
public class SubscriptionMessagesTest extends SubscriptionScreens {

    /** The screen as the tab starts it for a subscription. */
    private static Activity messages(String id, String keyword) {
        // The extras are id, subscribetype and keyword; subscribetype is fixed at "0", the value
        // subscribed() stores for a keyword subscription, so this path covers only that type.
        Intent intent = new Intent(context(), SubscriptionListActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("subscribetype", "0");
        intent.putExtra("keyword", keyword);
        // setup() takes the activity through create, start and resume, and settle() is called
        // before the screen is handed back; rows may still be loading, which is why callers wait
        // on the count.
        Activity a = Robolectric.buildActivity(SubscriptionListActivity.class, intent).setup().get();
        settle();
        return a;
    }

    private static ListView rows(Activity a) {
        return (ListView) a.findViewById(R.id.attention_listview);
    }

    /** The read state of each row: 1 read, 0 not. */
    private static String states(Activity a) {
        StringBuilder sb = new StringBuilder();
        // getCount counts the adapter's items, not only the laid-out children, so every loaded row
        // adds one digit; seven rows with only the second read give "0100000".
        for (int i = 0; i < rows(a).getCount(); i++) {
            sb.append(((MyAttentionBean) rows(a).getItemAtPosition(i)).getState());
        }
        return sb.toString();
    }

    private static int dot(Activity a, int row) {
        // getChildAt takes a visible-child index, so row equals the list position only while the
        // first row is on screen, as in the tests that use it.
        View img = rows(a).getChildAt(row).findViewById(R.id.attention_item_img);
        // getCreatedFromResId gives the drawable resource the background was loaded from, so the
        // result compares directly with R.drawable ids such as shape_red.
        return shadowOf(img.getBackground()).getCreatedFromResId();
    }

    @Test
    public void rowOpensItsMessagesAndAReadOneStaysRead() {
        login("1");
        tab();
        // Seed user 1 starts with two subscriptions, so two rows mean the tab has loaded.
        waitFor(() -> list().getChildCount() == 2);
        list().performItemClick(list().getChildAt(0), 0, 0);
        Intent intent = started(main, SubscriptionListActivity.class);
        // The activity is built from the intent the tab actually started, so this checks the
        // extras a row click sends rather than the ones messages() puts in.
        Activity a = Robolectric.buildActivity(SubscriptionListActivity.class, intent).setup().get();
        waitFor(() -> rows(a).getCount() == 7);
        assertEquals("医院", ((TextView) a.findViewById(R.id.subscription_title)).getText().toString());
        // All seven messages start unread, and an unread row's dot is shape_red.
        assertEquals("0000000", states(a));
        assertEquals(R.drawable.shape_red, dot(a, 1));

        TextView title = (TextView) rows(a).getChildAt(1).findViewById(R.id.attention_item_title);
        String tid = ((MyAttentionBean) rows(a).getItemAtPosition(1)).getTopicId();
        // click() finds the title text and climbs to its nearest clickable parent, so this clicks
        // the whole row.
        click(rows(a).getChildAt(1), title.getText().toString());
        // The dot turns to shape_white_one straight after the click, without a reload.
        assertEquals(R.drawable.shape_white_one, dot(a, 1));
        Intent detail = started(a, HotDetaActivity.class);
        assertEquals(tid, detail.getStringExtra("topicId"));
        assertEquals(title.getText().toString(), detail.getStringExtra("title"));
        // The message was never collected, so the detail screen is told "0".
        assertEquals("0", detail.getStringExtra("isCollection"));

        // A fresh activity for subscription 101 shows only row 1 read, so the mark made by the
        // click outlives the screen that made it.
        Activity again = messages("101", "医院");
        waitFor(() -> rows(again).getCount() == 7);
        assertEquals("0100000", states(again));
        assertEquals(R.drawable.shape_white_one, dot(again, 1));
    }

    @Test
    public void messagesComeInPagesOfTwenty() {
        // Subscription 103 for keyword 公告 is added to the server, with sortNum 1002 after the seed
        // ones.
        subscribed("103", "公告", 1002);
        login("1");
        Activity a = messages("103", "公告");
        waitFor(() -> rows(a).getCount() == 20);
        ListView list = rows(a);
        // Each drag moves a finger from near the bottom to near the top, scrolling toward the end;
        // the loop stops as soon as a second page changes the count, and gives up after ten drags.
        for (int i = 0; i < 10 && list.getCount() == 20; i++) {
            drag(list, list.getWidth() / 2f, list.getHeight() - 5, list.getWidth() / 2f, 5);
        }
        // Pages hold twenty rows, so the second page brings the count to exactly 40.
        waitFor(() -> rows(a).getCount() == 40);
    }

    @Test
    public void loadMoreAsksForEachPageOnceAndAgainAfterAFailure() {
        // Ten more tenders whose titles contain 公告, the keyword of subscription 103; new
        // JSONObject(true) keeps the keys in insertion order.
        for (int i = 0; i < 10; i++) {
            JSONObject t = new JSONObject(true);
            t.put("id", String.valueOf(9000 + i));
            t.put("title", "第" + i + "批采购公告");
            t.put("fbrq", "2024-04-01 10:00:00");
            t.put("province", "北京");
            t.put("zbtype", "招标");
            t.put("zbfl", "zbfl01");
            server.tenders.add(t);
        }
        subscribed("103", "公告", 1002);
        login("1");
        Activity a = messages("103", "公告");
        waitFor(() -> rows(a).getCount() == 20);
        // With no network, resting at the end asks for page two and that request fails; the screen
        // must still let the same page be asked for again.
        offline();
        restAtEnd(rows(a));
        settle();
        // The server is back before the list rests again, so the retry can succeed.
        StubServer.start();
        // comes to rest twice before the answer
        ListView list = rows(a);
        restAtEnd(list);
        // A second idle report arrives before the answer; had it sent another request for the same
        // page, the count would pass 40 once everything settled.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> rows(a).getCount() == 40);
        settle();
        // Still 40 after everything has settled, so page two was added only once.
        assertEquals(40, rows(a).getCount());
    }

    @Test
    public void cachedMessageWithoutTimeStillOpens() throws Exception {
        login("1");
        MyAttentionBean cached = new MyAttentionBean();
        cached.setTitle("医院设备采购公告");
        cached.setSubId("101");
        cached.setUserId("1");
        cached.setState("0");
        // The cached row has no time set and is stored through DBDao before going offline, so the
        // screen can show it only from its local store.
        new DBDao(context()).getDBUtils().saveBindingId(cached);
        offline();
        Activity a = messages("101", "医院");
        // The row is listed even without a time.
        assertEquals(1, rows(a).getCount());
    }

    @Test
    public void allReadIsKeptAndShownOffline() {
        login("1");
        Activity a = messages("101", "医院");
        waitFor(() -> rows(a).getCount() == 7);
        // 全部已读 marks every row read at once.
        click(a.getWindow().getDecorView(), "全部已读");
        assertEquals("1111111", states(a));

        offline();
        Activity again = messages("101", "医院");
        // Offline, the seven rows and their read marks come back from what the screen stored.
        assertEquals(7, rows(again).getCount());
        assertEquals("1111111", states(again));
        // The first row's title from the online screen must also appear offline, so the cached
        // rows keep their text.
        assertNotNull(findText(again.getWindow().getDecorView(),
                ((MyAttentionBean) rows(a).getItemAtPosition(0)).getTitle()));
    }
}
