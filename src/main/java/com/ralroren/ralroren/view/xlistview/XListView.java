/*
 * A ListView with a pull-down header row at position 0 and a load-more footer as its last row. A
 * pull grows the header's layout height or the footer content's bottom margin, damped by
 * OFFSET_RADIO, instead of scrolling the list. On release, one shared Scroller animates that value
 * back, and scrollingHeader tells computeScroll which one to drive. Releasing past headerHeight
 * starts a refresh; releasing past PULL_LOAD_MORE_DELTA, or tapping the footer, starts a load. The
 * owner ends these with stopRefresh and stopLoadMore, and the refreshing and loading flags block
 * repeat callbacks.
 */
package com.ralroren.ralroren.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.ralroren.ralroren.R;
import com.ralroren.ralroren.util.Utils;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的 ListView。头部占第 0 行，底部是最后一行
 */
public class XListView extends ListView {
    /**
     * Drag distance is divided by this before it is applied, so a 90px pull grows the header by
     * 50px.
     */
    private static final float OFFSET_RADIO = 1.8f;
    /** 上拉超过这个距离(px)松开即加载更多 */
    private static final int PULL_LOAD_MORE_DELTA = 50;
    /**
     * Snap-back animation length in ms.
     */
    private static final int SCROLL_DURATION = 400;

    /**
     * -1 means no touch is being tracked. It is restored after every up, cancel or other non-move
     * action.
     */
    private float lastY = -1;
    private final Scroller scroller;
    /**
     * true while the Scroller drives the header height, false while it drives the footer margin.
     * Both share one Scroller, so starting one animation replaces the other.
     */
    private boolean scrollingHeader;
    private IXListViewListener listener;

    private final View headerView;
    private final View headerContent;
    private final ImageView headerArrow;
    private final TextView headerHint;
    private final TextView headerTime;
    /**
     * Full height of the header content, taken from the layout or 60dp by default. It is both the
     * release-to-refresh threshold and the height the header settles at while refreshing.
     */
    private final int headerHeight;
    private boolean enablePullRefresh = true;
    private boolean refreshing;

    private final View footerView;
    private final View footerContent;
    private final ProgressBar footerProgress;
    private final TextView footerHint;
    private boolean enablePullLoad;
    private boolean loading;
    /**
     * Ensures the footer is added only once, even when setAdapter is called repeatedly.
     */
    private boolean footerAdded;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        // Uses the platform list style so the view looks like a regular ListView.
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        setFooterDividersEnabled(false);

        headerView = View.inflate(context, R.layout.xlistview_header, null);
        headerContent = headerView.findViewById(R.id.xlistview_header_content);
        headerArrow = (ImageView) headerView.findViewById(R.id.xlistview_header_arrow);
        headerHint = (TextView) headerView.findViewById(R.id.xlistview_header_hint_textview);
        headerTime = (TextView) headerView.findViewById(R.id.xlistview_header_time);
        headerHeight = headerContent.getLayoutParams().height > 0
                ? headerContent.getLayoutParams().height : Utils.dip2px(context, 60);
        // The header row starts at height 0, so it is hidden until pulled.
        headerView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // A non-selectable header with no data object. As position 0, it means
        // getFirstVisiblePosition() == 0 exactly when the header is on screen.
        addHeaderView(headerView, null, false);

