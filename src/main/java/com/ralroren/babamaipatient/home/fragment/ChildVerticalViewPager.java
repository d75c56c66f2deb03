/*
 * A vertical pager that moves forward one page on a timer and reports taps. Its Handler reposts
 * message 200 to itself every DELAY_DEFAULT milliseconds, 6000 unless setTimeDelay changes it, and
 * advances one item on each tick. autoScroll and each finger lift start the cycle, detaching from
 * the window pauses it and reattaching resumes it. This view intercepts every touch, and a lift
 * within 50 pixels of the press counts as a single touch. The nested adapter makes a list of
 * layouts look endless by reporting Integer.MAX_VALUE pages and picking layouts by modulo.
 */
package com.ralroren.babamaipatient.home.fragment;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.view.vertical.MyPagerAdapter;
import com.view.vertical.VerticalViewPager;

import java.util.List;

public class ChildVerticalViewPager extends VerticalViewPager {
	 PointF dowPoint=new PointF();
	 PointF curPoint=new PointF();
	 OnSingleTouchListener onSingleTouchListener;
	 
	 private long DELAY_DEFAULT = 6000;
	 /**
	  * Only holds the item read in handleMessage just before advancing.
	  */
	 private int currentItem = 1;
	 
	public ChildVerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChildVerticalViewPager(Context context) {
		super(context);
	}
	
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dropping other pending 200 messages before reposting keeps at most one tick queued,
			// so repeated triggers such as several finger lifts do not speed up the cycle.
			if (handler.hasMessages(200))
				handler.removeMessages(200);
			switch (msg.what) {
			case 200:
				currentItem = getCurrentItem();
				// The pager always moves forward; wrap-around depends on the adapter's very large
				// page count.
				setCurrentItem(currentItem + 1,true);
				handler.sendEmptyMessageDelayed(200, DELAY_DEFAULT);
				break;
			default:
				break;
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
		// Records whether a tick was queued, so onAttachedToWindow restarts the cycle only if it
		// had been running.
		scrollPending = handler.hasMessages(200);
		handler.removeMessages(200);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		curPoint.x=ev.getX();
		curPoint.y=ev.getY();
		if(ev.getAction()==MotionEvent.ACTION_DOWN){
			dowPoint.x=ev.getX();
			dowPoint.y=ev.getY();
			
			// The parent may not intercept on press, may intercept again on move and is blocked
			// again on lift.
			this.getParent().requestDisallowInterceptTouchEvent(true);
		}
		if(ev.getAction() == MotionEvent.ACTION_MOVE){
			this.getParent().requestDisallowInterceptTouchEvent(false);
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			getParent().requestDisallowInterceptTouchEvent(true);
			
			// Euclidean distance from press to lift: 30 px across and 40 px down gives exactly 50,
			// which is not below 50, so no tap fires.
			if(Math.sqrt((dowPoint.x-curPoint.x)*(dowPoint.x-curPoint.x)+(dowPoint.y-curPoint.y)*(dowPoint.y-curPoint.y))<50){
				onSingleTouch();
			}
			// With one page there is nothing to rotate, so no tick is posted.
			if (getAdapter().getCount() > 1) {
				handler.sendEmptyMessageDelayed(200, DELAY_DEFAULT);
			}
		}
		
		
		return super.onTouchEvent(ev);
	}
	
	 @Override
     public boolean onInterceptTouchEvent(MotionEvent ev) {
		 // Returning true sends every gesture here, including those that start on child views, so
		 // they reach onTouchEvent.
		 return true;
	 }
	 

	public void onSingleTouch() {
		if (onSingleTouchListener!= null)
			onSingleTouchListener.onSingleTouch();
	}
	
	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}
	
	public static interface OnSingleTouchListener {
		public void onSingleTouch();
	}
	
	
	public void autoScroll(boolean b) {
		// Passing false does nothing; it does not stop a cycle that is already running.
		if (b && getAdapter().getCount() > 1) {
			handler.sendEmptyMessageDelayed(200, DELAY_DEFAULT);
		}
	}
	
	public void setTimeDelay(long time) {
		// The new delay applies from the next tick posted.
		DELAY_DEFAULT = time;
	}

	@Override
	public void setAdapter(MyPagerAdapter adapter) {
		super.setAdapter(adapter);
	}
	
	public static class HomeWenDaAdapter extends MyPagerAdapter {

		private List<RelativeLayout> imgList;
		
		HomeWenDaAdapter(List<RelativeLayout> imgList){
			this.imgList = imgList;
		}
		
		public int getRealCount(){
			return imgList.size();			
		}
		
		@Override
		public int getCount() {
			// A single layout gives one page; any other size, zero included, reports
			// Integer.MAX_VALUE.
			return imgList.size() == 1 ? 1 : Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Views are not removed here; instantiateItem detaches a reused layout from its current
		 * parent instead.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(View container, int position) {
			if (imgList.size() == 0)
				return null;
			// With three layouts, position 5 maps to index 2; the same layout object serves many
			// positions, so it is removed from any parent before addView.
			RelativeLayout item = imgList.get(position % imgList.size());
			if(item.getParent() != null){
				((ViewGroup)item.getParent()).removeView(item);
			}
			((VerticalViewPager) container).addView(imgList.get(position % imgList.size()), 0);
			return imgList.get(position % imgList.size());
		}

	}
}
