/*
 * Drives the app's fourth tab under Robolectric, first for a visitor, then for a member and for an
 * ordinary user seeded on the stub server. Each test builds a fresh MainActivity through myTab and
 * reads labels through text. Profile data arrives asynchronously, so checks on it go through
 * waitFor rather than running right after setup.
 */
package com.zt.callforbids.my;

import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zt.callforbids.MainActivity;
import com.zt.callforbids.R;
import com.zt.callforbids.Screens;
import com.zt.callforbids.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The fourth tab of MainActivity, logged out and logged in. */
public class MyTabTest extends Screens {

    private MainActivity myTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab4).performClick();
        settle();
        return main;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Whether the image loader has fetched this picture (the avatar views get what it fetched). */
    private static boolean loaded(String url) {
        // The image loader's memory-cache keys are the URL followed by an underscore and a size
        // suffix, so a prefix match finds the picture at whatever size it was decoded.
        for (String key : ImageLoader.getInstance().getMemoryCache().keys()) {
            if (key.startsWith(url + "_")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void loggedOutEveryEntryLeadsToLogin() {
        MainActivity main = myTab();
        assertEquals("点击登录/注册", text(main, R.id.my_fragment_login));
        for (int id : new int[]{R.id.my_fragment_login, R.id.my_fragment_head_one, R.id.my_fragment_information,
                R.id.my_fragment_footprint, R.id.my_fragment_attention, R.id.my_fragment_members,
                R.id.my_fragment_service, R.id.my_fragment_set}) {
            // getNextStartedActivity removes the intent it returns, so each pass checks only the
            // activity started by this click.
            main.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void loggedInShowsProfileVipLineAndDaysLeft() {
        // The 200 given here is what the tab later shows as 200 days left.
        member("1", 200);
        login("1");
        final MainActivity main = myTab();
        waitFor(() -> text(main, R.id.my_fragment_login).equals("张经理")
                && text(main, R.id.my_fragment_biaoti).equals("vip会员剩余200天"));
        // Only the first ten characters of the stored end date appear on screen, so the expected
        // label is cut the same way.
        String end = server.user("1").getString("actualenddate").substring(0, 10);
        assertEquals("VIP用户有效期至：" + end, text(main, R.id.my_fragment_phone));
        waitFor(() -> loaded("https://bids.example/api-web/upload/head/1.png"));
        // Once logged in, the name label stops being clickable and no longer leads to login.
        assertTrue(!main.findViewById(R.id.my_fragment_login).isClickable());
    }

    @Test
    public void ordinaryUserShowsAsOrdinary() {
        // User 2 is logged in without a member call, so both the name and the second line show
        // 普通用户.
        login("2");
        final MainActivity ordinary = myTab();
        waitFor(() -> text(ordinary, R.id.my_fragment_login).equals("普通用户")
                && text(ordinary, R.id.my_fragment_phone).equals("普通用户"));
    }
}
