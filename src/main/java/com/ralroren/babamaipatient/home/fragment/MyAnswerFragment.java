/*
 * Lists the current user's answers from Common.MYANSWERLIST in a paged XListView, sending userType
 * "2", the page number and the stored token with each request. The view, listeners, adapter and
 * "loginagain" receiver are built once and cached. getMyAnswerList makes the first load with a
 * progress bar on creation and on each "loginagain" broadcast, while pull gestures load without
 * one. Callbacks switch on REFRESH or LOADMORE to replace or append the shared list, update paging
 * in ParamKeeper, toggle load-more and show or hide reference and left_boundary depending on
 * whether answers exist.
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralroren.ralroren.adapter.MyAnswerAdapter;
import com.ralroren.ralroren.base.BaseFragment4Support;
import com.ralroren.ralroren.entity.AnswerEntity;
import com.ralroren.ralroren.entity.AnswerInfo;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.view.xlistview.XListView;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.home.activity.AskAnswerDetailsActivity;
import com.ralroren.babamaipatient.listener.TitleChangedListener;
import com.ralroren.babamaipatient.utils.PUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAnswerFragment extends BaseFragment4Support<AnswerEntity> {
	private ImageView left_boundary;
	private LinearLayout reference;
	private List<AnswerInfo> list = new ArrayList<AnswerInfo>();
	private XListView listView;
	private MyAnswerAdapter adapter;
	private ParamKeeper param;
	private static final int REFRESH = 1;
	private static final int LOADMORE = 2;
	private View view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initLoadProgressDialog();
		initHandler();
		// The first load runs only inside this branch, so reusing the cached view does not fetch
		// again.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_my_answer, null);
		listView = (XListView) view.findViewById(R.id.listview);
		reference = (LinearLayout) view.findViewById(R.id.reference);
		left_boundary = (ImageView) view.findViewById(R.id.left_boundary);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		adapter = new MyAnswerAdapter(getActivity(), list);
		listView.setAdapter(adapter);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// REFRESH doubles as page 1, so a pull-to-refresh restarts paging.
				param.realPage = REFRESH;

				param.currPage = param.realPage;

				requestNoProcessBar(Common.MYANSWERLIST, param.TransToMap(),
						AnswerEntity.class, REFRESH);
			}

			@Override
			public void onLoadMore() {
				// Asks for the page after the one the server last confirmed; a failed load leaves
				// realPage unchanged.
				param.currPage = param.realPage + 1;

				requestNoProcessBar(Common.MYANSWERLIST, param.TransToMap(),
						AnswerEntity.class, LOADMORE);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 当滚动到listView最后一个条目时 点击会抛异常
				if (position < listView.getCount() - 1) {

					// Position 0 is ignored and the other positions are shifted by one against
					// list, so position 2 opens list.get(1).
					if (position == 0) {

					} else {
						if (list.size() > 0) {
							Intent intent = new Intent(getActivity(),
									AskAnswerDetailsActivity.class);
							// Only the answer's wendaId is passed to the details activity, not the
							// whole object.
							intent.putExtra("wendaId",
									list.get(position - 1).getWendaId());
							startActivity(intent);

						}
					}

				}

			}
		});
		listView.setOnTouchListener(new TitleChangedListener("my_ask_answer_title_state_changed"));
		
		// Registered once with the cached view and unregistered in onDestroy.
		registerReceiver();
		getMyAnswerList();
		}
		else{
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

	private void getMyAnswerList() {
		// param is first assigned here, so onCreateView must call this before any pull callback
		// reads it; each call also resets paging to page 1.
		param = new ParamKeeper();
		request(Common.MYANSWERLIST, param.TransToMap(), AnswerEntity.class,
				REFRESH);
	}

	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("loginagain");
		lbm.registerReceiver(loginAgainReceiver, intentFilter);
	}

	private BroadcastReceiver loginAgainReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads page 1 with the progress bar; TransToMap reads the token at call time, so
			// the reload uses whatever token is stored at that moment.
			getMyAnswerList();
		}
	};

	@Override
	public void onSuccessResponse(AnswerEntity t, int type) {
		super.onSuccessResponse(t, type);
		switch (type) {
		case REFRESH:// 第一次初始化
			list.clear();
			list.addAll(t.getList());
			param.pageSize = t.getPage().getPageSize();// 此处从数据中获取每页条数
			param.realPage = t.getPage().getCurrPage();
			// Load-more is enabled only for a full page: with pageSize 10, ten answers enable it
			// and six disable it.
			if (list.size() < param.pageSize) {
				listView.setPullLoadEnable(false);
			} else {
				listView.setPullLoadEnable(true);
			}
			// The reference and left_boundary views are shown only while there is at least one
			// answer.
			if (list.size() <= 0) {
				reference.setVisibility(View.GONE);
				left_boundary.setVisibility(View.GONE);
			} else {
				reference.setVisibility(View.VISIBLE);
				left_boundary.setVisibility(View.VISIBLE);
			}
			listView.stopRefresh();
			adapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public void onSuccessResponseNoProcessBar(AnswerEntity t, int type) {
		super.onSuccessResponseNoProcessBar(t, type);
		switch (type) {
		case REFRESH:
			list.clear();
			list.addAll(t.getList());
			param.pageSize = t.getPage().getPageSize();// 此处从数据中获取每页条数
			param.realPage = t.getPage().getCurrPage();
			if (list.size() < param.pageSize) {
				listView.setPullLoadEnable(false);
			} else {
				listView.setPullLoadEnable(true);
			}
			if (list.size() <= 0) {
				reference.setVisibility(View.GONE);
				left_boundary.setVisibility(View.GONE);
			} else {
				reference.setVisibility(View.VISIBLE);
				left_boundary.setVisibility(View.VISIBLE);
			}

			listView.stopRefresh();
			adapter.notifyDataSetChanged();
			break;
		case LOADMORE:
			// Appends whatever comes back and updates pageSize and realPage; the load-more switch
			// keeps the state the last REFRESH gave it.
			list.addAll(t.getList());
			param.pageSize = t.getPage().getPageSize();
			param.realPage = t.getPage().getCurrPage();
			listView.stopLoadMore();
			adapter.notifyDataSetChanged();
			break;

		}
	}

	/**
	 * On failure only the matching spinner stops; list and paging stay unchanged.
	 */
	@Override
	public void onMInvalidate(int m, int type) {
		super.onMInvalidate(m, type);
		switch (type) {
		case REFRESH:// 第一次初始化
			listView.stopRefresh();
			break;
		case LOADMORE:
			listView.stopLoadMore();
			break;
		}
	}

	/**
	 * All three fields start at 1; currPage is sent, realPage records the last page loaded and
	 * pageSize comes from the server.
	 */
	class ParamKeeper {
		int currPage = REFRESH;
		int realPage = REFRESH;
		int pageSize = REFRESH;

		public Map<String, String> TransToMap() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userType", "2");
			map.put("currPage", "" + currPage);
			// The token is read from FileStorage on every call, so a newly stored token is used
			// without rebuilding ParamKeeper.
			map.put("token", FileStorage.getInstance().getValue("token"));
			return PUtils.requestMapParam4Http(map);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		lbm.unregisterReceiver(loginAgainReceiver);
	}
}
