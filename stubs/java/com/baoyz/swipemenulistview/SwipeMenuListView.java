// Stand-in for SwipeMenuListView (com.baoyz, not served by Maven Central): a ListView whose rows are
// wrapped in a layout holding the row view and, to its right, the creator's menu items as TextViews.
// A horizontal swipe reveals the menu; a menu item click calls the listener with (position, menu, index).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private final int touchSlop;
    private float downX;
    private float downY;
    private int downOffset;
    private boolean swiping;
    private MenuRow touchRow;
    private MenuRow openRow;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            touchRow = rowAt((int) ev.getX(), (int) ev.getY());
            downOffset = touchRow == null ? 0 : touchRow.offset;
            if (openRow != null && openRow != touchRow) {
                openRow.setOffset(0);
                openRow = null;
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (!swiping && !(action == MotionEvent.ACTION_MOVE && startSwipe(ev))) {
            return super.onTouchEvent(ev);
        }
        int menuWidth = touchRow.menuView.getWidth();
        if (action == MotionEvent.ACTION_MOVE) {
            int offset = downOffset + (int) (downX - ev.getX());
            touchRow.setOffset(Math.max(0, Math.min(menuWidth, offset)));
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Only the dragged distance decides here; the library also opens the menu after a fast
            // fling in the swipe direction.
            boolean open = touchRow.offset > menuWidth / 2;
            // The row jumps straight to open or closed, unlike the library, which scrolls the menu
            // there smoothly.
            touchRow.setOffset(open ? menuWidth : 0);
            openRow = open ? touchRow : null;
            swiping = false;
        }
        return true;
    }

    private boolean startSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        if (touchRow == null || dx <= touchSlop || dx <= Math.abs(ev.getY() - downY)) {
            return false;
        }
        swiping = true;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // the list's own tap and scroll handling stops here
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        return true;
    }

    private MenuRow rowAt(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof MenuRow ? (MenuRow) child : null;
    }

    /** One row: the adapter's view, with the menu laid out to its right and shown by the swipe offset. */
    private class MenuRow extends ViewGroup {

        final SwipeMenu menu;
        final LinearLayout menuView;
        View content;
        int position;
        int offset;

        MenuRow(Context context, View content) {
            super(context);
            this.content = content;
            addView(content);
            menu = new SwipeMenu(context);
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            menuView = new LinearLayout(context);
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                // Each item becomes a bare TextView, so no icon can show, unlike the library's
                // item view, which can hold an icon beside the title.
                TextView itemView = new TextView(context);
                itemView.setGravity(Gravity.CENTER);
                itemView.setText(item.title);
                if (item.titleSize > 0) {
                    itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
                }
                itemView.setTextColor(item.titleColor);
                itemView.setBackground(item.background);
                final int index = i;
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onMenuItemClickListener != null) {
                            onMenuItemClickListener.onMenuItemClick(position, menu, index);
                        }
                        setOffset(0);
                    }
                });
                menuView.addView(itemView, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
            }
            addView(menuView);
        }

        void setContent(View view) {
            if (view != content) {
                removeView(content);
                content = view;
                addView(content, 0);
            }
        }

        void setOffset(int offset) {
            this.offset = offset;
            placeChildren();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            LayoutParams lp = content.getLayoutParams();
            int contentHeightSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : heightMeasureSpec;
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), contentHeightSpec);
            int height = content.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            placeChildren();
        }

        private void placeChildren() {
            int width = getWidth();
            int height = getHeight();
            content.layout(-offset, 0, width - offset, height);
            menuView.layout(width - offset, 0, width - offset + menuView.getMeasuredWidth(), height);
        }
    }

    /** Wraps the app's adapter so each row view sits in a MenuRow. */
    private class MenuAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row;
            if (convertView instanceof MenuRow) {
                row = (MenuRow) convertView;
                row.setContent(adapter.getView(position, row.content, parent));
                row.setOffset(0);
            } else {
                row = new MenuRow(parent.getContext(), adapter.getView(position, null, parent));
            }
            row.position = position;
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
