// Stand-in for the vertical ViewPager library's VerticalViewPager: a ViewGroup showing its adapter's pages
// one at a time, stacked vertically; a drag past a third of the height or setCurrentItem(i, true) slides to
// the next page. The current page and its two neighbours are instantiated.
package com.view.vertical;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class VerticalViewPager extends ViewGroup {

	private static class ItemInfo {
		final Object object;
		final int position;

		ItemInfo(Object object, int position) {
			this.object = object;
			this.position = position;
		}
	}

	private final List<ItemInfo> items = new ArrayList<ItemInfo>();
	private final Scroller scroller;
	private final int touchSlop;
	private MyPagerAdapter adapter;
	private int curItem;
	private float downY, lastY;
	private boolean dragging;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			curItem = Math.max(0, Math.min(curItem, adapter.getCount() - 1));
			populate(curItem);
		}
	};

	public VerticalViewPager(Context context) {
		this(context, null);
	}

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(MyPagerAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
			destroyItems();
		}
		this.adapter = adapter;
		curItem = 0;
		scroller.abortAnimation();
		scrollTo(0, 0);
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
			populate(0);
		}
	}

	public MyPagerAdapter getAdapter() {
		return adapter;
	}

	public int getCurrentItem() {
		return curItem;
	}

	public void setCurrentItem(int item, boolean smoothScroll) {
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		item = Math.max(0, Math.min(item, adapter.getCount() - 1));
		int from = curItem;
		int h = pageHeight();
		// Where the page shown now sits once item is the current page.
		int startY = getScrollY() + (from - item) * h;
		curItem = item;
		if (item != from) {
			populate(from);
		}
		scroller.abortAnimation();
		// A jump of more than one page is not animated here, unlike ViewPager, which
		// smooth-scrolls any distance.
		if (smoothScroll && Math.abs(from - item) <= 1 && h > 0 && startY != 0) {
			scrollTo(0, startY);
			scroller.startScroll(0, startY, 0, -startY, 400);
			postInvalidateOnAnimation();
		} else {
			scrollTo(0, 0);
		}
	}

	private int pageHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	private void destroyItems() {
		for (ItemInfo ii : items) {
			adapter.destroyItem(this, ii.position, ii.object);
		}
		items.clear();
	}

	/**
	 * Instantiates the pages around curItem again. The page on the side we come from is instantiated after
	 * the other side and the current page last, so an adapter that hands out one view for two positions
	 * leaves it where it is seen.
	 */
	private void populate(int from) {
		// Every page is destroyed and instantiated again on each change, unlike ViewPager, which
		// keeps the pages it has.
		destroyItems();
		int dir = from > curItem ? 1 : -1;
		addItem(curItem - dir);
		addItem(curItem + dir);
		addItem(curItem);
		requestLayout();
	}

	private void addItem(int position) {
		if (position < 0 || position >= adapter.getCount()) {
			return;
		}
		Object object = adapter.instantiateItem(this, position);
		if (object != null) {
			items.add(new ItemInfo(object, position));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l - getPaddingLeft() - getPaddingRight();
		int h = pageHeight();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ItemInfo info = null;
			for (ItemInfo ii : items) {
				if (adapter.isViewFromObject(child, ii.object)) {
					info = ii;
				}
			}
			if (info == null) {
				child.layout(0, 0, 0, 0);
			} else {
				int top = getPaddingTop() + (info.position - curItem) * h;
				child.layout(getPaddingLeft(), top, getPaddingLeft() + w, top + h);
			}
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(0, scroller.getCurrY());
			postInvalidateOnAnimation();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getY() - downY) > touchSlop) {
				dragging = true;
				lastY = ev.getY();
			}
			break;
		default:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (adapter == null || adapter.getCount() == 0) {
			return false;
		}
		int h = pageHeight();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.abortAnimation();
			downY = lastY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(ev.getY() - downY) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				int min = curItem > 0 ? -h : 0;
				int max = curItem + 1 < adapter.getCount() ? h : 0;
				scrollTo(0, Math.max(min, Math.min(max, getScrollY() + (int) (lastY - ev.getY()))));
			}
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int target = curItem;
			// Only the distance dragged picks the page here; ViewPager also turns the page on a
			// fast fling.
			if (getScrollY() > h / 3) {
				target++;
			} else if (getScrollY() < -h / 3) {
				target--;
			}
			dragging = false;
			setCurrentItem(target, true);
			break;
		}
		return true;
	}
}
