/*
 * Shows a drug order list with a back button. The adapter reports six rows, and each is inflated
 * from drug_order_item with no data bound. Pull refresh and load-more stop their indicators at
 * once without requesting anything.
 */
package com.ralroren.babamaipatient.me.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.view.xlistview.XListView;
import com.ralroren.babamaipatient.R;

/**
 * 药品订单
 *
 */
public class DrugOrderActivity extends BaseActivity<JSONBaseEntity> {
	private XListView listview;
	private LinearLayout backBtn;
	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_drug_order);
		listview=(XListView) findViewById(R.id.drug_order_listview);
		listview.setAdapter(new DrugOrderAdapter());
		listview.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				listview.stopRefresh();
			}
			
			@Override
			public void onLoadMore() {
				listview.stopLoadMore();
			}
		});
		backBtn=(LinearLayout) findViewById(R.id.drug_order_return);
		backBtn.setOnClickListener(this);
	}
	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		switch (id) {
		case R.id.drug_order_return:
			finish();
			break;

		default:
			break;
		}
	}
	
	class DrugOrderAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// The count is fixed at six, and getItem returns null for every position, so no data
			// can be read from the rows.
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
			// A new row is inflated on every call; convertView is not reused.
			convertView=View.inflate(DrugOrderActivity.this, R.layout.drug_order_item, null);
			return convertView;
		}
	}
}
