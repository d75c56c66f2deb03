/*
 * Lists the user's own questions in a pull-to-refresh list and opens a detail screen for a tapped
 * row. ParamKeeper holds the token and the paging numbers and turns them into request parameters.
 * initView fetches the first page with a progress dialog; later refresh and load-more requests run
 * without one. REFRESH responses replace the shared list and MORE responses append to it, and
 * after each the adapter is notified. Pull-to-load is turned on only when a refresh returns at
 * least a full page.
 */
package com.ralroren.babamaipatient.home.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.base.Constants;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.view.xlistview.XListView;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.adapter.AskRecordAdapter;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.entity.AskAnswerInfo;
import com.ralroren.babamaipatient.entity.AskEntity;
import com.ralroren.babamaipatient.entity.AskInfo;
import com.ralroren.babamaipatient.utils.PUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提问记录界面
 */
public class AskRecordActivity extends BaseActivity<JSONBaseEntity> implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {
	/** 用于管理当前页和总页数 */
	class ParamKeeper {
		/**
		 * Read once, when the keeper is built in initView, so a token saved later is not seen by
		 * this instance.
		 */
		String token = FileStorage.getInstance().getValue("token");
		/** 请求第几页 */
		int currPage = 1;
		/** 已经请求成功的页数 */
		int realPage = 1;
		/** 每页几条数据 */
		int pageSize = 1;

		/**
		 * Only token and currPage are put in the map; pageSize and realPage stay local. The map is
		 * passed through PUtils.requestMapParam4Http before it is returned.
		 */
		public Map<String, String> TransToMap() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", token);
			map.put("currPage", "" + currPage);
			return PUtils.requestMapParam4Http(map);
		}
	}

	private ParamKeeper param;
	/** 数据集合 */
	private List<AskInfo> list;
	/** 获取我的提问 ,传入token和currPage */
	private String askRecordUrl = "/wenda/myasklist";
	private static final int REFRESH = 1;
	private static final int MORE = 2;
	private AskRecordAdapter adapter;
	private LinearLayout back;

	private XListView listView;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_askrecord);
		param = new ParamKeeper();
		list = new ArrayList<AskInfo>();
		initLoadProgressDialog();
		// Sends the first-page request tagged REFRESH, using the progress dialog set up just
		// above.
		request(Common.MYASKLIST, param.TransToMap(), AskEntity.class, REFRESH);
		listView = (XListView) findViewById(R.id.askrecord_listView);
		// Pull-to-load stays off until a refresh shows a full page.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		back = (LinearLayout) findViewById(R.id.ask_answer_return);
		back.setOnClickListener(this);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		adapter = new AskRecordAdapter(AskRecordActivity.this, list);
		listView.setAdapter(adapter);
	}

	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		switch (id) {
		case R.id.ask_answer_return:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The check skips the list view's last row, and position minus one maps a row to a list
		// item, so row 1 opens list item 0.
		if (position < listView.getCount() - 1) {
			Intent intent = new Intent(AskRecordActivity.this,
					AskAnswerDetailsActivity.class);
			AskAnswerInfo aaInfo = new AskAnswerInfo(list.get(position - 1));
			intent.putExtra("askanswerInfo", aaInfo);
			startActivity(intent);
		}
	}

	@Override
	public void onRefresh() {
		// 刷新从第一页开始
		param.realPage = 1;
		// Page 1 is requested; realPage is then set from the page number the server reports on
		// success.
		param.currPage = param.realPage;
		requestNoProcessBar(Constants.URL_HEAD_1 + askRecordUrl,
				param.TransToMap(), AskEntity.class, REFRESH);
	}

	@Override
	public void onLoadMore() {
		// Asks for the page after the last one received: with realPage 3, currPage becomes 4.
		// Because realPage changes only on success, a failed load asks for the same page again
		// next time.
		param.currPage = param.realPage + 1;
		requestNoProcessBar(Constants.URL_HEAD_1 + askRecordUrl,
				param.TransToMap(), AskEntity.class, MORE);
	}

	@Override
	public void onSuccessResponse(JSONBaseEntity t, int requestCode) {
		super.onSuccessResponse(t, requestCode);
		switch (requestCode) {
		case REFRESH:
			list.clear();
			list.addAll(((AskEntity) t).getList());
			param.pageSize = ((AskEntity) t).getPage().getPageSize();
			if (list.size() > 0) {
				// With pageSize 10, seven items turn pull-to-load off and ten turn it on; an empty
				// result leaves the setting as it was.
				if (list.size() < param.pageSize)
					listView.setPullLoadEnable(false);
				else
					listView.setPullLoadEnable(true);
			}
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccessResponseNoProcessBar(JSONBaseEntity t, int requestCode) {
		super.onSuccessResponseNoProcessBar(t, requestCode);
		switch (requestCode) {
		case REFRESH:
			list.clear();
			list.addAll(((AskEntity) t).getList());
			param.pageSize = ((AskEntity) t).getPage().getPageSize();
			if (list.size() > 0) {
				if (list.size() < param.pageSize)
					listView.setPullLoadEnable(false);
				else
					listView.setPullLoadEnable(true);
			} else {
				// Unlike the first-load path above, an empty refresh also turns pull-to-load off.
				listView.setPullLoadEnable(false);
			}
			adapter.notifyDataSetChanged();
			param.realPage = ((AskEntity) t).getPage().getCurrPage();
			listView.stopRefresh();
			break;
		case MORE:
			// Appends, so rows from earlier pages stay in place; realPage then moves to the page
			// the server reports.
			list.addAll(((AskEntity) t).getList());
			adapter.notifyDataSetChanged();
			param.realPage = ((AskEntity) t).getPage().getCurrPage();
			listView.stopLoadMore();
			break;
		default:
			break;
		}
	}

	@Override
	public void onMInvalidate(int m, int type) {
		super.onMInvalidate(m, type);
		// Only a failed refresh stops its indicator here; other request types are left to the base
		// class.
		if (type == REFRESH) {
			listView.stopRefresh();
		}
	}

}
