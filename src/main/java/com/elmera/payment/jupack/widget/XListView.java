/*
 * Extends ListView with a pull-down header and a load-more footer, each a TextView inside a
 * LinearLayout added at construction. onTouchEvent grows the header while the list is at the top
 * and, on release, either starts a refresh or collapses the header. The footer's click and
 * onScrollStateChanged start loading more. mPullRefreshing and mPullLoading stay true until the
 * caller's stopRefresh or stopLoadMore, which blocks repeat callbacks in the meantime.
 * updateHeaderText builds the header text from the current height, state and refresh time.
 */
package com.elmera.payment.jupack.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 构造时加入一个头部行，所以列表项的position要减1才是数据下标。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    /** 手指移动距离与头部拉出高度的比例 */
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * A fixed wrapper row for the header; only mHeaderView's height changes, so the list row
     * itself stays in place.
     */
    private LinearLayout mHeaderLayout;
    private TextView mHeaderView;
    private LinearLayout mFooterLayout;
    private TextView mFooterView;

    private IXListViewListener mListener;
    private boolean mPullLoading;
    private boolean mPullRefreshing;
    private boolean mEnablePullLoad;
    /**
     * -1 means no gesture is being tracked; onTouchEvent then takes the current position as the
     * starting point.
     */
    private float mLastY = -1;
    /** 松手刷新需要拉出的高度，刷新时头部停在这个高度 */
    private int mRefreshThreshold;
    private int mHeaderHeight;
    private String mRefreshTime;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // 60dp, which is 120px at density 2; the header must be pulled past it to refresh.
        mRefreshThreshold = (int) (60 * density);
        int padding = (int) (10 * density);

        // 头部：高度随下拉变化，平时为0
        mHeaderLayout = new LinearLayout(context);
        mHeaderView = new TextView(context);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderView.setTextColor(Color.GRAY);
        mHeaderLayout.addView(mHeaderView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // Added as a non-selectable header row, which is why data positions are offset by one.
        addHeaderView(mHeaderLayout, null, false);

        // 底部：点击加载更多，未开启时隐藏
        mFooterLayout = new LinearLayout(context);
        mFooterView = new TextView(context);
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setTextColor(Color.GRAY);
        mFooterView.setPadding(padding, padding, padding, padding);
        mFooterView.setText("查看更多");
        // Hidden until setPullLoadEnable(true); the wrapper row stays in the list even while the
        // text is hidden.
        mFooterView.setVisibility(View.GONE);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        mFooterLayout.addView(mFooterView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addFooterView(mFooterLayout, null, false);

        // The list listens to its own scrolling; a later setOnScrollListener call would replace
        // this and stop scroll-triggered loading.
        super.setOnScrollListener(this);
    }

    /** 开启或关闭上拉加载更多 */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            // Enabling resets the loading flag and the footer text, so a new load can start at
            // once.
            mPullLoading = false;
            mFooterView.setText("查看更多");
            mFooterView.setVisibility(View.VISIBLE);
        } else {
            mFooterView.setVisibility(View.GONE);
        }
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    /** 结束刷新，收起头部 */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            // Collapses the header to 0 right away, without animation.
            setHeaderHeight(0);
        }
    }

    /** 结束加载更多 */
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterView.setText("查看更多");
        }
    }

    /** 设置头部显示的上次刷新时间 */
    public void setRefreshTime(String time) {
        mRefreshTime = time;
        updateHeaderText();
    }

    private void setHeaderHeight(int height) {
        // Pushing up while the header is open can make the height negative, so it is clamped to 0.
        if (height < 0) {
            height = 0;
        }
        mHeaderHeight = height;
        ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
        lp.height = height;
        mHeaderView.setLayoutParams(lp);
        updateHeaderText();
    }

    private void updateHeaderText() {
        String state;
        if (mPullRefreshing) {
            state = "正在刷新...";
        } else if (mHeaderHeight > mRefreshThreshold) {
            state = "松开刷新数据";
        } else {
            state = "下拉刷新";
        }
        if (!TextUtils.isEmpty(mRefreshTime)) {
            state += "\n上次更新：" + mRefreshTime;
        }
        mHeaderView.setText(state);
    }

    private void startLoadMore() {
        // Ignored when loading is disabled or already running, so repeated clicks or scroll stops
        // call onLoadMore only once until stopLoadMore.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterView.setText("正在加载...");
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Covers a gesture whose ACTION_DOWN this view didn't receive.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            float deltaY = ev.getRawY() - mLastY;
            mLastY = ev.getRawY();
            // Acts only at the top, and only while the header is already out or the finger moves
            // down; moving up then shrinks the header. The finger distance is divided by 1.8, so a
            // 90px drag opens 50px, and at density 2 passing 120px takes a drag of more than
            // 216px.
            if (getFirstVisiblePosition() == 0 && (mHeaderHeight > 0 || deltaY > 0)) {
                // 在顶部下拉，拉出头部
                setHeaderHeight(mHeaderHeight + (int) (deltaY / OFFSET_RADIO));
                // Keeps the first row at the top while the header grows, so the list doesn't
                // scroll instead.
                setSelection(0);
            }
            break;
        default:
            // 松手：超过阈值则刷新，否则收起头部
            mLastY = -1;
            // Any action other than down and move ends up here, including up and cancel. Past the
            // threshold, the header settles at exactly the threshold height while refreshing. A
            // new pull during a refresh snaps back to that height, and otherwise the header
            // closes.
            if (!mPullRefreshing && mHeaderHeight > mRefreshThreshold) {
                mPullRefreshing = true;
                setHeaderHeight(mRefreshThreshold);
                if (mListener != null) {
                    mListener.onRefresh();
                }
            } else if (mPullRefreshing) {
                setHeaderHeight(mRefreshThreshold);
            } else if (mHeaderHeight > 0) {
                setHeaderHeight(0);
            }
            break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * getCount includes the header and footer rows, so a last visible position of getCount() - 1
     * means the footer row is showing, and a first visible position above 0 means the header row
     * has scrolled away. startLoadMore still ignores the call unless loading is enabled and idle.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 列表超出一屏、滚动停在最底部(底部行可见)时加载更多；不满一屏时点底部加载
        if (scrollState == SCROLL_STATE_IDLE && !mPullRefreshing && getFirstVisiblePosition() > 0
                && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    /**
     * Left empty; the OnScrollListener interface requires it.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }

    /**
     * 刷新和加载更多的回调
     */
    public interface IXListViewListener {
        /**
         * Called once per completed pull; the caller ends the refresh with stopRefresh.
         */
        void onRefresh();

        /**
         * Called from the footer click or from a scroll stop at the bottom; the caller ends the
         * load with stopLoadMore.
         */
        void onLoadMore();
    }
}
