/*
 * Drives MainActivity's home tab, and the screens it opens, through Robolectric against the stub
 * server kept by the Screens base class. It checks what the home list, banner, category grid, hot
 * words and region picker show, and which activity each tap starts. Most tests start MainActivity
 * with startMain and wait in homeList until the list has rows. They then tap a view and read the
 * Intent that Robolectric recorded as the next one started. State lives outside each activity: the
 * server's tender, hot word and banner lists, prefs such as Address, locationAddress, binner and
 * homePagezbfl, and the shadow network state that setOnline sets. Offline checks read what an
 * earlier online start in the same test left behind, so the online steps always come first.
 */
package com.zt.callforbids.home;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zt.callforbids.MainActivity;
import com.zt.callforbids.R;
import com.zt.callforbids.Screens;
import com.zt.callforbids.activity.HotDetaActivity;
import com.zt.callforbids.activity.HotListActivity;
import com.zt.callforbids.activity.LoginActivity;
import com.zt.callforbids.activity.ProvinceChooseActivity;
import com.zt.callforbids.activity.SearchActivity;
import com.zt.callforbids.activity.SearchListActivity;
import com.zt.callforbids.activity.WebViewActivity;
import com.zt.callforbids.bean.HomeHotBean;
import com.zt.callforbids.bean.HomePageBean;
import com.zt.callforbids.bean.MyAttentionBean;
import com.zt.callforbids.binner.BannerViewPager;
import com.zt.callforbids.utils.PreferenceUtils;
import com.zt.callforbids.vip.VipActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.Arrays;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab of MainActivity: list, banner, categories, hot words, region, 更多. */
public class HomeTabTest extends Screens {

