/*
 * Turns ViewPager into a carousel that scrolls by itself. A handler posts message 200 after every
 * DELAY_DEFAULT ms (6000 by default), and each tick moves one page forward. Touching stops the
 * ticks, and lifting restarts them when there is more than one page. onInterceptTouchEvent claims
 * every event, so taps are detected here by distance and reported through OnSingleTouchListener.
 */
package com.ralroren.babamaipatient.home.fragment;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 首页横向轮播：定时翻页，点按（抬起时离按下点不到50像素）回调 onSingleTouch
 */
public class ChildViewPager extends ViewPager {
	/**
	 * Point of the last ACTION_DOWN, compared with curPoint on ACTION_UP to tell a tap from a
	 * swipe.
	 */
	PointF dowPoint = new PointF();
	PointF curPoint = new PointF();
	OnSingleTouchListener onSingleTouchListener;

	private long DELAY_DEFAULT = 6000;

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChildViewPager(Context context) {
		super(context);
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Clears any other queued tick, so handling one tick leaves only the newly scheduled
			// one pending.
			if (handler.hasMessages(200))
				handler.removeMessages(200);
			if (msg.what == 200) {
				setCurrentItem(getCurrentItem() + 1, true);
				handler.sendEmptyMessageDelayed(200, DELAY_DEFAULT);
			}
		}
	};

	private boolean scrollPending;

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (scrollPending) {
			scrollPending = false;
			handler.sendEmptyMessageDelayed(200, DELAY_DEFAULT);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Notes whether a tick was queued before cancelling it, so that onAttachedToWindow
		// restarts scrolling with a full delay only if it was running.
		scrollPending = handler.hasMessages(200);
		handler.removeMessages(200);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		curPoint.x = ev.getX();
		curPoint.y = ev.getY();
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			dowPoint.x = ev.getX();
			dowPoint.y = ev.getY();
			// 按下时停止轮播，并不让外层的下拉刷新拦截
			handler.removeMessages(200);
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			getParent().requestDisallowInterceptTouchEvent(false);
			// Tap test: down at (10,10) and up at (30,40) gives sqrt(20²+30²), about 36 px, which
			// is under 50, so onSingleTouch fires. A move of 40 by 30 gives exactly 50 and counts
			// as a swipe.
			if (ev.getAction() == MotionEvent.ACTION_UP && Math.sqrt((dowPoint.x - curPoint.x) * (dowPoint.x - curPoint.x)
					+ (dowPoint.y - curPoint.y) * (dowPoint.y - curPoint.y)) < 50) {
				onSingleTouch();
			}
			// Restarts the tick after both up and cancel, but only when there is more than one
			// page.
			if (getAdapter() != null && getAdapter().getCount() > 1) {
				handler.sendEmptyMessageDelayed(200, DELAY_DEFAULT);
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 页面里的图片不接收点击，点按只经 onSingleTouch 回调
		return true;
	}

	public void onSingleTouch() {
		if (onSingleTouchListener != null)
			onSingleTouchListener.onSingleTouch();
	}

	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}

	public static interface OnSingleTouchListener {
		public void onSingleTouch();
	}

	public void autoScroll(boolean b) {
		handler.removeMessages(200);
		// Needs an adapter when b is true; false only cancels.
		if (b && getAdapter().getCount() > 1) {
			handler.sendEmptyMessageDelayed(200, DELAY_DEFAULT);
		}
	}

	public void setTimeDelay(long time) {
		// Applies to ticks scheduled after this call; a tick already queued keeps its old delay.
		DELAY_DEFAULT = time;
	}

	public static class HomePicAdapter extends PagerAdapter {

		private List<ImageView> imgList;

		HomePicAdapter(List<ImageView> imgList) {
			this.imgList = imgList;
		}

		@Override
		public int getCount() {
			// 多于一张时无限循环，位置用取模换回图片
			return imgList.size() == 1 ? 1 : Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * 不移除页面；instantiateItem 复用前先把图片从旧的父布局上摘下
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The position maps back by modulo: with three images, position 7 uses image 1. A view
			// can have only one parent, so the image is removed from its old parent before it is
			// added again.
			ImageView item = imgList.get(position % imgList.size());
			if (item.getParent() != null) {
				((ViewGroup) item.getParent()).removeView(item);
			}
			container.addView(item, 0);
			return item;
		}
	}
}
