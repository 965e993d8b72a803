/*
 * SwipeRefreshLayout subclass with no added behaviour, used from XML through its two-argument
 * constructor.
 */
package com.zt.callforbids.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * 首页的下拉刷新控件
 */
public class SunnySwipeRefreshLayout extends SwipeRefreshLayout {

    public SunnySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
