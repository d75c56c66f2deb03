/*
 * Wraps a subclass's rows so that an empty data set still yields one row, which shows an
 * empty-state page. getCount asks getCustomCount and, on zero, reports one row and sets isNoData.
 * getView reads that flag to choose between whenNoData and getCustomView. The flag is set only in
 * getCount, so getView depends on getCount having been called for the current data.
 */
package com.ralroren.ralroren.view.xlistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralroren.ralroren.R;

public abstract class CustomAdapter extends BaseAdapter {

	
	private Context mContext;
	
	private int imageResIdNoData;
	private String textLabelNoData;
	
	//没有数据
	private boolean isNoData;
	/**
	 * False until the first empty-state row; that first call returns a blank placeholder, and
	 * later calls inflate the empty layout.
	 */
	private boolean flag = false;
	
	public CustomAdapter(Context context,int imageResIdNoData,String textLabelNoData) {
		this.mContext = context;
		this.imageResIdNoData = imageResIdNoData;
		this.textLabelNoData = textLabelNoData;
	}
	
	@Override
	public int getCount() {
		int count = getCustomCount();
		// Zero items becomes one row so the list still has something to show the empty state in.
		if(count == 0) {
			count = 1;
			isNoData = true;
		} else {
			isNoData= false;
		}
		return count;
	}

	/**
	 * 抽象出来Adapter 的getCount 方法，在CustomApdater里面增加了一个 NoData 的字段， 方便空数据的处理。
	 * @return
	 */
	public abstract int getCustomCount();
	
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
		
		//判断是否是空页面
		if(isNoData) {
			convertView = whenNoData(position,convertView, parent);
		} else {
			// Recycled empty-state views, whether the inflated layout or the placeholder, are
			// dropped so getCustomView never reuses one.
			if(convertView != null &&(convertView.getId() == R.id.nodata_rl ||convertView.getId() == 8738)) {
				convertView = null;
			}
			convertView =  getCustomView(position, convertView, parent);
		}
		return convertView;
	}
	
	public View whenNoData(int position, View convertView, ViewGroup parent) {
		if(flag) {
			// The layout params take the parent's current width and height, so the empty page
			// fills the list.
			AbsListView.LayoutParams mLayoutParams = new AbsListView.LayoutParams(parent.getWidth(), parent.getHeight());
			convertView = View.inflate(mContext, R.layout.listview_nodata, null);
			convertView.findViewById(R.id.imageview_nodata).setBackgroundResource(imageResIdNoData);
			TextView textLabel = (TextView) convertView.findViewById(R.id.textlabel_nodata);
			textLabel.setText(textLabelNoData);
			convertView.setLayoutParams(mLayoutParams);
		} else {
			// 第一次返回一个空的占位View
			convertView = new View(mContext);
			convertView.setId(8738);
			flag = true;
		}
		return convertView;
	}
	
	/**
	 * Returns null unless a subclass overrides it.
	 */
	public View getCustomView(int position, View convertView, ViewGroup parent) {
		
		return null;
	}
}
