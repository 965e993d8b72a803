/*
 * Wraps PopupWindow construction and adds a static helper that shows any PopupWindow below an
 * anchor.
 */
package com.zt.callforbids.utils;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 下拉菜单的PopupWindow
 */
public class MyPopupwindow extends PopupWindow {

    public MyPopupwindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    /**
     * Android 7.0起，高度为MATCH_PARENT的PopupWindow用showAsDropDown会盖住整个屏幕，
     * 所以先把高度设为anchor下方剩下的高度
     */
    public static void showAsDropDown(PopupWindow popupWindow, View anchor, int xoff, int yoff) {
        if (Build.VERSION.SDK_INT >= 24) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            // The height runs from the anchor's bottom edge on screen to the bottom of the
            // display: a 1920-pixel display with an anchor ending at 300 gives 1620.
            int height = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            popupWindow.setHeight(height);
        }
        popupWindow.showAsDropDown(anchor, xoff, yoff);
    }
}
