/*
 * A vertical picker that draws rows of adapter text around the current item, which sits centred
 * between two grey lines. A drag accumulates scrollOffset. Each half-row dragged moves currentItem
 * by one through setCurrentItem, which notifies the listeners, and the remainder shifts the text.
 * On release the offset snaps back to 0, and a tap without a drag selects the row that was tapped.
 * Indices wrap in cyclic mode and are clamped otherwise.
 */
package com.ralroren.ralroren.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖直拖动切换选中项，中间一行为当前项
 */
public class WheelView extends View {
    /** 文字大小(px)，0 时为 16sp */
    public int TEXT_SIZE;

    private WheelAdapter adapter;
    private int currentItem;
    /**
     * Number of visible rows, fixed at 5 with no setter. Row height and the drawn range both
     * derive from it.
     */
    private int visibleItems = 5;
    private boolean cyclic;
    private String label;
    /** 拖动中未换项的偏移(px) */
    private float scrollOffset;
    /**
     * lastY is the previous move's y, used for incremental deltas. downY is the press y, used for
     * the slop test.
     */
    private float lastY;
    private float downY;
    /**
     * Set once movement passes the touch slop. At release it decides whether the gesture was a
     * drag or a tap.
     */
    private boolean scrolling;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    /**
     * Listeners are notified in the order they were added, and none are ever removed.
     */
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.LTGRAY);
    }

    /**
     * currentItem is left as it is, and any partial drag offset is cleared.
     */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** 选中第 index 项（循环时取模，否则限制在范围内），变化时通知 OnWheelChangedListener */
    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        // With no adapter or no items, the call is ignored and currentItem stays unchanged.
        if (count == 0) {
            return;
        }
        // Java % keeps the sign of the dividend, hence the double modulo. With count 10, -1
        // becomes (-1 + 10) % 10 = 9 and 12 becomes 2. In non-cyclic mode the index is clamped to
        // 0..9.
        index = cyclic ? (index % count + count) % count : Math.max(0, Math.min(index, count - 1));
        // Listeners fire only on a real change, and receive the old and new index.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener l : changingListeners) {
                l.onChanged(this, old, index);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private float textSize() {
        // The default is 16sp in px, scaled by scaledDensity so it follows the user's font scale.
        // At scaledDensity 3 it is 48px.
        return TEXT_SIZE > 0 ? TEXT_SIZE : 16 * getResources().getDisplayMetrics().scaledDensity;
    }

    private int itemHeight() {
        // Once laid out, a row is height / 5 in integer division. Before that, a row is twice the
        // text size.
        return getHeight() > 0 ? getHeight() / visibleItems : (int) (textSize() * 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred height is twice the text size per row. With 48px text that is 96 * 5 =
        // 480, and resolveSize lets the parent's spec cap or override it.
        int height = (int) (textSize() * 2) * visibleItems;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        int itemH = itemHeight();
        float center = getHeight() / 2f;
        textPaint.setTextSize(textSize());
        // This offset centres the text on a y coordinate. For example, ascent -40 and descent 10
        // give +15.
        float baseline = -(textPaint.ascent() + textPaint.descent()) / 2;
        // One extra row is drawn beyond each edge (i from -3 to 3) so rows sliding in during a
        // drag are already painted. The count > 0 condition skips the loop entirely for an empty
        // adapter.
        for (int i = -visibleItems / 2 - 1; i <= visibleItems / 2 + 1 && count > 0; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = (index % count + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            textPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            String text = adapter.getItem(index);
            if (i == 0 && label != null) {
                text = text + label;
            }
            // Row i is centred at center + i * itemH, then shifted by the drag offset.
            canvas.drawText(text, getWidth() / 2f, center + i * itemH + scrollOffset + baseline, textPaint);
        }
        // The two lines mark the middle row's bounds and do not move with a drag.
        canvas.drawLine(0, center - itemH / 2f, getWidth(), center - itemH / 2f, linePaint);
        canvas.drawLine(0, center + itemH / 2f, getWidth(), center + itemH / 2f, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return false;
        }
        int itemH = itemHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The gesture is claimed from the parent at press time, so a scrolling container
                // cannot take the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastY = downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling && Math.abs(event.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    scrolling = true;
                }
                // The offset follows the finger. It is positive when dragging down, which reveals
                // earlier items.
                scrollOffset += event.getY() - lastY;
                lastY = event.getY();
                // Each time the offset passes half a row, the wheel moves one item back and
                // removes a row from the offset. For example, with itemH 96 an offset of 60
                // becomes -36 and currentItem is decremented. At the first item in non-cyclic mode
                // the loop stops and the offset keeps following the finger.
                while (scrollOffset > itemH / 2f && (cyclic || currentItem > 0)) {
                    scrollOffset -= itemH;
                    setCurrentItem(currentItem - 1);
                }
                while (scrollOffset < -itemH / 2f && (cyclic || currentItem < adapter.getItemsCount() - 1)) {
                    scrollOffset += itemH;
                    setCurrentItem(currentItem + 1);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The leftover offset is dropped, so the text snaps straight to its row positions.
                scrollOffset = 0;
                if (scrolling) {
                    scrolling = false;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A tap picks a row by its distance from the centre in rows. With height 480
                    // and itemH 96, a tap at y 400 gives (400 - 240) / 96 = 1.67, which rounds to
                    // 2.
                    int index = currentItem + Math.round((event.getY() - getHeight() / 2f) / itemH);
                    setCurrentItem(index);
                }
                invalidate();
                break;
        }
        // Every event is consumed while the adapter has items.
        return true;
    }
}
