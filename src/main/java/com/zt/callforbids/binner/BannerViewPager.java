/*
 * Shows a horizontal carousel of images loaded from URLs, with neighbouring pages peeking in from
 * the sides, a row of dots marking the current page and optional automatic paging. The setting
 * methods only store values, except addPageMargin, which applies padding at once. initBanner and
 * every stored setting must therefore come before finishConfig, which builds the adapter, the dots
 * and the page listener and then starts the timer. Paging is driven by one self-reposting
 * Runnable, and every start or stop cancels it first, so at most one turn is ever queued.
 */
package com.zt.callforbids.binner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zt.callforbids.R;

import java.util.List;

/**
 * @ClassName BannerViewPager
 * @Description 轮播图：ViewPager显示网络图片，两侧露出相邻页（ZoomPageTransformer缩小），底部小圆点，可定时轮播
 */
public class BannerViewPager extends FrameLayout {

    private ViewPager mViewPager;
    private LinearLayout mPointLayout;//小圆点
    private List<String> mUrlList;//图片地址
    private int mPointSize;//小圆点直径 dp
    private int mPointBottom;//小圆点底部距离 dp
    private int mTimer;//轮播间隔 秒，0为不轮播
    private int mCorners;//圆角 dp
    private OnClickBannerListener mListener;
    /**
     * Set only by finishConfig; until then startTimer posts nothing, since onAttachedToWindow can
     * run before the URL list is known.
     */
    private boolean mConfigured;

    //自动翻到下一页
    private Runnable mTurnRunnable = new Runnable() {
        @Override
        public void run() {
            int next = mViewPager.getCurrentItem() + 1;
            // Wraps after the last page: with three images, page 2 goes to 3 % 3 = 0.
            mViewPager.setCurrentItem(next % mUrlList.size());
            // Reposts itself, so paging continues until removeCallbacks runs.
            postDelayed(this, mTimer * 1000L);
        }
    };

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        // Without this the side padding would clip the neighbouring pages instead of drawing them
        // in the padding strip.
        mViewPager.setClipToPadding(false);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPointLayout = new LinearLayout(context);
        addView(mPointLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public BannerViewPager initBanner(List<String> urlList, boolean isLoop) {
        // The list reference is kept as given and read again by the adapter and the timer, so it
        // must not be null by the time finishConfig runs.
        mUrlList = urlList;
        return this;
    }

    /**
     * @param sideMargin 左右露出相邻页的宽度 dp
     * @param pageMargin 页与页之间的距离 dp
     */
    public BannerViewPager addPageMargin(int sideMargin, int pageMargin) {
        // Padding on both sides narrows each page so its neighbours show in the margins; the dp
        // values are converted here.
        mViewPager.setPadding(dp(sideMargin), 0, dp(sideMargin), 0);
        mViewPager.setPageMargin(dp(pageMargin));
        return this;
    }

    public BannerViewPager addPoint(int pointSize) {
        mPointSize = pointSize;
        return this;
    }

    public BannerViewPager addPointBottom(int pointBottom) {
        mPointBottom = pointBottom;
        return this;
    }

    public BannerViewPager addStartTimer(int timer) {
        mTimer = timer;
        return this;
    }

    public BannerViewPager addRoundCorners(int corners) {
        mCorners = corners;
        return this;
    }

    //配置完成，生成页面和小圆点并开始轮播
    public BannerViewPager finishConfig() {
        final int size = mUrlList.size();
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.icon_stub)
                .showImageOnFail(R.mipmap.icon_stub)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(dp(mCorners)))
                .build();
        final ZoomPageTransformer transformer = new ZoomPageTransformer();
        mViewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // ViewPager算位置时带上了左内边距，减去后当前页为0
                int clientWidth = mViewPager.getWidth() - mViewPager.getPaddingLeft() - mViewPager.getPaddingRight();
                // With a 1080-pixel pager and 60 pixels of padding per side, clientWidth is 960
                // and 0.0625 is subtracted; the check skips the shift while the width is still
                // zero before layout.
                transformer.transformPage(page, clientWidth > 0 ? position - (float) mViewPager.getPaddingLeft() / clientWidth : position);
            }
        });
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return size;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            // position is captured per page, so the listener gets the index of the
                            // tapped image in the URL list.
                            mListener.onBannerClick(position);
                        }
                    }
                });
                ImageLoader.getInstance().displayImage(mUrlList.get(position), imageView, options);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        //小圆点
        mPointLayout.removeAllViews();
        ((LayoutParams) mPointLayout.getLayoutParams()).bottomMargin = dp(mPointBottom);
        for (int i = 0; i < size; i++) {
            View point = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(mPointSize), dp(mPointSize));
            // Half the diameter on each side gives a gap of one diameter between dots: with 6 dp
            // dots, each side gets 3 dp, so the dots are 6 dp apart.
            params.leftMargin = params.rightMargin = dp(mPointSize) / 2;
            mPointLayout.addView(point, params);
        }
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectPoint(position);
            }
        });
        // Marks the first dot to match the pager's starting page.
        selectPoint(0);
        mConfigured = true;
        startTimer();
        return this;
    }

    public void addBannerListener(OnClickBannerListener listener) {
        mListener = listener;
    }

    //当前页的小圆点为白色，其余为半透明黑色
    private void selectPoint(int index) {
        for (int i = 0; i < mPointLayout.getChildCount(); i++) {
            // Every dot is repainted on each change, so only the given index ends up white; an
            // index outside the row leaves every dot dark.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(i == index ? Color.WHITE : 0x66000000);
            mPointLayout.getChildAt(i).setBackground(drawable);
        }
    }

    private void startTimer() {
        removeCallbacks(mTurnRunnable);
        // Needs finishConfig to have run, a positive interval and at least two images; with one
        // image a turn would only scroll to itself.
        if (mConfigured && mTimer > 0 && mUrlList.size() > 1) {
            postDelayed(mTurnRunnable, mTimer * 1000L);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mTurnRunnable);
        super.onDetachedFromWindow();
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 5 dp at density 2.75 is 13.75 + 0.5, truncated to 14.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public interface OnClickBannerListener {
        void onBannerClick(int position);
    }
}
