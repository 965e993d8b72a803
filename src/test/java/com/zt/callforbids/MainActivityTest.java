/*
 * Robolectric tests of MainActivity, run against StubServer through the Screens base class. Each
 * test starts the activity, drives it with clicks, key events and broadcasts, and waits for the
 * server's answers with waitFor or settle. They check that the tabs swap fragments and colours,
 * that a newer server version brings the update dialog and a download through DownloadManager,
 * that only an APK signed like the installed app is installed, that a refused storage permission
 * leads to the app's settings page, that crash and launch logs reach the server, and that two back
 * presses leave the app.
 */
package com.zt.callforbids;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zt.callforbids.fragment.HomeFragment;
import com.zt.callforbids.fragment.MyFragment;
import com.zt.callforbids.fragment.SearchFragment;
import com.zt.callforbids.fragment.SubscriptionFragment;
import com.zt.callforbids.utils.GjsonUtil;
import com.zt.callforbids.utils.PreferenceUtils;
import com.zt.callforbids.utils.ToStrUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's own jobs: tabs, update, crash log, launch log and provinces, back to leave. */
public class MainActivityTest extends Screens {

    /**
     * Build.BRAND is a static field that versionRules overwrites; keeping the value from
     * construction lets restoreBrand put it back so later tests in the same JVM see the real
     * brand.
     */
    private final String brand = Build.BRAND;

    @After
    public void restoreBrand() {
        ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
    }

