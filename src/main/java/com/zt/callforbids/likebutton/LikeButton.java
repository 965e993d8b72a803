/*
 * Sets a fixed icon when inflated from layout; nothing here changes it afterwards, so any other
 * state comes from callers.
 */
package com.zt.callforbids.likebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zt.callforbids.R;

/**
 * 收藏按钮：显示未收藏图标（icon_sc_l）
 */
public class LikeButton extends ImageView {

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.mipmap.icon_sc_l);
    }
}
