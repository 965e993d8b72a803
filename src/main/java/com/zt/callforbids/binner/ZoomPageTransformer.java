/*
 * Scales and fades each ViewPager page by its offset from the centre, which ViewPager passes to
 * transformPage. A page at offset 0 is full size, shrinking linearly to 0.85 scale and MIN_ALPHA
 * at one page width away, and held there beyond.
 */
package com.zt.callforbids.binner;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * @ClassName ZoomPageTransformer
 * @Description viewper缩小放大动画
 */
public class ZoomPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;//最小缩放比例
    private static final float MAX_SCALE = 1.0f;
    private float MIN_ALPHA = 1.0f;//最小透明度

    public ZoomPageTransformer() {
    }

    /**
     * alpha becomes the fade floor; the default constructor keeps 1.0, so pages then never fade.
     */
    public ZoomPageTransformer(float alpha) {
        MIN_ALPHA = alpha;
    }

    @Override
    public void transformPage(View page, float position) {

        if (position < -1) { //[-Infinity,-1)
            page.setScaleX(MIN_SCALE);
            page.setScaleY(MIN_SCALE);
            page.setAlpha(MIN_ALPHA);
        } else if (position < 1) { //[-1,1)
            // Example: position 0.5 gives 0.5*0.15+0.85 = 0.925; at ±1 it reaches 0.85, meeting
            // the outer branches without a jump.
            float scaleFactor = (1 - Math.abs(position)) * (MAX_SCALE - MIN_SCALE) + MIN_SCALE;
            if (position > 0) {
                page.setTranslationX(-scaleFactor);
            } else if (position < 0) {
                page.setTranslationX(scaleFactor);
            }
            page.setScaleY(scaleFactor);
            page.setScaleX(scaleFactor);
            // With alpha 0.5 at position 0.5: 0.5+0.5*0.5 = 0.75.
            page.setAlpha(MIN_ALPHA + (1 - MIN_ALPHA) * (1 - Math.abs(position)));

        } else { // [1,+Infinity]
            page.setScaleX(MIN_SCALE);
            page.setScaleY(MIN_SCALE);
            page.setAlpha(MIN_ALPHA);
        }


    }


}