    private static MainActivity start() {
        // setup runs the activity through create, start, post-create, resume and visible.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The one shown tab: its fragment alone is shown, its icon and text red, the others grey. */
    private static void assertTab(MainActivity a, int tab, Class<? extends Fragment> fragment) {
        // The four arrays run in parallel by tab index, from 0 (home) to 3 (my).
        int[] images = {R.id.tab1image, R.id.tab2image, R.id.tab3image, R.id.tab4image};
        int[] texts = {R.id.tab1text, R.id.tab2text, R.id.tab3text, R.id.tab4text};
        int[] red = {R.mipmap.index_red, R.mipmap.subscribe_red, R.mipmap.qiye_red, R.mipmap.my_red};
        int[] gray = {R.mipmap.index_gray, R.mipmap.subscribe_gray, R.mipmap.qiye_gray, R.mipmap.my_gray};
        for (int i = 0; i < 4; i++) {
            ImageView image = (ImageView) a.findViewById(images[i]);
            // getCreatedFromResId tells which resource the drawable was loaded from, so this
            // checks that the red or grey icon was swapped in, not only its colour.
            assertEquals(i == tab ? red[i] : gray[i], shadowOf(image.getDrawable()).getCreatedFromResId());
            int color = a.getResources().getColor(i == tab ? R.color.red : R.color.tab_bottom_text_color_nor);
            assertEquals(color, ((TextView) a.findViewById(texts[i])).getCurrentTextColor());
        }
        // Exactly one of the fragments added to the manager may be visible, and it must be of the
        // expected class.
        List<Fragment> shown = new ArrayList<Fragment>();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                shown.add(f);
            }
        }
        assertEquals(1, shown.size());
        assertTrue(fragment.isInstance(shown.get(0)));
    }

    @Test
    public void tabsShowTheirFragmentAndTypeTwoOpensTheCompanyTab() {
        MainActivity a = start();
        settle();
        assertTab(a, 0, HomeFragment.class);
        a.findViewById(R.id.tab2).performClick();
        settle();
        assertTab(a, 1, SubscriptionFragment.class);
        a.findViewById(R.id.tab3).performClick();
        settle();
        assertTab(a, 2, SearchFragment.class);
        a.findViewById(R.id.tab4).performClick();
        settle();
        assertTab(a, 3, MyFragment.class);
        a.findViewById(R.id.tab1).performClick();
        settle();
        assertTab(a, 0, HomeFragment.class);

        // HomeFragment's "company" banner
        Intent company = new Intent(context(), MainActivity.class).putExtra("type", "2");
        // The extra "type" set to "2" makes a new MainActivity open on tab index 2 instead of the
        // home tab.
        MainActivity b = Robolectric.buildActivity(MainActivity.class, company).setup().get();
        settle();
        assertTab(b, 2, SearchFragment.class);
    }

    private static Dialog updateDialog() {
        // Only a showing dialog that contains R.id.banben_miaoshu counts as the update dialog, so
        // other dialogs, such as the settings prompt, give null.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.banben_miaoshu) != null ? d : null;
    }

    /** In DownloadManager's place: the server's file lands at the request's destination, then the download completes. */
    public static Intent completeDownload(Activity a, DownloadManager.Request request) throws IOException {
        // Fetches the request's URI from the server over a real connection, writes the bytes to
        // the request's destination, marks the request successful, then broadcasts
        // ACTION_DOWNLOAD_COMPLETE and idles the looper so the app's receiver runs before this
        // returns. The intent is returned so that tests can send it again.
        File apk = new File(shadowOf(request).getDestination().getPath());
        apk.getParentFile().mkdirs();
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        a.sendBroadcast(complete);
        ShadowLooper.idleMainLooper();
        return complete;
    }

    @Test
    public void newerVersionDownloadsTheApkAndInstallsOnlyThisAppsOwn() throws Exception {
        // The server now reports a version above the installed one, so the update dialog appears.
        server.appVersion.put("appVersion", "2.1.0");
        // as on a device, the public Downloads folder lies in external storage (FileProvider's external-path)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The permission is granted in advance, so confirming goes straight to the download with
        // no permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File old = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "callforbids.apk");
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), "last update".getBytes("UTF-8")); // a device would save the new one under another name
        MainActivity a = start();
        waitFor(() -> updateDialog() != null);
        Dialog d = updateDialog();
        assertEquals(server.appVersion.getString("upgradeDesc"),
                ((TextView) d.findViewById(R.id.banben_miaoshu)).getText().toString());

        d.findViewById(R.id.choose_queding).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(d.isShowing());
        // Confirming removes the old file of the same name before the new download is queued.
        assertFalse(old.exists());
        DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        // The private field downloadId is read by reflection, so renaming it in MainActivity
        // breaks this test.
        long id = ReflectionHelpers.getField(a, "downloadId");
        DownloadManager.Request request = shadowOf(dm).getRequest(id);
        assertEquals(server.appVersion.getString("upgradeUrl"), shadowOf(request).getUri().toString());
        File apk = new File(shadowOf(request).getDestination().getPath());
        assertEquals("callforbids.apk", apk.getName());

        Intent complete = completeDownload(a, request);
        // No archive info is registered for the downloaded file yet, so the app shows 下载失败 and
        // starts no install.
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // an APK of this app signed by another key is refused too; signed as this app it is installed
        Signature own = new Signature("0102030405");
        // The installed app is given a single signature to compare against.
        shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).signatures =
                new Signature[]{own};
        PackageInfo archive = new PackageInfo();
        archive.packageName = a.getPackageName();
        archive.signatures = new Signature[]{new Signature("0a0b0c")};
        // Archive info is registered for the exact downloaded path, with the same package name but
        // a different signature.
        shadowOf(a.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
        // Clears the earlier toast so that the assertion below can only match a toast caused by
        // this broadcast.
        ShadowToast.reset();
        // The same completion intent is sent again; the file from the first completion is still at
        // its destination.
        a.sendBroadcast(complete);
        ShadowLooper.idleMainLooper();
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // Now the archive's signature equals the installed one, so the same broadcast leads to an
        // install.
        archive.signatures = new Signature[]{own};
        a.sendBroadcast(complete);
        ShadowLooper.idleMainLooper();
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is offered through a content URI of the app's own "<package>.fileprovider"
        // authority, not through a file path.
        assertTrue(install.getData().toString().startsWith("content://" + a.getPackageName() + ".fileprovider/"));
    }

    @Test
    public void storageRefusedForGoodLeadsToTheAppsSettings() {
        // No storage permission is granted here, so confirming makes RxPermissions request it.
        server.appVersion.put("appVersion", "2.1.0");
        MainActivity a = start();
        waitFor(() -> updateDialog() != null);
        Dialog d = updateDialog();
        d.findViewById(R.id.choose_queding).performClick();
        ShadowLooper.idleMainLooper();
        // the platform's answer: refused, with "don't ask again"
        android.app.Fragment asking = a.getFragmentManager().findFragmentByTag("RxPermissions");
        // Delivers the denial straight to the fragment that RxPermissions added under the tag
        // "RxPermissions".
        asking.onRequestPermissionsResult(42, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        // After the refusal the update dialog is gone, nothing is queued with DownloadManager, and
        // a dialog with the permission message is the latest one shown.
        assertFalse(d.isShowing());
        DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(dm).getRequestCount());
        View shown = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(findText(shown, "存储权限已被禁止，请到设置中开启") != null);
        // Its sure button opens the app's details settings for this package and closes that
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + a.getPackageName(), settings.getDataString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void versionRules() {
        // ipPad pads every dot-separated segment to two digits, so the padded forms sort as
        // strings in numeric order: "02.00.01" comes after "01.10.00", while "2.0.1" as a plain
        // string would not come after "10.2.13".
        assertEquals("02.00.01", MainActivity.ipPad("2.0.1"));
        assertEquals("10.02.13", MainActivity.ipPad("10.2.13"));

        // same version: no dialog and no dot
        start();
        // The first action log shows that the startup calls went out; settle then gives the
        // version answer time to arrive before the check that no dialog appeared.
        waitFor(() -> !server.actionLogs.isEmpty());
        settle();
        assertNull(updateDialog());

        // segments compare as numbers: 2.0.1 is newer than 1.10.0
        PreferenceUtils.setPrefString(context(), "VersionName", "1.10.0");
        start();
        waitFor(() -> updateDialog() != null);
        updateDialog().dismiss();

        // on the listed brands only the red dot
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "HUAWEI");
        MainActivity a = start();
        View dot = a.findViewById(R.id.tab_banben_number);
        waitFor(() -> dot.getVisibility() == View.VISIBLE);
        assertNull(updateDialog());
    }

    /**
     * The crash log the app looks for, in the app's internal files directory.
     */
    private static File crashLog() {
        return new File(context().getFilesDir(), "crash.log");
    }

    @Test
    public void crashLogIsUploadedOnceAndDeleted() throws Exception {
        // A crash log is written before the activity starts, as if a previous run had crashed.
        Files.write(crashLog().toPath(), "java.lang.IllegalStateException: boom".getBytes("UTF-8"));
        start();
        // The file's deletion marks the end of the upload; exactly one record must have reached
        // the server.
        waitFor(() -> !crashLog().exists());
        assertEquals(1, server.crashLogs.size());
        JSONObject rec = server.crashLogs.get(0);
        assertEquals("crash.log", rec.getString("fileName"));
        assertTrue(rec.getString("log").contains("IllegalStateException: boom"));
        assertEquals("Android", rec.getJSONObject("params").getJSONObject("appInfo").getString("clientType"));

        // the next start has nothing to send
        start();
        // Waiting for the second start's action log and then settling gives it time to upload; the
        // count must stay at one.
        waitFor(() -> server.actionLogs.size() == 2);
        settle();
        assertEquals(1, server.crashLogs.size());
    }

    @Test
    public void noUploadWithoutACrashLog() {
        // Removes any crash log, so this start finds none.
        crashLog().delete();
        start();
        waitFor(() -> !server.actionLogs.isEmpty());
        settle();
        assertTrue(server.crashLogs.isEmpty());
    }

    private List<JSONObject> launchLogs() {
        List<JSONObject> logs = new ArrayList<JSONObject>();
        // Iterates over a copy because the server adds log entries from other threads while the
        // test reads them.
        for (JSONObject o : new ArrayList<JSONObject>(server.actionLogs)) {
            if ("launch".equals(o.getString("action"))) {
                logs.add(o);
            }
        }
        return logs;
    }

    @Test
    public void launchLogAtEveryResumeAndProvincesStored() throws Exception {
        login("1");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for both the first launch log and the provinces stored in the "area" preference,
        // which arrive independently.
        waitFor(() -> launchLogs().size() == 1
                && !PreferenceUtils.getPrefString(context(), "area", "").isEmpty());
        JSONObject log = launchLogs().get(0);
        assertEquals("openLaunch", log.getString("logType"));
        assertEquals("1", log.getString("userStatus"));
        assertEquals("1", log.getString("userId"));

        // The "area" preference holds JSON whose "obj" field is the province list; it must match
        // the server's list in length and begin with 全国.
        Map area = GjsonUtil.toMap(PreferenceUtils.getPrefString(context(), "area", ""));
        List<Map<String, Object>> provinces = GjsonUtil.json2List(ToStrUtil.Method(area.get("obj")));
        assertEquals(server.provinces.size(), provinces.size());
        assertEquals("全国", provinces.get(0).get("shortName"));

        // logged out (no state): status 3
        PreferenceUtils.setPrefString(context(), "state", "");
        // Pausing and resuming alone sends another launch log, now with userStatus "3" because the
        // "state" preference is empty.
        c.pause().resume();
        waitFor(() -> launchLogs().size() == 2);
        assertEquals("3", launchLogs().get(1).getString("userStatus"));
    }

    private static void back(Activity a) {
        // Only the key-down event is sent; that is enough for the activity to react.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        MainActivity a = start();
        back(a);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // more than two seconds later: only the toast again
        ReflectionHelpers.setField(a, "exitTime", System.currentTimeMillis() - 2500);
        ShadowToast.reset();
        back(a);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // A second press right after the first falls inside the window: the app starts the home
        // screen and kills its own process, which ShadowProcess records instead of ending the
        // test.
        back(a);
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
