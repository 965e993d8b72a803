/*
 * AdapterView that lays every adapter item side by side in one row and scrolls it horizontally
 * with scrollTo. setAdapter and every data change call resetViews, which rebuilds all children
 * from the adapter and jumps back to the start. onMeasure sums the children's widths, and onLayout
 * places them left to right. All touches go to a GestureDetector: drags scroll within the content,
 * and a tap finds the child under the finger and reports it through performItemClick.
 */
package com.zt.callforbids.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向排列的列表，可左右拖动，点击条目回调OnItemClickListener
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    private GestureDetector mGestureDetector;

    /**
     * Any change or invalidation of the data rebuilds every child from scratch instead of updating
     * in place.
     */
    private DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            resetViews();
        }

        @Override
        public void onInvalidated() {
            resetViews();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down is what lets the detector go on to receive the scroll and
                // tap events of the same gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The furthest scroll is the last child's right edge minus the view width; for
                // example, with a last child ending at 900 and a width of 360 the limit is 540,
                // and content narrower than the view gives 0.
                int max = getChildCount() == 0 ? 0 : Math.max(0, getChildAt(getChildCount() - 1).getRight() - getWidth());
                // distanceX is positive when the finger moves left, so adding it moves the content
                // left. The result is clamped to the range from 0 to max.
                scrollTo((int) Math.max(0, Math.min(max, getScrollX() + distanceX)), 0);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Adds the scroll offset so that the touch point is in the same content
                // coordinates as the child bounds.
                float x = e.getX() + getScrollX();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight()) {
                        // The child index serves as the adapter position, which holds because
                        // resetViews creates one child per position, in order.
                        performItemClick(child, i, mAdapter.getItemId(i));
                        break;
                    }
                }
                return true;
            }
        });
        mGestureDetector.setOnDoubleTapListener(null);//不区分双击，连续点击和点击后拖动都按单次处理
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Detaches from the old adapter so that its later changes no longer rebuild this view.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        resetViews();
    }

    //重新生成全部条目
    private void resetViews() {
        // Removes children without requesting a layout; the layout is requested once, after the
        // rebuild, below.
        removeAllViewsInLayout();
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                // No convertView is passed, so every item view is inflated anew on each rebuild.
                View child = mAdapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    // Items without layout params wrap their width and fill the height.
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                // Appends at the end with the layout request suppressed, keeping the children in
                // adapter order.
                addViewInLayout(child, -1, params, true);
            }
        }
        // Each rebuild returns to the start, so any earlier scroll position is lost.
        scrollTo(0, 0);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0, height = 0;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            // Only a fixed width is imposed; wrap_content and match_parent both measure
            // unconstrained, so a match_parent item takes its natural width rather than the
            // parent's.
            int childWidthSpec = params.width >= 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            // A fixed child height wins. Otherwise an exact parent height spec is passed down
            // unchanged, and any other mode leaves the height unconstrained.
            int childHeightSpec = params.height >= 0
                    ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                    : heightMode == MeasureSpec.EXACTLY ? heightMeasureSpec
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidthSpec, childHeightSpec);
            width += child.getMeasuredWidth();
            height = Math.max(height, child.getMeasuredHeight());
        }
        // The content size is the sum of the child widths and the tallest child, plus padding;
        // resolveSize then replaces it under EXACTLY or caps it under AT_MOST.
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are placed at their measured sizes from the left padding onward, top-aligned;
        // the scroll offset is applied by scrollTo, not here.
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 触摸全部由本控件处理（拖动和点击）
        mGestureDetector.onTouchEvent(ev);
        // Every touch is consumed and none reaches the children, so item clicks arrive only
        // through performItemClick and not through the children's own listeners.
        return true;
    }

    @Override
    public View getSelectedView() {
        // Selection is not supported: there is never a selected view, and setSelection does
        // nothing.
        return null;
    }

    @Override
    public void setSelection(int position) {
    }
}
