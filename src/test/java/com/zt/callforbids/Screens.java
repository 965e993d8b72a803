/*
 * Base class for Robolectric screen tests. Before each test it starts StubServer and calls reset
 * on it; after each test it lets pending calls land and asserts that none went over plain HTTP.
 * The app runs on the main looper while server answers arrive on other threads, so waitFor and
 * settle alternate idling the main looper with short sleeps. login seeds the preferences of a
 * logged-in user, member changes a user's record on the server, and findText and shows look for
 * displayed text in a view tree.
 */
package com.zt.callforbids;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zt.callforbids.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** Base of the screen tests: the stand-in server from its seed, and waiting for the app's answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {

    protected StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start();
        server.reset();
    }

    /** The app sends nothing in clear text: every call it made came through https (the last ones let land first). */
    @After
    public void nothingWentOverPlainHttp() {
        // Settling first lets calls still in flight be recorded before plainCalls must be empty.
        settle();
        assertEquals(Collections.emptyList(), server.plainCalls);
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Logs a seed user in as the app's login does: prefs userId, state, phone, loginType. */
    protected void login(String userId) {
        PreferenceUtils.setPrefString(context(), "userId", userId);
        // state and phone are copied from the user's server record, so the preferences agree with
        // what the server holds.
        PreferenceUtils.setPrefString(context(), "state", server.user(userId).getString("state"));
        PreferenceUtils.setPrefString(context(), "phone", server.user(userId).getString("phone"));
        PreferenceUtils.setPrefString(context(), "loginType", "1");
    }

    /** Makes a seed user a member for the days given, on the server record, as a paid order would. */
    protected void member(String userId, int days) {
        // Only the server record changes; the preferences are untouched, so a state stored earlier
        // by login keeps its old value.
        server.user(userId).put("state", "0");
        server.user(userId).put("actualenddate", StubServer.daysFromNow(days));
    }

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    protected static void waitFor(Callable<Boolean> condition) {
        try {
            // At most 100 rounds of idle, check and a 50 ms sleep, so about 5 s of sleeping before
            // fail; an exception thrown by the condition becomes an AssertionError at once.
            for (int i = 0; i < 100; i++) {
                ShadowLooper.idleMainLooper();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(50);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    /** Lets pending answers arrive for a short while. */
    protected static void settle() {
        // Ten rounds of idle and a 50 ms sleep give about half a second; the final idle runs
        // whatever arrived during the last sleep. An interrupt ends it early.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The first shown view whose text is the given one, or null. */
    protected static TextView findText(View root, String text) {
        // An invisible or gone view hides its whole subtree. The search is depth-first and in
        // child order, and the whole text must match exactly.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Searches the activity's whole window, from the decor view down.
     */
    protected static boolean shows(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text) != null;
    }
}