        footerView = View.inflate(context, R.layout.xlistview_footer, null);
        footerContent = footerView.findViewById(R.id.xlistview_footer_content);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.xlistview_footer_progressbar);
        footerHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
        // The footer stays hidden until setPullLoadEnable(true).
        footerContent.setVisibility(View.GONE);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 底部只加一次，作为最后一行
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footerView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        // Hiding the content does not change the header row's height. With pulling disabled,
        // onTouchEvent stops growing the header.
        headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    /** 打开时显示底部的“查看更多”，点击或上拉加载更多；关闭时隐藏底部 */
    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        // Clears any load in progress without calling the listener.
        loading = false;
        if (enable) {
            setFooterState(false, false);
            footerContent.setVisibility(View.VISIBLE);
            // A tap starts a load, and startLoadMore ignores taps while a load is already running.
            footerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        } else {
            footerContent.setVisibility(View.GONE);
            footerView.setOnClickListener(null);
        }
    }

    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            // Shows the finish time as HH:mm in the header before animating it closed.
            headerTime.setText(Utils.getYTDTime(System.currentTimeMillis(), "HH:mm"));
            setHeaderState(false, false);
            // With refreshing now false, the header animates back to height 0.
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (loading) {
            loading = false;
            setFooterState(false, false);
        }
    }

    public void setXListViewListener(IXListViewListener l) {
        listener = l;
    }

    private void startLoadMore() {
        // Ignored when disabled or already loading, so only one onLoadMore fires until
        // stopLoadMore clears the flag.
        if (enablePullLoad && !loading) {
            loading = true;
            setFooterState(false, true);
            if (listener != null) {
                listener.onLoadMore();
            }
        }
    }

    private void setHeaderState(boolean ready, boolean refreshing) {
        // The arrow is hidden while refreshing and flipped 180 degrees once the pull passes the
        // threshold. The hint text chooses between loading, ready and normal.
        headerArrow.setVisibility(refreshing ? View.INVISIBLE : View.VISIBLE);
        headerArrow.setRotation(ready ? 180 : 0);
        headerHint.setText(refreshing ? R.string.xlistview_header_hint_loading
                : ready ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
    }

    private void setFooterState(boolean ready, boolean loading) {
        footerProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        // While loading, the progress bar replaces the hint. The hint keeps its space because it
        // is INVISIBLE rather than GONE.
        footerHint.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
        footerHint.setText(ready ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
    }

    private int getHeaderVisibleHeight() {
        return headerView.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        // Negative heights are clamped to 0, so an upward drag closes the header and stops there.
        headerView.getLayoutParams().height = Math.max(0, height);
        headerView.requestLayout();
    }

    private int getFooterBottomMargin() {
        // The cast requires the footer content's parent in the footer layout to be a LinearLayout.
        return ((LinearLayout.LayoutParams) footerContent.getLayoutParams()).bottomMargin;
    }

    private void setFooterBottomMargin(int margin) {
        ((LinearLayout.LayoutParams) footerContent.getLayoutParams()).bottomMargin = Math.max(0, margin);
        footerContent.requestLayout();
    }

    /**
     * Applies the damped delta and, unless a refresh is running, updates the arrow and hint.
     * setSelection(0) keeps the list pinned to the top, so the growing header pushes the rows
     * down.
     */
    private void updateHeaderHeight(float delta) {
        setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
        if (enablePullRefresh && !refreshing) {
            setHeaderState(getHeaderVisibleHeight() > headerHeight, false);
        }
        setSelection(0);
    }

    private void resetHeaderHeight() {
        int height = getHeaderVisibleHeight();
        // The target is 0 when not refreshing. While refreshing, it is headerHeight if the header
        // is taller, otherwise the current height. For example, height 150 and headerHeight 120
        // animate by -30.
        int finalHeight = refreshing && height > headerHeight ? headerHeight : refreshing ? height : 0;
        scrollingHeader = true;
        // Only Y is used; computeScroll copies currY into the header height on each frame.
        scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    private void updateFooterHeight(float delta) {
        int margin = getFooterBottomMargin() + (int) delta;
        if (enablePullLoad && !loading) {
            // The hint switches to the release text once the margin exceeds 50px.
            setFooterState(margin > PULL_LOAD_MORE_DELTA, false);
        }
        setFooterBottomMargin(margin);
    }

    private void resetFooterHeight() {
        int margin = getFooterBottomMargin();
        if (margin > 0) {
            scrollingHeader = false;
            // The footer always animates back to margin 0.
            scroller.startScroll(0, margin, 0, -margin, SCROLL_DURATION);
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            // Seeds lastY, so a move that arrives without a down yields a delta of 0.
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header takes the move when pull-to-refresh is on, the header row is visible,
                // and the header is already open or the finger moves down. Pushing up therefore
                // closes an open header before the list scrolls.
                if (enablePullRefresh && getFirstVisiblePosition() == 0 && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (enablePullLoad && getLastVisiblePosition() == getCount() - 1 && (getFooterBottomMargin() > 0 || deltaY < 0)) {
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            // Any non-move action, including up and cancel, is treated as a release.
            default:
                lastY = -1;
                if (getFirstVisiblePosition() == 0 && getHeaderVisibleHeight() > 0) {
                    // A refresh starts only when released past the full header height. onRefresh
                    // then fires once until stopRefresh clears the flag.
                    if (enablePullRefresh && !refreshing && getHeaderVisibleHeight() > headerHeight) {
                        refreshing = true;
                        setHeaderState(false, true);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    }
                    // Animates to 0, or while refreshing settles at headerHeight.
                    resetHeaderHeight();
                } else if (getLastVisiblePosition() == getCount() - 1 && getFooterBottomMargin() > 0) {
                    if (getFooterBottomMargin() > PULL_LOAD_MORE_DELTA) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        // Every event is still passed to ListView, so normal scrolling and item clicks go on.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            if (scrollingHeader) {
                setHeaderVisibleHeight(scroller.getCurrY());
            } else {
                setFooterBottomMargin(scroller.getCurrY());
            }
            // Keeps scheduling frames until the scroller finishes.
            postInvalidate();
        }
        super.computeScroll();
    }

    /** 下拉刷新和加载更多的回调 */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
