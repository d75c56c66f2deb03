// Stand-in for the vertical ViewPager library's MyPagerAdapter: supplies VerticalViewPager's pages
// (instantiateItem adds a page to the container and returns its key; destroyItem gives it back).
package com.view.vertical;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;

public abstract class MyPagerAdapter {

	private final DataSetObservable observable = new DataSetObservable();

	public abstract int getCount();

	public abstract boolean isViewFromObject(View view, Object object);

	public abstract Object instantiateItem(View container, int position);

	public abstract void destroyItem(View container, int position, Object object);

	public void notifyDataSetChanged() {
		observable.notifyChanged();
	}

	void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
