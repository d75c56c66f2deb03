/*
 * Shows a list of follow-up inquiry orders under the title 在线复诊, with pull-to-refresh on and
 * load-more off. The refresh and load-more callbacks do nothing, and the adapter is created with
 * null data. Tapping a row opens InquirySubOrderStatusActivity with a random "type" extra of "1"
 * or "2".
 */
package com.ralroren.babamaipatient.me.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.view.xlistview.XListView;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.adapter.MyOrderInquirySubListAdapter;
import com.ralroren.babamaipatient.utils.PUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class SubOrderActivity extends BaseActivity<JSONBaseEntity> {
	private LinearLayout back;
	private TextView title;
	private XListView listView;
	private static final int REFRESH = 1;
	private static final int LOADMORE = 2;
	@SuppressWarnings("unused")
	private Intent intent;
	/**
	 * Created in initView; its map is built by PUtils.
	 */
	private ParamsKeeper params;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_inquiry_sub_order);
		params = new ParamsKeeper();
		back = (LinearLayout) findViewById(R.id.subinquiry_order_return);
		title = (TextView) findViewById(R.id.subinquiry_order_title);
		listView = (XListView) findViewById(R.id.inquiry_sub_order_listview);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setAdapter(new MyOrderInquirySubListAdapter(this, null));
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view
					, int position, long id) {
				Intent intent = new Intent();
				// nextInt(12) gives 0–11, and % 2 splits these into six even and six odd values,
				// so +1 yields "1" or "2" equally often; for example, 5 gives "2".
				Random r = new Random();
				intent.putExtra("type", "" + ((r.nextInt(12) % 2) + 1));
				intent.setClass(SubOrderActivity.this, InquirySubOrderStatusActivity.class);
				startActivity(intent);
			}
		});
		title.setText("在线复诊");
		back.setOnClickListener(this);
	}

	/**
	 * Only the back button is handled; it closes the screen.
	 */
	@Override
	public void pressEvent(int viewId) {
		super.pressEvent(viewId);
		switch (viewId) {
			case R.id.subinquiry_order_return:
				finish();
				break;
		}
	}

	/**
	 * TransToMap passes a new, empty map through PUtils.requestMapParam4Http and returns what that
	 * gives back.
	 */
	class ParamsKeeper {
		public Map<String, String> TransToMap() {
			Map<String, String> map = new HashMap<String, String>();
			return PUtils.requestMapParam4Http(map);
		}
	}
}
