/*
 * Shows a paged list of the newest questions, fetched from Common.NEWASKQUESTION, in an XListView.
 * onCreateView sends the first request with a progress bar. Pull-to-refresh, pull-to-load-more and
 * a "question_release_success" local broadcast send later requests without one. Each request
 * carries a type, REFRESH or MORE, that the success and failure callbacks switch on. The list
 * backing the adapter is shared state, and ParamKeeper holds the page asked for, the last page the
 * server confirmed and the page size. The inflated view is cached, so listeners, adapter and
 * receiver are set up only once.
 */
package com.ralroren.babamaipatient.home.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ralroren.ralroren.base.BaseFragment4Support;
import com.ralroren.ralroren.view.xlistview.XListView;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.adapter.AskAnswerAdapter;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.entity.AskAnswerEntity;
import com.ralroren.babamaipatient.entity.AskAnswerInfo;
import com.ralroren.babamaipatient.home.activity.AskAnswerDetailsActivity;
import com.ralroren.babamaipatient.listener.TitleChangedListener;
import com.ralroren.babamaipatient.utils.PUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AskAnswerNewestFragment extends BaseFragment4Support<AskAnswerEntity> {
	public static final String TAG = AskAnswerNewestFragment.class.getSimpleName();
	private List<AskAnswerInfo> list = new ArrayList<AskAnswerInfo>();
	private AskAnswerAdapter adapter;

	private static final int REFRESH = 1;
	private static final int MORE = 2;
	private XListView listView;
	private ParamKeeper param;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initLoadProgressDialog();
		initHandler();
		param = new ParamKeeper();
		// This request goes out on every onCreateView call, even when the cached view is reused,
		// and the new ParamKeeper restarts paging from page 1.
		request(Common.NEWASKQUESTION, param.TransToMap(), AskAnswerEntity.class,
				REFRESH);
		if (view == null) {
			// A View can have only one parent, so on later calls the else branch detaches the
			// cached view from its old parent before it is returned.
			view = inflater.inflate(R.layout.fragment_newest, null);
		listView = (XListView) view.findViewById(R.id.listview);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is skipped and the other positions are shifted by one against list,
				// so position 3 opens list.get(2).
				if (position != 0 && !list.isEmpty()) {
					Intent intent = new Intent(getActivity(),
							AskAnswerDetailsActivity.class);
					intent.putExtra("askanswerInfo", (Serializable) list.get(position-1));
					startActivity(intent);
				}
			}
		});
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// REFRESH doubles as the first page number, so both counters go back to 1.
				param.realPage = REFRESH;
				param.currPage = param.realPage;
				requestNoProcessBar(Common.NEWASKQUESTION, param.TransToMap(),
						AskAnswerEntity.class, REFRESH);
			}

			@Override
			public void onLoadMore() {
				// Asks for the page after the last one the server confirmed, so a failed load-more
				// leaves realPage alone and a retry asks for the same page.
				param.currPage = param.realPage + 1;
				requestNoProcessBar(Common.NEWASKQUESTION, param.TransToMap(),
						AskAnswerEntity.class, MORE);
			}
		});
		// The adapter holds this same list instance, so changes to list show after
		// notifyDataSetChanged.
		adapter = new AskAnswerAdapter(getActivity(), list,R.drawable.u_my_answer_icon,"没有最新提问");
		listView.setAdapter(adapter);
		listView.setOnTouchListener(new TitleChangedListener("ask_answer_title_state_changed"));
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("question_release_success");
		// lbm comes from the base class; the receiver is registered once with the cached view and
		// unregistered in onDestroy.
		lbm.registerReceiver(receiver, intentFilter);
		}
		else{
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

	@Override
	public void onSuccessResponse(AskAnswerEntity t, int type) {
		super.onSuccessResponse(t, type);
		switch (type) {
		case REFRESH:// 第一次初始化
			list.clear();
			list.addAll(t.getList());
			param.pageSize = t.getPage().getPageSize();
			// Load-more is enabled only when the first page came back full: with pageSize 10, ten
			// items enable it and seven disable it.
			if (list.size() > 0) {
				if (list.size() < param.pageSize) {
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnable(true);
				}
				listView.setAdapter(adapter);
			}
			// realPage takes the page number the server reports, which onLoadMore then increments.
			param.realPage = t.getPage().getCurrPage();
			break;
		}
	}

	@Override
	public void onSuccessResponseNoProcessBar(AskAnswerEntity t, int type) {
		super.onSuccessResponseNoProcessBar(t, type);
		switch (type) {
		case REFRESH:// 第一次初始化
			list.clear();
			list.addAll(t.getList());
			param.pageSize = t.getPage().getPageSize();// 此处从数据中获取每页条数
			if (list.size() > 0) {
				if (list.size() < param.pageSize) {
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnable(true);
				}
			} else {
				// An empty first page also turns load-more off.
				listView.setPullLoadEnable(false);
			}
			adapter.notifyDataSetChanged();
			param.realPage = t.getPage().getCurrPage();
			listView.stopRefresh();
			break;
		case MORE:
			// Results are appended only when the list already holds items, but realPage advances
			// in both cases.
			if (list.size() > 0) {
				list.addAll(t.getList());
				adapter.notifyDataSetChanged();
			}
			param.realPage = t.getPage().getCurrPage();
			listView.stopLoadMore();
			break;
		}
	}

 

	/**
	 * On a failed request only the matching spinner stops; list and paging state stay unchanged.
	 */
	@Override
	public void onMInvalidate(int m, int type) {
		super.onMInvalidate(m, type);
		switch (type) {
		case REFRESH:// 第一次初始化
			listView.stopRefresh();
			break;
		case MORE:
			listView.stopLoadMore();
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		lbm.unregisterReceiver(receiver);
	}
	
	/**
	 * All three fields start at 1. Only currPage is sent, realPage records the last page loaded
	 * and pageSize comes from the server.
	 */
	class ParamKeeper {
		int currPage = REFRESH;
		int realPage = REFRESH;
		int pageSize = REFRESH;

		public Map<String, String> TransToMap() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("currPage", "" + currPage);
			// The map is passed through PUtils.requestMapParam4Http before it goes to the request.
			return PUtils.requestMapParam4Http(map);
		}
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Resets paging the same way as a pull-to-refresh, so the list reloads from page 1.
			if ("question_release_success".equals(intent.getAction())) {
				param.realPage = REFRESH;
				param.currPage = param.realPage;
				requestNoProcessBar(Common.NEWASKQUESTION, param.TransToMap(),
						AskAnswerEntity.class, REFRESH);
			  
			}
		}
	};
}
