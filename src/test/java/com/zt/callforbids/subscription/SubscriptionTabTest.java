/*
 * Tests the subscriptions tab of MainActivity. They cover what a logged-out, empty or filled list
 * shows, the swipe menu's 置顶 and 删除, paging in twenties, the reloads after a broadcast or a
 * resume, and the gates in front of 添加 and 推送设置. Each test first shapes the stub server
 * (subscribed, member, server.user), then logs in, opens the tab with tab() and waits for the
 * rows. Changes are checked on the server's list and, after offline() and a new tab(), in what the
 * app stored. Seed user 1 has the keyword subscription 医院 (id 101) and the industry subscription
 * 信息技术 (id 102).
 */
package com.zt.callforbids.subscription;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zt.callforbids.R;
import com.zt.callforbids.activity.AddSubscriptionActivity;
import com.zt.callforbids.activity.BindPhoneActivity;
import com.zt.callforbids.activity.LoginActivity;
import com.zt.callforbids.activity.SetPushActivity;
import com.zt.callforbids.bean.MyManageBean;
import com.zt.callforbids.utils.HttpUtils;
import com.zt.callforbids.vip.VipActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The subscriptions tab: its states, the list, the swipe menu, and the gates of 添加 and 推送设置. */
public class SubscriptionTabTest extends SubscriptionScreens {

    @Test
    public void loggedOutShowsLoginPrompt() {
        Activity a = tab();
        // Logged out, the push settings entry is not shown at all.
        assertTrue(shows(a, "登录后查看订阅"));
        assertNull(findText(a.getWindow().getDecorView(), "推送设置"));
        click(a.getWindow().getDecorView(), "登录");
        assertNotNull(started(a, LoginActivity.class));
    }

    @Test
    public void noSubscriptionsShowsEmptyStateWhoseButtonAdds() {
        // User 3 has no subscriptions yet; member() runs before login.
        member("3", 3);
        login("3");
        Activity a = tab();
        waitFor(() -> shows(a, "暂无订阅"));
        click(a.getWindow().getDecorView(), "添加订阅");
        assertNotNull(started(a, AddSubscriptionActivity.class));
    }

    @Test
    public void listIsKeptForOfflineAndPullRefreshes() throws Exception {
        login("1");
        Activity a = tab();
        waitFor(() -> list().getChildCount() == 2);
        // A keyword row reads "[关键词] " plus the keyword, and an industry row reads "[行业] " plus
        // the industry, in server order.
        assertEquals(Arrays.asList("[关键词] 医院", "[行业] 信息技术"), titles(list()));
        View first = list().getChildAt(0);
        assertEquals("全国", ((TextView) first.findViewById(R.id.subscription_address)).getText().toString());
        assertEquals("不限", ((TextView) first.findViewById(R.id.subscription_type)).getText().toString());
        // The count matches the seven messages the messages screen loads for 医院.
        assertEquals("7", ((TextView) first.findViewById(R.id.subscription_number)).getText().toString());

        // Added on the server only; the list shows it after the pull.
        subscribed("103", "学校", 1002);
        pull();
        waitFor(() -> list().getChildCount() == 3);

        // A new tab opened offline shows the three rows, so the refreshed list was stored, not
        // only shown.
        offline();
        tab();
        assertEquals(Arrays.asList("[关键词] 医院", "[行业] 信息技术", "[关键词] 学校"), titles(list()));
        // Topping works offline too: row 1 moves first in the stored order.
        swipeMenu(1, "置顶");
        assertEquals("[行业] 信息技术", titles(list()).get(0));
    }

