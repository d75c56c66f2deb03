/*
 * Placeholder adapter that always reports six rows and inflates a fresh plus-order row for each
 * one, ignoring positions and data.
 */
package com.ralroren.babamaipatient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralroren.babamaipatient.R;

import java.util.List;

/**
 * 订单列表的样例：固定显示6行，不读数据（调用方传入null）
 */
public class MyOrderPlusListAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * The data argument is neither stored nor read.
	 */
	public MyOrderPlusListAdapter(Context context, List<?> data) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return 6;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Returns a newly inflated row on each call and binds nothing into it.
		return View.inflate(mContext, R.layout.view_plus_order_listview_item, null);
	}
}
