/*
 * Starts StubServer and opens MainActivity twice under Robolectric on a fixed 360x640dp xhdpi
 * screen with native graphics. Only the second opening is measured, so what it shows comes from
 * data the first opening left behind. After applying a status-bar inset by hand, it lays the
 * window out again, prints every visible non-empty text and saves a PNG of the whole decor view.
 */
package com.zt.callforbids;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * The start: the stand-in server, then MainActivity through MyApplication under Robolectric, opened twice.
 * Prints the texts on screen and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        StubServer.start();
        // Starts as null, but the loop always runs twice, so it holds the second opening when the
        // drawing code reads it.
        MainActivity activity = null;
        // the home tab shows the banner and categories that the first opening stored
        for (int opening = 0; opening < 2; opening++) {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Thirty rounds of a 100 ms sleep followed by draining the main looper give each
            // opening about three seconds: the sleep lets background requests finish, and the idle
            // runs whatever they posted back to the main thread.
            for (int i = 0; i < 30; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
        }
        View decor = activity.getWindow().getDecorView();
        // the host's part: the status bar's inset reaches the views, so fitsSystemWindows pads as on a device
        int statusBar = activity.getResources().getDimensionPixelSize(
                activity.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        decor.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.statusBars(), Insets.of(0, statusBar, 0, 0)).build());
        // Measuring and laying out again at the unchanged size makes the padding from the new
        // inset take effect before drawing; EXACTLY keeps the decor at its current width and
        // height.
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        printTexts(decor);
        // The bitmap matches the decor size, and drawing into it produces real pixels only because
        // the class runs in NATIVE graphics mode.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws and the test fails
        // here.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
    }

    /**
     * Walks the tree depth-first in child order; a view that is not VISIBLE is skipped together
     * with its whole subtree, so hidden or gone texts never print.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
