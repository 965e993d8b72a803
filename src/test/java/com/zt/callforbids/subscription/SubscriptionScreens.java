/*
 * Shared helpers for the subscription tests, built on Screens. They seed subscriptions on the stub
 * server, open MainActivity on its subscription tab, find that tab's list, and play clicks, drags
 * and pulls as real touch events. tab() stores the activity in main and its controller, and list()
 * and tabView() read main, so tab() must come before them. offline() changes connectivity and
 * process-wide proxy properties, which stay changed until StubServer.start() runs; backOnline()
 * calls it after every test. Helpers that index rows use visible-child positions, so the row must
 * be on screen.
 */
package com.zt.callforbids.subscription;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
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
import com.zt.callforbids.fragment.SubscriptionFragment;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the subscription tests share: the tab inside MainActivity, clicks and gestures a user makes. */
abstract class SubscriptionScreens extends Screens {

    /**
     * Set only by tab(); each call replaces it with a new activity.
     */
    protected MainActivity main;
    /**
     * Kept so tests can drive the lifecycle, as pause().resume() does to make the tab reload.
     */
    protected ActivityController<MainActivity> controller;

    /** Points the proxy back at the server after offline(). */
    @After
    public void backOnline() {
        // Runs after every test, including those that never went offline, so the proxy settings do
        // not reach the next one.
        StubServer.start();
    }

    /** A keyword subscription of seed user 1, stored on the server. */
    protected void subscribed(String id, String keyword, int sortNum) {
        // A fastjson object with the fields of a subscription; subprovince and tendertype are
        // empty and subscribetype is "0", a keyword subscription.
        JSONObject sub = new JSONObject();
        sub.put("id", id);
        sub.put("userid", "1");
        sub.put("keyword", keyword);
        sub.put("subprovince", "");
        sub.put("subscribetype", "0");
        sub.put("tendertype", "");
        // Order key: the tab tests expect a topped subscription to end with the smallest sortNum,
        // so larger values place new ones after the seed rows.
        sub.put("sortNum", sortNum);
        sub.put("subtime", "2024-05-03 08:00:00");
        // Only on the server; the app sees it at its next fetch, such as a pull, a broadcast or a
        // resume.
        server.subscriptions.add(sub);
    }

    /** MainActivity with its second tab clicked. */
    protected MainActivity tab() {
        // A new MainActivity on every call; earlier ones are not destroyed, only replaced in main
        // and controller.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // tab2 is clicked on the fresh activity to show the subscriptions tab.
        main.findViewById(R.id.tab2).performClick();
        settle();
        return main;
    }

    /** The tab's own view (other tabs use the same ids). */
    protected View tabView() {
        // Other tabs reuse the same view ids, so the fragment is picked by type; before it is
        // added nothing matches, and list() would then fail on the null.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SubscriptionFragment) {
                return f.getView();
            }
        }
        return null;
    }

    protected ListView list() {
        return (ListView) tabView().findViewById(R.id.listview);
    }

    /** The row titles the list shows, top down. */
    protected static List<String> titles(ListView list) {
        // settle() runs first so pending layout and adapter changes are in place; only laid-out
        // children are read, so rows scrolled off screen are left out.
        settle();
        List<String> l = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            l.add(((TextView) list.getChildAt(i).findViewById(R.id.subscription_title)).getText().toString());
        }
        return l;
    }

    /** The next started activity of that class (others started on the way are skipped), or null. */
    protected static Intent started(Activity a, Class<?> c) {
        // getNextStartedActivity removes each intent it returns, so skipped intents are gone for
        // good, and a later call for the same class sees only newer starts.
        for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity()) {
            if (c.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    /** Clicks the shown text, or the nearest clickable view around it. */
    protected static void click(View root, String text) {
        // The text is the assertion message, so a failed lookup names what was not found.
        View v = findText(root, text);
        assertNotNull(text, v);
        // Climbs until it reaches a clickable view; if none is found, the root is clicked anyway.
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        settle();
    }

    /** No network, and no server within reach (the next test's server start points the proxy back). */
    protected static void offline() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the app sees itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Both schemes are covered; as system properties these stay set for the whole process
        // until StubServer.start() runs.
        System.setProperty("http.proxyPort", "9");
        System.setProperty("https.proxyPort", "9");
    }

    /** A finger moving from one point to another on the view, in steps. */
    protected static void drag(View v, float x0, float y0, float x1, float y1) {
        // All events share t as their down time, and the moves follow 10 ms apart.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Ten linear steps: for a list 800 high dragged from height - 5 to 5, step 5 is at 795 +
        // (5 - 795) * 5 / 10 = 400.
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        // held still before lifting, so nothing flings
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, x1, y1, 0));
        // The finger lifts at the end point with no movement since the last event.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x1, y1, 0));
        settle();
    }

    /** Scrolls the list to its last row and lets it come to rest there. */
    protected static void restAtEnd(ListView list) {
        // setSelection puts the last row on screen but reports no scroll state, so the idle state
        // is handed to the list's listener by hand; the list must have a listener set, or the call
        // fails.
        list.setSelection(list.getCount() - 1);
        settle();
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Swipes the row left to reveal its menu, then clicks the menu item. */
    protected void swipeMenu(int position, String item) {
        // position is a visible-child index into the tab's list.
        ListView list = list();
        View row = list.getChildAt(position);
        float y = row.getTop() + row.getHeight() / 2f;
        // A leftward drag from 10 px inside the right edge to 10 px from the left, mostly
        // horizontal, so it reads as a swipe rather than a scroll.
        drag(list, list.getWidth() - 10, y, 10, y);
        // The search runs within the row only, so an item with the same text in another row's menu
        // is not clicked.
        click(row, item);
    }

    /** Pulls the list down as far as a finger goes. */
    protected void pull() throws Exception {
        // The list's parent is the SwipeRefreshLayout.
        View refresh = (View) list().getParent();
        // From 10 px below the top to the bottom edge.
        drag(refresh, refresh.getWidth() / 2f, 10, refresh.getWidth() / 2f, refresh.getHeight());
        // the refresh starts when the spinner's move ends; Robolectric runs view animations without that end call
        Field spinner = SwipeRefreshLayout.class.getDeclaredField("mCircleView");
        // mCircleView is a private field of the support SwipeRefreshLayout; if it were absent,
        // getDeclaredField would throw and the pull would fail.
        spinner.setAccessible(true);
        // onAnimationEnd is a protected View method, so reflection is the way to call it from
        // here.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        // Called on the spinner view after the drag, so the refresh starts as if its move had
        // finished.
        end.invoke(spinner.get(refresh));
        settle();
    }
}
