/*
 * Shows a fixed three-row window over a vertical column of TextViews, padded with one blank row
 * above and below the data so the first and last items can reach the middle row. Scrolling
 * recolors the rows through onScrollChanged. When a touch ends, scrollerTask polls the offset
 * every 50 ms until it stops, then snaps to the nearest row and reports the item. The listener
 * receives 1-based indexes, while selectedPosition stays 0-based.
 */
package com.elmera.payment.jupack.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择：竖直滚动的一列文字，停下时对齐到中间一行，中间行为选中项
 */
public class WheelView extends ScrollView {
    /** 选中行上下各留出的行数 */
    private static final int OFFSET = 1;
    /**
     * OFFSET rows above, the selected row and OFFSET rows below make three rows with OFFSET 1.
     */
    private static final int DISPLAY_COUNT = OFFSET * 2 + 1;
    private static final int COLOR_SELECTED = 0xFF333333;
    private static final int COLOR_NORMAL = 0xFFBBBBBB;

    /**
     * The one child a ScrollView allows; it holds the leading blank row, the item rows and the
     * trailing blank row, in that order.
     */
    private LinearLayout views;
    /** 数据项，不含上下的空白行 */
    private List<String> items = new ArrayList<String>();
    /**
     * 40dp per row, the unit that all the scroll-to-row math divides by.
     */
    private int itemHeight;
    /** 当前选中的数据下标，从0算 */
    private int selectedPosition = 0;
    private OnWheelViewListener onWheelViewListener;
    private final Paint linePaint = new Paint();
    /**
     * Last offset seen by scrollerTask. Setting it to -1 forces at least one more 50 ms check
     * after the finger lifts.
     */
    private int lastScrollY;

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        itemHeight = (int) (40 * density);
        setVerticalScrollBarEnabled(false);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
        linePaint.setColor(0xFFDDDDDD);
        linePaint.setStrokeWidth(Math.max(1, density));
    }

    /** 设置数据，回到第一项 */
    public void setItems(List<String> list) {
        // The list is copied, so later changes to the caller's list don't affect the wheel; a null
        // list throws here.
        items = new ArrayList<String>(list);
        views.removeAllViews();
        for (int i = 0; i < OFFSET; i++) {
            views.addView(createView(""));
        }
        for (String item : items) {
            views.addView(createView(item));
        }
        for (int i = 0; i < OFFSET; i++) {
            views.addView(createView(""));
        }
        selectedPosition = 0;
        scrollTo(0, 0);
        // Called directly because scrollTo(0, 0) reports no scroll change when the view is already
        // at the top, and the first item must start highlighted.
        refreshItemColor(0);
        requestLayout();
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        onWheelViewListener = listener;
    }

    private TextView createView(String item) {
        TextView tv = new TextView(getContext());
        tv.setText(item);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine(true);
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        return tv;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度固定为显示的行数
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(itemHeight * DISPLAY_COUNT, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        refreshItemColor(t);
    }

    /** 中间一行文字加深，其他变浅 */
    private void refreshItemColor(int scrollY) {
        // Child indexes include the leading blank row, hence + OFFSET. With 40px rows, scrollY 50
        // rounds to 1 and highlights child 2, which is the second item.
        int position = Math.round((float) scrollY / itemHeight) + OFFSET;
        for (int i = 0; i < views.getChildCount(); i++) {
            TextView tv = (TextView) views.getChildAt(i);
            tv.setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only the end of a touch schedules snapping; any fling that follows is caught by the
        // polling.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            lastScrollY = -1;
            // Removing before posting keeps a single pending check per touch end.
            removeCallbacks(scrollerTask);
            postDelayed(scrollerTask, 50);
        }
        return super.onTouchEvent(ev);
    }

    /** 每50ms检查一次，滚动停下后对齐到最近的一行 */
    private final Runnable scrollerTask = new Runnable() {
        @Override
        public void run() {
            int y = getScrollY();
            // The view is still moving, for example during a fling, so it is checked again in 50
            // ms.
            if (y != lastScrollY) {
                lastScrollY = y;
                postDelayed(this, 50);
                return;
            }
            if (items.isEmpty()) {
                return;
            }
            int position = Math.round((float) y / itemHeight);
            // Clamped to the item range in case the offset lies outside it.
            position = Math.max(0, Math.min(items.size() - 1, position));
            // Snaps only when the offset isn't already on a row. The callback below fires at once,
            // before the smooth scroll finishes.
            if (position * itemHeight != y) {
                smoothScrollTo(0, position * itemHeight);
            }
            selectedPosition = position;
            if (onWheelViewListener != null) {
                // 回调的下标从1算
                onWheelViewListener.onSelected(selectedPosition + 1, items.get(selectedPosition));
            }
        }
    };

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // 选中行的上下两条线，固定在可见区域中间
        int top = getScrollY() + itemHeight * OFFSET;
        int bottom = top + itemHeight;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops a pending check so it can't run after the view leaves the window.
        removeCallbacks(scrollerTask);
        super.onDetachedFromWindow();
    }

    /**
     * 选中项变化的回调，selectedIndex从1算
     */
    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }
}
