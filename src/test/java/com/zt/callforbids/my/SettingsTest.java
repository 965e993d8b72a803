/*
 * Covers the settings screen: cache size and clearing, the version label and update check against
 * the stub server's version record, downloading an update, logging out, and the about page. sure
 * answers the confirmation dialogs. logout finds the logout report in the server's action logs and
 * returns null until one arrives, which lets tests poll for it.
 */
package com.zt.callforbids.my;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zt.callforbids.MainActivity;
import com.zt.callforbids.MainActivityTest;
import com.zt.callforbids.R;
import com.zt.callforbids.Screens;
import com.zt.callforbids.activity.AboutActivity;
import com.zt.callforbids.activity.SetActivity;
import com.zt.callforbids.database.HomeDB;
import com.zt.callforbids.utils.PreferenceUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 设置 from the My tab: cache, update check, logout, about. */
public class SettingsTest extends Screens {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Every confirm dialog here shares the dialog_sure button, so tapping it in the latest dialog
     * accepts whichever dialog just opened.
     */
    private static void sure() {
        Dialog d = ShadowDialog.getLatestDialog();
        d.getWindow().findViewById(R.id.dialog_sure).performClick();
    }

    private JSONObject logout() {
        // Returns the first logout entry; null means none has reached the server yet.
        for (JSONObject log : server.actionLogs) {
            if ("logout".equals(log.getString("action"))) {
                return log;
            }
        }
        return null;
    }

    @Test
    public void cacheSizeIsShownAndClearedAndAboutOpens() throws Exception {
        login("1");
        File junk = new File(context().getCacheDir(), "pages.tmp");
        try (RandomAccessFile f = new RandomAccessFile(junk, "rw")) {
            // 1572864 bytes is 1.5 × 1048576, which the screen shows as 1.5M.
            f.setLength(1572864);
        }
        Activity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        assertEquals("1.5M", text(set, R.id.set_huancun));
        assertEquals("V2.0.1", text(set, R.id.set_code));
        set.findViewById(R.id.set_huancun_qingchu).performClick();
        sure();
        // After confirming, the size is recomputed as 0.0M and the file in the cache directory is
        // gone.
        assertEquals("0.0M", text(set, R.id.set_huancun));
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        assertFalse(junk.exists());

        set.findViewById(R.id.set_about).performClick();
        Intent about = shadowOf(set).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        Activity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        // The about page shows the app name with the same version label as the settings screen.
        assertTrue(shows(aboutScreen, "招标管家 V2.0.1"));
    }

    @Test
    public void updateCheckComparesVersionsSegmentBySegment() {
        login("1");
        shadowOf((Application) context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final Activity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        settle();

        server.appVersion.put("appVersion", "1.10.0"); // older than 2.0.1, though "1100" > "201" as plain numbers
        ShadowToast.reset();
        set.findViewById(R.id.set_gengxing).performClick();
        // With 1.10.0 the first segments compare 1 < 2, so no update is offered, even though the
        // joined digits would be larger.
        waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        server.appVersion.put("appVersion", "2.0.10");
        // With 2.0.10 the first two segments match and 10 > 1 in the third, so the update dialog
        // opens with the server's description.
        set.findViewById(R.id.set_gengxing).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView desc = (TextView) ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.banben_miaoshu);
        assertEquals(server.appVersion.getString("upgradeDesc"), desc.getText().toString());
    }

    @Test
    public void updateReplacesAnOldApkAndInstallsNoOtherApk() throws Exception {
        login("1");
        server.appVersion.put("appVersion", "2.1.0");
        // Public directories are pointed at the shadow external storage, so the download folder is
        // a real path the test can write to and check.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        shadowOf((Application) context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "callforbids.apk");
        apk.getParentFile().mkdirs();
        // A stale file sits under the target name before the update starts.
        Files.write(apk.toPath(), "last update".getBytes("UTF-8")); // a device would save the new one under another name
        Activity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        settle();
        set.findViewById(R.id.set_gengxing).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.choose_queding).performClick();
        // Confirming the update deletes the stale file before the download is queued.
        assertFalse(apk.exists());

        DownloadManager dm = (DownloadManager) set.getSystemService(Context.DOWNLOAD_SERVICE);
        // downloadId is a field of the activity, read by reflection to find the request it queued.
        DownloadManager.Request request = shadowOf(dm).getRequest(ReflectionHelpers.getField(set, "downloadId"));
        // The request saves to the very path the stale file had.
        assertEquals(apk.getPath(), shadowOf(request).getDestination().getPath());
        MainActivityTest.completeDownload(set, request);
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        // After completeDownload the screen reports 下载失败 and starts no activity, so no installer
        // is opened for whatever file is at that path.
        assertNull(shadowOf(set).getNextStartedActivity());
    }

    @Test
    public void logoutClearsTheSessionAndTheMyTabShowsLoggedOut() {
        login("1");
        // A loginWay of 2 is what the logout report later names pwd.
        PreferenceUtils.setPrefString(context(), "loginWay", "2");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = c.get();
        main.findViewById(R.id.tab4).performClick();
        waitFor(() -> text(main, R.id.my_fragment_login).equals("张经理"));
        final HomeDB home = new HomeDB(context());
        home.open();
        // Waits until the home cache has rows, so its being empty after logout shows that logout
        // cleared it.
        waitFor(() -> home.getAll().getCount() > 0);

        main.findViewById(R.id.my_fragment_set).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The tab is paused before settings opens, so the later resume runs as returning to it
        // would.
        c.pause();
        Activity set = Robolectric.buildActivity(SetActivity.class, intent).setup().get();
        set.findViewById(R.id.set_exit).performClick();
        sure();
        assertTrue(set.isFinishing());
        // Each session key is checked separately, with the key as the message, so a failure names
        // it.
        for (String key : new String[]{"userId", "password", "loginType", "state", "phone", "mydata"}) {
            assertEquals(key, "", PreferenceUtils.getPrefString(context(), key, ""));
        }
        assertEquals(0, home.getAll().getCount());
        // The logout report reaches the server after the screen finishes, so it is awaited.
        waitFor(() -> logout() != null);
        JSONObject log = logout();
        assertEquals("pwd", log.getString("siginWay"));
        assertEquals("1", log.getString("userId"));

        // Resuming the same tab shows it logged out without rebuilding it.
        c.resume();
        waitFor(() -> text(main, R.id.my_fragment_login).equals("点击登录/注册"));
    }
}