    /**
     * setup runs the create, start and resume lifecycle, so the home tab's requests are under way
     * when this returns. Each call builds a new activity, which is how the tests make their second
     * and offline starts.
     */
    private static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Rows arrive asynchronously, so this waits for an adapter with at least one row before a
     * caller reads counts or items. It does not wait for a particular count; callers that need one
     * add their own waitFor.
     */
    private static ListView homeList(final Activity main) {
        final ListView list = (ListView) main.findViewById(R.id.home_fragment_listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    private static String text(Activity a, int id) {
        // The cast means the id must name a TextView or a subclass such as a Button.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void setOnline(boolean online) {
        // Offline means no active network at all (a null NetworkInfo) and online means a connected
        // Wi-Fi network. The setting stays in force for the rest of the test until it is changed,
        // so every later start in that test sees it.
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private static Class<?> started(Activity a) {
        // Takes the next started Intent off the shadow's queue, so each call consumes one Intent.
        // An activity must have been started, because next is dereferenced at once.
        Intent next = shadowOf(a).getNextStartedActivity();
        try {
            return Class.forName(next.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // The checked exception from Class.forName is turned into an AssertionError so the
            // test fails with the cause.
            throw new AssertionError(e);
        }
    }

    /** The banner and the category grid show from the prefs that the previous start fetched. */
    private MainActivity secondStart() {
        startMain();
        // The first start fetches the banner and the categories into the binner and homePagezbfl
        // prefs. The second start must wait until both are non-empty, because it builds the banner
        // and the grid from them; starting sooner would leave either one empty.
        waitFor(() -> !PreferenceUtils.getPrefString(context(), "binner", "").isEmpty()
                && !PreferenceUtils.getPrefString(context(), "homePagezbfl", "").isEmpty());
        MainActivity main = startMain();
        // Returns only once the second start's list has rows, so callers tap a tab that has
        // loaded.
        homeList(main);
        return main;
    }

    /**
     * A pull on the refresh layout, a second after the last one (quicker pulls are ignored): the spinner shows, then
     * the layout calls its listener.
     */
    private static void pullDown(View layout) {
        try {
            // The sleep keeps each pull at least a second after the one before, so two pullDown
            // calls in one test take at least two seconds.
            Thread.sleep(1000);
            ((SwipeRefreshLayout) layout).setRefreshing(true);
            // SwipeRefreshLayout keeps its listener in the private mListener field. Calling
            // setRefreshing(true) does not notify that listener, so onRefresh is called by hand to
            // mimic a finished drag.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A stored tender without a date, so the server cannot sort its tender lists: they answer a failure. */
    private void tenderListsFail() {
        // An empty JSONObject has no fbrq. It stays in server.tenders for the rest of the test, so
        // every later tender-list request in that test fails, not only the next one.
        server.tenders.add(new JSONObject());
    }

    private static boolean failureShown() {
        // Only the latest toast is read, so a newer toast with other text hides an earlier failure
        // toast. A null, meaning no toast yet, counts as not shown.
        String toast = ShadowToast.getTextOfLatestToast();
        return toast != null && toast.startsWith("服务器异常");
    }

    /** Shows banner page `index` and taps it. */
    private static void tapBanner(Activity main, int index) {
        // The BannerViewPager's first child is the ViewPager. Its second, as
        // bannerTapsOpenTheirTargetsOnceLoggedIn reads it, is the row of page dots. Setting the
        // item without smooth scrolling and then calling settle lets layout place the page before
        // it is looked up.
        ViewPager pager = (ViewPager) ((BannerViewPager) main.findViewById(R.id.banner_3d)).getChildAt(0);
        pager.setCurrentItem(index, false);
        settle();
        View current = null;
        // ViewPager keeps neighbouring pages as children too. The current page is the one whose
        // left edge, less the pager's scroll, equals the left padding: with no padding and a
        // scroll of 720, a page at left 720 matches. If none matches, current stays null and the
        // click below fails.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() - pager.getScrollX() == pager.getPaddingLeft()) {
                current = page;
            }
        }
        current.performClick();
    }

    @Test
    public void homeListShowsTheRegionsLatestTendersRefreshesAndOpensARow() {
        // Setting Address before the start makes the tab load 上海, which shows as the region name.
        // Six rows come back, all with that area, and item 0 is tender 1002.
        PreferenceUtils.setPrefString(context(), "Address", "上海");
        MainActivity main = startMain();
        ListView list = homeList(main);
        assertEquals("上海", text(main, R.id.home_fragment_name));
        assertEquals(6, list.getAdapter().getCount());
        for (int i = 0; i < 6; i++) {
            assertEquals("上海", ((HomeHotBean) list.getAdapter().getItem(i)).getArea());
        }
        assertEquals("1002", ((HomeHotBean) list.getAdapter().getItem(0)).getId());

        // a new tender in the region shows first after a pull to refresh
        server.tenders.add(JSON.parseObject("{\"id\":\"1099\",\"title\":\"上海市新发布公告\","
                + "\"fbrq\":\"2024-07-01 08:00:00\",\"province\":\"上海\",\"zbtype\":\"招标\",\"zbfl\":\"zbfl01\",\"content\":\"\"}"));
        // The pull fetches the list again, so the count goes from 6 to 7 and the added tender 1099
        // moves to index 0.
        pullDown(main.findViewById(R.id.refresh_layout));
        waitFor(() -> list.getAdapter().getCount() == 7);
        assertEquals("上海市新发布公告", ((HomeHotBean) list.getAdapter().getItem(0)).getTitle());

        // settle lays out the refreshed rows so that getChildAt(0) is item 0's view. The tap goes
        // to home_fragment_next inside the row, not to the row itself, and passes the tender's id
        // and title as extras.
        settle();
        list.getChildAt(0).findViewById(R.id.home_fragment_next).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(HotDetaActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1099", detail.getStringExtra("topicId"));
        assertEquals("上海市新发布公告", detail.getStringExtra("title"));
    }

    @Test
    public void aFailedRefreshKeepsTheListAndItsOfflineCopy() {
        MainActivity main = startMain();
        ListView list = homeList(main);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.refresh_layout);
        // The first start loaded twenty rows. After tenderListsFail the pull gets a failure, and
        // the spinner must stop while the twenty rows stay rather than being cleared.
        tenderListsFail();
        pullDown(refresh);
        waitFor(HomeTabTest::failureShown);
        settle();
        assertFalse(refresh.isRefreshing());
        assertEquals(20, list.getAdapter().getCount());

        // An offline start then shows the same twenty rows, beginning with 1001, from the first
        // successful load. The failed pull left no mark on them.
        setOnline(false);
        ListView offline = homeList(startMain());
        assertEquals(20, offline.getAdapter().getCount());
        assertEquals("1001", ((HomeHotBean) offline.getAdapter().getItem(0)).getId());
    }

    @Test
    public void fewerThanFourHotWordsAreShownAndKeptForOffline() {
        // Keeps only the server's first three hot words. The fourth slot must show an empty
        // string, and the offline start shows the same three words plus an empty fourth.
        server.hotWords.subList(3, server.hotWords.size()).clear();
        MainActivity main = startMain();
        homeList(main);
        waitFor(() -> text(main, R.id.top_search_three).equals("监控"));
        assertEquals("", text(main, R.id.top_search_four));

        setOnline(false);
        MainActivity offline = startMain();
        homeList(offline);
        assertEquals(Arrays.asList("医院", "学校", "监控", ""), Arrays.asList(text(offline, R.id.top_search_one),
                text(offline, R.id.top_search_two), text(offline, R.id.top_search_three), text(offline, R.id.top_search_four)));
    }

    /** The last row's date, bound into a row view that showed the first: as a list reuses rows when scrolled. */
    private static String lastDateInAReusedRow(ListView list, int timeId) {
        // getView with a null convertView inflates a fresh row bound to item 0. Passing that row
        // back as the convertView for the last item reuses it, so a field the adapter skips for an
        // empty date would still show item 0's date.
        View row = list.getAdapter().getView(0, null, list);
        list.getAdapter().getView(list.getAdapter().getCount() - 1, row, list);
        return ((TextView) row.findViewById(timeId)).getText().toString();
    }

    @Test
    public void aReusedRowShowsNoDateForATenderWithoutOne() {
        // Tender 1098 has an empty fbrq and is the seventh 上海 tender. It is the last row on the
        // home list and the 更多 list, and also in the 医院 search results, where two rows match.
        server.tenders.add(JSON.parseObject("{\"id\":\"1098\",\"title\":\"上海市第六人民医院保洁服务项目招标公告\","
                + "\"fbrq\":\"\",\"province\":\"上海\",\"zbtype\":\"招标\",\"zbfl\":\"zbfl03\",\"content\":\"\"}"));
        PreferenceUtils.setPrefString(context(), "Address", "上海");
        // Being logged in lets 更多 start HotListActivity instead of showing the login dialog that
        // moreAsksLoggedOutUsersToLogIn checks.
        login("2");
        MainActivity main = startMain();
        ListView home = homeList(main);
        // Also waiting for the first hot word ensures top_search_one is bound before it is tapped
        // further down.
        waitFor(() -> home.getAdapter().getCount() == 7 && text(main, R.id.top_search_one).equals("医院"));
        assertEquals("", lastDateInAReusedRow(home, R.id.home_hot_item_time));

        main.findViewById(R.id.home_fragment_more).performClick();
        // The recorded Intent is built into a real HotListActivity so its own list can be checked.
        // Its rows load on their own and are waited for before the reuse check.
        HotListActivity more = Robolectric.buildActivity(HotListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView hot = (ListView) more.findViewById(R.id.attention_listview);
        waitFor(() -> hot.getAdapter() != null && hot.getAdapter().getCount() == 7);
        assertEquals("", lastDateInAReusedRow(hot, R.id.attention_item_time));

        main.findViewById(R.id.top_search_one).performClick();
        // Tapping top_search_one starts SearchListActivity for that word; the last of its two rows
        // is 1098.
        SearchListActivity search = Robolectric.buildActivity(SearchListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView found = (ListView) search.findViewById(R.id.searchlist_listview);
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 2);
        assertEquals("", lastDateInAReusedRow(found, R.id.myfootprint_item_time));
    }

    @Test
    public void aFixWithoutAnAddressLeavesTheRegionToChoose() {
        // Coarse location is granted so that ProvinceChooseActivity asks for a location. The two
        // properties are empty, so the result has no province and no city. The screen must keep
        // its 正在定位... text and stay open rather than pick a region.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        System.setProperty("baidu.location.province", "");
        System.setProperty("baidu.location.city", "");
        try {
            ProvinceChooseActivity province = Robolectric.buildActivity(ProvinceChooseActivity.class).setup().get();
            settle();
            assertEquals("正在定位...", text(province, R.id.provincechoose_now));
            assertFalse(province.isFinishing());
        } finally {
            // The properties are cleared in finally, so they do not leak into later tests in the
            // same JVM even when an assertion here fails.
            System.clearProperty("baidu.location.province");
            System.clearProperty("baidu.location.city");
        }
    }

    @Test
    public void hotWordsChangeAndSearchAndOfflineTheTabShowsTheCachedListAndLatestWords() {
        login("2");
        MainActivity main = startMain();
        homeList(main);
        waitFor(() -> text(main, R.id.top_search_one).equals("医院"));
        // No region was set before this start, so tapping the second hot word sends it as the
        // title with 全国 as the location.
        main.findViewById(R.id.top_search_two).performClick();
        Intent word = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchListActivity.class.getName(), word.getComponent().getClassName());
        assertEquals("学校", word.getStringExtra("title"));
        assertEquals("全国", word.getStringExtra("location"));
        // 换一批 goes round the server's twelve words and back to the first four
        for (String first : new String[]{"绿化", "办公家具", "医院"}) {
            main.findViewById(R.id.top_search_exchange).performClick();
            waitFor(() -> text(main, R.id.top_search_one).equals(first));
        }
        // The offline start shows the cached twenty rows and the four words showing after the last
        // 换一批, which are the first four again.
        setOnline(false);
        MainActivity offline = startMain();
        ListView list = homeList(offline);
        assertEquals(20, list.getAdapter().getCount());
        assertEquals("1001", ((HomeHotBean) list.getAdapter().getItem(0)).getId());
        assertEquals(Arrays.asList("医院", "学校", "监控", "道路"), Arrays.asList(text(offline, R.id.top_search_one),
                text(offline, R.id.top_search_two), text(offline, R.id.top_search_three), text(offline, R.id.top_search_four)));
    }

    @Test
    public void backFromNetworkSettingsTheListReloadsForTheLocatedRegion() {
        // Only locationAddress is set and there is no network, so the start shows 广东 and opens the
        // no-network dialog. Its confirm button starts the system settings action for a result.
        PreferenceUtils.setPrefString(context(), "locationAddress", "广东");
        setOnline(false);
        MainActivity main = startMain();
        assertEquals("广东", text(main, R.id.home_fragment_name));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getWindow().findViewById(R.id.dialog_sure).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("android.settings.SETTINGS", settings.intent.getAction());
        // The network is turned back on before the result is delivered, because the result handler
        // reloads the list and that reload needs it. A cancelled result still brings six 广东
        // tenders.
        setOnline(true);
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        ListView list = homeList(main);
        assertEquals("广东", text(main, R.id.home_fragment_name));
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("广东", ((HomeHotBean) list.getAdapter().getItem(5)).getArea());
    }

    @Test
    public void categoriesAreFetchedAtStartAndAGridTapSearchesThatCategory() {
        MainActivity main = secondStart();
        GridView grid = (GridView) main.findViewById(R.id.home_gridview);
        // 不限, 其它, 办公文教 and 服装家电 are left out of the twelve
        assertEquals(8, grid.getAdapter().getCount());
        assertEquals("工程建设", ((HomePageBean) grid.getAdapter().getItem(0)).getTitle());
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchListActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("医疗卫生", search.getStringExtra("type"));
        assertEquals("zbfl03", search.getStringExtra("code"));
        assertEquals("全国", search.getStringExtra("location"));
    }

    @Test
    public void bannerTapsOpenTheirTargetsOnceLoggedIn() {
        MainActivity main = secondStart();
        LinearLayout points = (LinearLayout) ((BannerViewPager) main.findViewById(R.id.banner_3d)).getChildAt(1);
        // One dot per page, matching the five banners whose entries the taps below read from
        // server.banners.
        assertEquals(5, points.getChildCount());
        // Logged out, page 0 starts LoginActivity; after login("2") the same page starts
        // VipActivity. Page 1 starts a search, page 3 a WebViewActivity of type 1 with the
        // linkUrl, and page 4 one of type 2 with the imageText. Page 2 starts a new MainActivity
        // and finishes this one, so it is tapped last.
        tapBanner(main, 0);
        assertEquals(LoginActivity.class, started(main));

        login("2");
        tapBanner(main, 0);
        assertEquals(VipActivity.class, started(main));
        tapBanner(main, 1);
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("全国", search.getStringExtra("location"));
        tapBanner(main, 3);
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("1", link.getStringExtra("type"));
        assertEquals(server.banners.get(3).getString("linkUrl"), link.getStringExtra("linkUrl"));
        tapBanner(main, 4);
        Intent text = shadowOf(main).getNextStartedActivity();
        assertEquals("2", text.getStringExtra("type"));
        assertEquals(server.banners.get(4).getString("imageText"), text.getStringExtra("imageText"));
        tapBanner(main, 2);
        Intent company = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), company.getComponent().getClassName());
        assertEquals("2", company.getStringExtra("type"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void theLocatedRegionIsSentAndAChosenRegionReloadsTheList() {
        // Location is granted so the tab can locate the phone. Waiting for the area pref means the
        // located region is stored before the position button is tapped.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = startMain();
        homeList(main);
        waitFor(() -> !PreferenceUtils.getPrefString(context(), "area", "").isEmpty());
        main.findViewById(R.id.home_fragment_position).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ProvinceChooseActivity.class.getName(), choose.intent.getComponent().getClassName());

        // The chooser is built from the Intent that main started for a result, so its result can
        // be fed back through receiveResult. It lists every server province and shows the located
        // 北京 at the top; tapping that finishes it with result code 1.
        ProvinceChooseActivity province = Robolectric.buildActivity(ProvinceChooseActivity.class, choose.intent).setup().get();
        ListView provinces = (ListView) province.findViewById(R.id.provincechoose_listview);
        assertEquals(server.provinces.size(), provinces.getAdapter().getCount());
        waitFor(() -> text(province, R.id.provincechoose_now).equals("北京"));
        province.findViewById(R.id.provincechoose_now).performClick();
        assertTrue(province.isFinishing());
        assertEquals(1, shadowOf(province).getResultCode());

        // Delivering code 1 with the chooser's result Intent makes main store 北京 as
        // locationAddress and reload six 北京 tenders. The server's phoneArea holds 北京市 as both the
        // province and the city.
        shadowOf(main).receiveResult(choose.intent, 1, shadowOf(province).getResultIntent());
        final ListView list = (ListView) main.findViewById(R.id.home_fragment_listview);
        waitFor(() -> list.getAdapter().getCount() == 6);
        assertEquals("北京", text(main, R.id.home_fragment_name));
        assertEquals("北京", PreferenceUtils.getPrefString(context(), "locationAddress", ""));
        assertEquals("北京市", server.phoneArea.getString("province"));
        assertEquals("北京市", server.phoneArea.getString("city"));
        for (int i = 0; i < 6; i++) {
            assertEquals("北京", ((HomeHotBean) list.getAdapter().getItem(i)).getArea());
        }
    }

    @Test
    public void moreAsksLoggedOutUsersToLogIn() {
        MainActivity main = startMain();
        homeList(main);
        main.findViewById(R.id.home_fragment_more).performClick();
        // Logged out, 更多 starts nothing and shows a dialog; only the dialog's confirm button
        // starts LoginActivity.
        assertNull(shadowOf(main).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.dialog_sure).performClick();
        assertEquals(LoginActivity.class, started(main));
    }

    /** Opens 更多 from the home tab and scrolls its list to the end. */
    private HotListActivity moreAndScrollToEnd(String userId) {
        // One test calls this twice with different users. Each call logs in and builds a fresh
        // MainActivity and HotListActivity, so the two lists share only the server and the prefs.
        login(userId);
        MainActivity main = startMain();
        homeList(main);
        main.findViewById(R.id.home_fragment_more).performClick();
        Intent more = shadowOf(main).getNextStartedActivity();
        HotListActivity hot = Robolectric.buildActivity(HotListActivity.class, more).setup().get();
        final ListView list = (ListView) hot.findViewById(R.id.attention_listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
        // Selecting row 19 of 20 and then sending an idle scroll state mimics a scroll that stops
        // at the end. The settle between them lays out the selection, so the last visible row is
        // the last one.
        list.setSelection(19);
        settle();
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
        return hot;
    }

    @Test
    public void moreListPagesOnForMembersOnly() {
        // User 1 is passed to member and pages on to forty rows ending at 1040. User 2 gets the
        // members-only toast and keeps twenty rows starting at 1001.
        member("1", 200);
        HotListActivity member = moreAndScrollToEnd("1");
        final ListView list = (ListView) member.findViewById(R.id.attention_listview);
        waitFor(() -> list.getAdapter().getCount() == 40);
        assertEquals("1040", ((MyAttentionBean) list.getAdapter().getItem(39)).getId());
        // The member run must show no toast at all, so the toast awaited below can only come from
        // the second user's run.
        assertNull(ShadowToast.getTextOfLatestToast());

        HotListActivity other = moreAndScrollToEnd("2");
        waitFor(() -> "购买会员查看更多".equals(ShadowToast.getTextOfLatestToast()));
        ListView page1 = (ListView) other.findViewById(R.id.attention_listview);
        assertEquals(20, page1.getAdapter().getCount());
        assertEquals("1001", ((MyAttentionBean) page1.getAdapter().getItem(0)).getId());
    }

    @Test
    public void moreListStopsItsSpinnerAndKeepsItsRowsWhenAReloadFails() {
        login("2");
        MainActivity main = startMain();
        homeList(main);
        main.findViewById(R.id.home_fragment_more).performClick();
        HotListActivity hot = Robolectric.buildActivity(HotListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) hot.findViewById(R.id.attention_listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) hot.findViewById(R.id.refresh_layout);

        // The first pull fails before it reaches the server and must still stop the spinner.
        // StubServer.start is called before the second pull, which gets the tender-list failure
        // toast instead.
        System.setProperty("https.proxyPort", "9"); // the server out of reach
        pullDown(refresh);
        waitFor(() -> !refresh.isRefreshing());

        StubServer.start();
        tenderListsFail();
        pullDown(refresh);
        waitFor(HomeTabTest::failureShown);
        settle();
        assertFalse(refresh.isRefreshing());
        // After both failures the first row still opens tender 1001, so the rows kept are the
        // original ones.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = shadowOf(hot).getNextStartedActivity();
        assertEquals(HotDetaActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001", detail.getStringExtra("topicId"));
    }

    @Test
    public void bannerPagesLoadTheLinkOrTheTextAndAVipLinkOpensVip() throws Exception {
        login("2");
        MainActivity main = secondStart();
        tapBanner(main, 3);
        Intent link = shadowOf(main).getNextStartedActivity();
        tapBanner(main, 4);
        Intent html = shadowOf(main).getNextStartedActivity();

        // The link Intent becomes a WebViewActivity that loads the banner's linkUrl. The page
        // fetched from that URL holds an href, cut out between href=" and the next quote, that
        // points to a VIP plan.
        WebViewActivity linked = Robolectric.buildActivity(WebViewActivity.class, link).setup().get();
        WebView web = (WebView) linked.findViewById(R.id.webView);
        String url = server.banners.get(3).getString("linkUrl");
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // the page the server serves links to a VIP plan
        String page = TenderDetailTest.get(url);
        String href = page.substring(page.indexOf("href=\"") + 6, page.indexOf('"', page.indexOf("href=\"") + 6));
        assertTrue(href, href.startsWith("zbgj://vip?id="));
        // an ordinary link is followed in the page
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://bids.example/api-web/index.html"));
        assertNull(shadowOf(linked).getNextStartedActivity());
        assertFalse(linked.isFinishing());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, href);
        Intent vip = shadowOf(linked).getNextStartedActivity();
        assertEquals(VipActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals(href.substring(href.indexOf('=') + 1), vip.getStringExtra("vip"));
        assertTrue(linked.isFinishing());

        // The imageText Intent shows the banner's HTML through loadDataWithBaseURL as text/html
        // rather than by loading a URL.
        WebViewActivity text = Robolectric.buildActivity(WebViewActivity.class, html).setup().get();
        ShadowWebView.LoadDataWithBaseURL shown = shadowOf((WebView) text.findViewById(R.id.webView)).getLastLoadDataWithBaseURL();
        assertEquals(server.banners.get(4).getString("imageText"), shown.data);
        assertEquals("text/html", shown.mimeType);
    }
}
