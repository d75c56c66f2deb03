/*
 * A horizontally scrolling adapter view that creates one child per adapter item at once, with no
 * recycling, and lays them out left to right with optional divider gaps. Scrolling is done by
 * shifting the children by offset, not through the view's own scroll position. Touches go through
 * a GestureDetector: drags change offset directly, flings run a Scroller that computeScroll steps
 * each frame, and a tap fires the item click for the child under it. Any change to the adapter's
 * data rebuilds every child through the DataSetObserver.
 */
package com.ralroren.ralroren.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.ralroren.ralroren.R;

/**
 * 横向滚动的列表，点击子项回调 OnItemClickListener
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private Drawable divider;
    /**
     * Gap in px between neighbouring children. It comes from the attribute, falling back to the
     * divider's intrinsic width, then to 0.
     */
    private int dividerWidth;
    /** 内容向左滚过的像素 */
    private int offset;
    /**
     * Total width of all children plus the gaps between them, without a trailing gap. It is set in
     * onLayout and read by maxOffset.
     */
    private int contentWidth;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;

    /**
     * Registered only with the current adapter. Both a change and an invalidation rebuild all
     * children from scratch.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            resetViews();
        }

        @Override
        public void onInvalidated() {
            resetViews();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalListView);
        divider = a.getDrawable(R.styleable.HorizontalListView_android_divider);
        dividerWidth = a.getDimensionPixelSize(R.styleable.HorizontalListView_dividerWidth,
                divider != null && divider.getIntrinsicWidth() > 0 ? divider.getIntrinsicWidth() : 0);
        setFadingEdgeLength(a.getDimensionPixelSize(R.styleable.HorizontalListView_android_fadingEdgeLength, 0));
        // Any nonzero requiresFadingEdge value turns on horizontal fading edges.
        setHorizontalFadingEdgeEnabled(a.getInt(R.styleable.HorizontalListView_android_requiresFadingEdge, 0) != 0);
        a.recycle();
        // ViewGroup skips its own draw by default. Clearing that flag lets the view draw itself,
        // including the fading edges.
        setWillNotDraw(false);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any running fling so the content stays under the finger.
                // Returning true is what makes the detector deliver the later scroll, fling and
                // tap events.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Once a drag is recognised, the parent may no longer intercept it. dx is positive
                // when the finger moves left, so adding it to offset moves the content along with
                // the finger.
                getParent().requestDisallowInterceptTouchEvent(true);
                scrollContentTo(offset + (int) dx);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // The fling runs in offset space and is bounded to 0..maxOffset. Velocity is
                // negated because a leftward swipe (negative vx) must increase offset.
                scroller.fling(offset, 0, (int) -vx, 0, 0, maxOffset(), 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // The hit test uses x only. Children are added in adapter order, so child
                    // index i equals adapter position i. A tap in a divider gap matches no child
                    // and returns false.
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The observer is detached from the old adapter so that adapter no longer triggers
        // rebuilds.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // New data always starts scrolled to the beginning.
        offset = 0;
        resetViews();
    }

    @Override
    public View getSelectedView() {
        // This view has no selection: getSelectedView returns null and setSelection does nothing.
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    private void resetViews() {
        // Every child is discarded, and the adapter is asked for fresh views with no convertView.
        // Any state held in the old child views is lost.
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                LayoutParams lp = child.getLayoutParams();
                // Children without layout params get WRAP_CONTENT width and MATCH_PARENT height.
                // addViewInLayout avoids a layout request per child; a single requestLayout
                // follows the loop.
                addViewInLayout(child, -1, lp != null ? lp : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight = 0;
        // Children are measured at their natural width. Their height is capped AT_MOST by the
        // offered height, or left unbounded when the parent is UNSPECIFIED.
        int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // Width is always the size the parent offered. Height is exact under EXACTLY, and
        // otherwise it is the tallest child.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : maxHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are placed at a running x minus offset, with top 0 and no padding. With
            // widths 100 and 120, divider 10 and offset 30, they span -30..70 and 80..200, giving
            // x = 240 and contentWidth = 230.
            child.layout(x - offset, 0, x - offset + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth() + dividerWidth;
        }
        contentWidth = Math.max(0, x - dividerWidth);
        // After a relayout, for example when the data shrinks or the view gets wider, an
        // out-of-range offset is pulled back.
        if (offset > maxOffset()) {
            scrollContentTo(maxOffset());
        }
    }

    /**
     * The amount of content beyond the view width. It is 0 when the content fits, which disables
     * scrolling. For example, 230px of content in a 200px view gives 30.
     */
    private int maxOffset() {
        return Math.max(0, contentWidth - getWidth());
    }

    private void scrollContentTo(int newOffset) {
        // The offset is clamped, then children are moved by the difference instead of being laid
        // out again. Going from offset 10 to 30 gives dx -20, so every child shifts 20px left.
        int target = Math.max(0, Math.min(newOffset, maxOffset()));
        int dx = offset - target;
        if (dx != 0) {
            offset = target;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).offsetLeftAndRight(dx);
            }
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        // While a fling runs, offset is stepped to the scroller's position and the next frame is
        // scheduled.
        if (scroller.computeScrollOffset()) {
            scrollContentTo(scroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector reports true whenever its listener does, and onDown always returns true, so
        // the super call is rarely reached.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // A divider is drawn in the gap after each child except the last, using the children's
        // current right edges, so dividers move with scrolling.
        if (divider != null && dividerWidth > 0) {
            for (int i = 0; i < getChildCount() - 1; i++) {
                View child = getChildAt(i);
                divider.setBounds(child.getRight(), getPaddingTop(), child.getRight() + dividerWidth, getHeight() - getPaddingBottom());
                divider.draw(canvas);
            }
        }
    }

    @Override
    protected float getLeftFadingEdgeStrength() {
        // Each fading edge is at full strength when content is hidden on that side, and zero
        // otherwise.
        return offset > 0 ? 1f : 0f;
    }

    @Override
    protected float getRightFadingEdgeStrength() {
        return offset < maxOffset() ? 1f : 0f;
    }
}
