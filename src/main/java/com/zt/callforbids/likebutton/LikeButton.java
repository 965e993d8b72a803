package com.zt.callforbids.likebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zt.callforbids.R;

/**
 * 收藏按钮：点击切换收藏状态（icon_sc_y 已收藏，icon_sc_l 未收藏），并回调OnLikeListener
 */
public class LikeButton extends ImageView implements View.OnClickListener {

    private boolean isChecked;//是否已收藏
    private OnLikeListener likeListener;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLiked(false);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        setLiked(!isChecked);
        if (likeListener != null) {
            if (isChecked) {
                likeListener.liked(this);
            } else {
                likeListener.unLiked(this);
            }
        }
    }

    public void setLiked(boolean status) {
        isChecked = status;
        setImageResource(isChecked ? R.mipmap.icon_sc_y : R.mipmap.icon_sc_l);
    }

    public boolean isLiked() {
        return isChecked;
    }

    public void setOnLikeListener(OnLikeListener likeListener) {
        this.likeListener = likeListener;
    }
}