    @Test
    public void stickMovesRowFirstForGood() throws Exception {
        // Worked order: [医院, 信息技术, 学校]; topping row 1 gives [信息技术, 医院, 学校], and topping row 2 then
        // gives [学校, 信息技术, 医院].
        subscribed("103", "学校", 1002);
        login("1");
        tab();
        waitFor(() -> list().getChildCount() == 3);
        swipeMenu(1, "置顶");
        assertEquals("[行业] 信息技术", titles(list()).get(0));
        swipeMenu(2, "置顶");
        assertEquals("[关键词] 学校", titles(list()).get(0));
        settle();
        // The pull reloads from the server, so the final order shows that both toppings were saved
        // there.
        pull();
        assertEquals(Arrays.asList("[关键词] 学校", "[行业] 信息技术", "[关键词] 医院"), titles(list()));
    }

    @Test
    public void deleteRemovesRowForGood() throws Exception {
        // 删除 is ignored within a second of the last throttled click, which may be an earlier test's
        Field last = HttpUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        login("1");
        tab();
        waitFor(() -> list().getChildCount() == 2);
        swipeMenu(0, "删除");
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> list().getChildCount() == 1);
        // Row 0 was 医院 (id 101), so only 102 is left on the server.
        assertEquals("102", server.subscriptions.get(0).getString("id"));
        assertEquals(1, server.subscriptions.size());
        // A new tab refetches, so the deletion must have reached the server.
        tab();
        waitFor(() -> list().getChildCount() == 1);
        assertEquals(Arrays.asList("[行业] 信息技术"), titles(list()));
    }

    @Test
    public void laterPageIsAddedAndKeptAndToppingFromItGoesFirst() {
        // Twenty more subscriptions, ids 200 to 219 with sortNum 1010 to 1029, follow the two seed
        // rows: 22 in all, so the first page holds 20 and resting at the end loads the last 2.
        for (int i = 0; i < 20; i++) {
            subscribed(String.valueOf(200 + i), "学校" + i, 1010 + i);
        }
        login("1");
        tab();
        waitFor(() -> list().getCount() == 20);
        restAtEnd(list());
        waitFor(() -> list().getCount() == 22);
        restAtEnd(list());
        // Position 21 is the last row, from the second page.
        String id = ((MyManageBean) list().getItemAtPosition(21)).getId();
        // swipeMenu takes a visible-child index, so the list position is turned into one by
        // subtracting the first visible position.
        swipeMenu(21 - list().getFirstVisiblePosition(), "置顶");
        Comparator<JSONObject> bySortNum = Comparator.comparingInt(sub -> sub.getIntValue("sortNum"));
        // On the server, topping gives this subscription the smallest sortNum of all.
        waitFor(() -> id.equals(Collections.min(server.subscriptions, bySortNum).getString("id")));

        offline();
        tab();
        // Offline, all 22 rows return, so the second page was stored as well.
        assertEquals(22, list().getCount());
    }

    @Test
    public void scrollPastTheLastPageKeepsTheListAndDeletesReloadIt() {
        login("1");
        Activity a = tab();
        waitFor(() -> list().getChildCount() == 2);
        // With only two rows there is one page, so resting at the end asks past the last page.
        restAtEnd(list());
        settle();
        // That answer neither clears the list nor shows the empty state.
        assertFalse(shows(a, "暂无订阅"));
        assertEquals(2, list().getCount());

        // Each 删除 click sets the throttle, so it is reset before each delete, here through
        // ReflectionHelpers.
        ReflectionHelpers.setStaticField(HttpUtils.class, "lastClickTime", 0L);
        swipeMenu(0, "删除");
        waitFor(() -> list().getCount() == 1);
        ReflectionHelpers.setStaticField(HttpUtils.class, "lastClickTime", 0L);
        swipeMenu(0, "删除");
        waitFor(() -> shows(a, "暂无订阅"));
        // After the last delete, the empty state shows and the refresh spinner is not left
        // running.
        assertFalse(((SwipeRefreshLayout) list().getParent()).isRefreshing());
    }

    @Test
    public void afterAScrollPastTheEndLoginAndReturnReloadTheList() {
        login("1");
        tab();
        waitFor(() -> list().getCount() == 2);
        restAtEnd(list());
        subscribed("103", "学校", 1002);
        // A broadcast with action com.receiver.broadcast makes the tab reload, even after it has
        // rested past the last page.
        context().sendBroadcast(new Intent("com.receiver.broadcast"));
        waitFor(() -> list().getCount() == 3);
        restAtEnd(list());
        subscribed("104", "道路", 1003);
        // Pausing and resuming the same activity also reloads the list.
        controller.pause().resume();
        waitFor(() -> list().getCount() == 4);
    }

    @Test
    public void subscriptionWithoutTimeIsListed() {
        subscribed("103", "学校", 1002);
        // Index 2 is subscription 103, appended after the two seed ones, now given an empty time.
        server.subscriptions.get(2).put("subtime", "");
        login("1");
        tab();
        waitFor(() -> list().getChildCount() == 3);
        // An empty time is shown as empty text, and the row is still listed.
        assertEquals("", ((TextView) list().getChildAt(2).findViewById(R.id.subscription_time)).getText().toString());
    }

    @Test
    public void addNeedsLoginThenMembership() {
        Activity a = tab();
        // Logged out, 添加 leads to LoginActivity.
        click(a.getWindow().getDecorView(), "添加");
        assertNotNull(started(a, LoginActivity.class));
        login("2");
        click(a.getWindow().getDecorView(), "添加");
        // User 2 is not a member, so 添加 opens no AddSubscriptionActivity and shows a dialog
        // instead.
        assertNull(started(a, AddSubscriptionActivity.class));
        AlertDialog vip = ShadowAlertDialog.getLatestAlertDialog();
        vip.getWindow().findViewById(R.id.dialog_sure).performClick();
        assertNotNull(started(a, VipActivity.class));
        // The dialog's confirm button starts VipActivity and closes the dialog.
        assertFalse(vip.isShowing());
    }

    @Test
    public void pushSettingsNeedMembershipThenPhone() {
        login("2");
        Activity a = tab();
        click(a.getWindow().getDecorView(), "推送设置");
        // 推送设置 has the same gate: the membership dialog's confirm leads to VipActivity.
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.dialog_sure).performClick();
        assertNotNull(started(a, VipActivity.class));
        assertNull(started(a, SetPushActivity.class));

        // User 3 becomes a member with an empty phone, so the next gate is the phone.
        server.user("3").put("phone", "");
        member("3", 3);
        login("3");
        Activity b = tab();
        click(b.getWindow().getDecorView(), "推送设置");
        assertNotNull(started(b, BindPhoneActivity.class));
        assertNull(started(b, SetPushActivity.class));
    }

    @Test
    public void pushSettingIsSavedAndShownNextTime() {
        // With member("1", 200), user 1 gets past both gates and reaches SetPushActivity.
        member("1", 200);
        login("1");
        Activity a = tab();
        settle();
        click(a.getWindow().getDecorView(), "推送设置");
        Activity set = Robolectric.buildActivity(SetPushActivity.class, started(a, SetPushActivity.class)).setup().get();
        CompoundButton push = (CompoundButton) set.findViewById(R.id.setpush_switch);
        // Push starts off for this user.
        assertFalse(push.isChecked());
        push.performClick();
        click(set.getWindow().getDecorView(), "保存");
        waitFor(set::isFinishing);
        // Saving sends isPush "1" to the server, and the screen finishes afterwards.
        assertEquals("1", server.pushSettings.get(0).getString("isPush"));

        Activity b = tab();
        settle();
        click(b.getWindow().getDecorView(), "推送设置");
        Intent again = started(b, SetPushActivity.class);
        // The next opening passes the saved settings as JSON text in setResponse, which the screen
        // shows as a checked switch.
        assertTrue(again.getStringExtra("setResponse").contains("\"isPush\":\"1\""));
        set = Robolectric.buildActivity(SetPushActivity.class, again).setup().get();
        assertTrue(((CompoundButton) set.findViewById(R.id.setpush_switch)).isChecked());
    }
}
