/*
 * Shows the signed-in user's own questions as a paged pull-to-refresh list and opens a detail
 * screen for a tapped entry. getMyAskList loads page one with a progress dialog, while pull
 * gestures request pages without one. Both response callbacks write into the shared list and the
 * ParamKeeper page state before notifying the adapter. A local "loginagain" broadcast restarts
 * loading from page one, and touches on the list also go to TitleChangedListener.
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
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.view.xlistview.XListView;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.adapter.AskAnswerAdapter;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.entity.AskAnswerEntity;
import com.ralroren.babamaipatient.entity.AskAnswerInfo;
import com.ralroren.babamaipatient.home.activity.AskAnswerDetailsActivity;
import com.ralroren.babamaipatient.listener.TitleChangedListener;
import com.ralroren.babamaipatient.utils.PUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAskFragment extends BaseFragment4Support<AskAnswerEntity> {
	private View view;
	private XListView listView;
	/**
	 * Handed to the adapter once and changed in place, never replaced, so the adapter always sees
	 * the current rows.
	 */
	private List<AskAnswerInfo> list=new ArrayList<AskAnswerInfo>();
	private AskAnswerAdapter adapter;
	private static final int REFRESH=1;
	private static final int LOADMORE=2;
	/**
	 * Created by getMyAskList during the first onCreateView, before any pull gesture can reach the
	 * listeners that read it.
	 */
	private ParamKeeper param;
	/**
	 * The inflated view is kept across calls, so the listeners, the receiver and the first load
	 * are set up only once. A later call only detaches the view from its old parent, because
	 * Android refuses to add a view that already has one.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initLoadProgressDialog();
		initHandler();
		if(view==null){
			view=inflater.inflate(R.layout.fragment_my_ask, null);
			listView=(XListView) view.findViewById(R.id.listview);
			listView.setPullLoadEnable(false);
			listView.setPullRefreshEnable(true);
			adapter=new AskAnswerAdapter(getActivity(),list,R.drawable.u_my_answer_icon,"您还没有提问，快去提问吧");
			listView.setAdapter(adapter);
			listView.setXListViewListener(new XListView.IXListViewListener() {
				
				@Override
				public void onRefresh() {
					// Both counters go back to 1, so the REFRESH response replaces the list
					// instead of appending to it.
					param.realPage=1;
					param.currPage=param.realPage;
					requestNoProcessBar(Common.MYASKLIST,param.TransToMap(),AskAnswerEntity.class,REFRESH);
				}
				
				@Override
				public void onLoadMore() {
					// currPage asks for the next page, but realPage moves only when a response
					// reports its page. A failed load-more therefore retries the same page next
					// time.
					param.currPage=param.realPage+1;
					requestNoProcessBar(Common.MYASKLIST,param.TransToMap(),AskAnswerEntity.class,LOADMORE);
				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Position 0 is not an item, so rows are offset by one. With 3 items,
					// positions 1 to 3 open items 0 to 2, and positions 0 and 4 do nothing.
					if(list.size()>0&&position!=0&&position<=list.size()){
						Intent intent=new Intent(getActivity(),AskAnswerDetailsActivity.class);
						AskAnswerInfo aaInfo=list.get(position-1);
						intent.putExtra("askanswerInfo", aaInfo);
						startActivity(intent);
					}
				}		
			});
			registerReceiver();
			getMyAskList();
			listView.setOnTouchListener(new TitleChangedListener("my_ask_answer_title_state_changed"));
		}else{
			if(view.getParent()!=null){
				((ViewGroup)view.getParent()).removeView(view);
			}
		}
		return view;
	}
	//处理重登陆之后的逻辑广播
		private BroadcastReceiver loginAgainReceiver=new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// After re-login the list reloads from page 1 with fresh paging state.
				getMyAskList();
			}
		};
		private void registerReceiver(){
			IntentFilter intentFilter=new IntentFilter();
			intentFilter.addAction("loginagain");
			lbm.registerReceiver(loginAgainReceiver,intentFilter );
		}
	private void getMyAskList(){
		param=new ParamKeeper();
		request(Common.MYASKLIST,param.TransToMap(),AskAnswerEntity.class,REFRESH);
	}
	/**
	 * Only REFRESH arrives here, because getMyAskList is the only caller of request.
	 */
	@Override
	public void onSuccessResponse(AskAnswerEntity entity, int type) {
		super.onSuccessResponse(entity, type);
		switch (type) {
		case REFRESH:
			list.clear();
			list.addAll(entity.getList());
			param.pageSize=entity.getPage().getPageSize();
			param.realPage=entity.getPage().getCurrPage();
			// A short page means there is nothing more to load. With pageSize 10 and 7 items
			// returned, load-more is turned off.
			if(list.size()<param.pageSize){
				listView.setPullLoadEnable(false);
			}else{
			   listView.setPullLoadEnable(true);
			}
			listView.stopRefresh();
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	@Override
	public void onSuccessResponseNoProcessBar(AskAnswerEntity entity, int type) {
		super.onSuccessResponseNoProcessBar(entity, type);
		switch (type) {
		case REFRESH:
			list.clear();
			list.addAll(entity.getList());
			param.pageSize=entity.getPage().getPageSize();
			param.realPage=entity.getPage().getCurrPage();
			if(list.size()<param.pageSize){
				listView.setPullLoadEnable(false);
			}else{
			   listView.setPullLoadEnable(true);
			}
			listView.stopRefresh();
			adapter.notifyDataSetChanged();
			break;
		case LOADMORE:
			list.addAll(entity.getList());
			param.pageSize=entity.getPage().getPageSize();
			param.realPage=entity.getPage().getCurrPage();
			if(list.size()<param.pageSize){
				listView.setPullLoadEnable(false);
			}else{
			   listView.setPullLoadEnable(true);
			}
			listView.stopLoadMore();
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	/**
	 * currPage is the page being requested, realPage the last page the server confirmed, and
	 * pageSize the size it reported; all three start at 1.
	 */
	class ParamKeeper{
		int currPage=1;
		int realPage=1;
		int pageSize=1;
		public ParamKeeper(){
		}
		/**
		 * Sends only currPage and the stored token, and returns the map after passing it through
		 * PUtils.requestMapParam4Http.
		 */
		public Map<String, String> TransToMap(){
			Map<String, String> map=new HashMap<String,String>();
			map.put("currPage", currPage+"");
			map.put("token", FileStorage.getInstance().getValue("token"));
			return PUtils.requestMapParam4Http(map);
		}
	}

	/**
	 * Stops whichever pull indicator matches the request type, so the list does not stay in its
	 * loading state.
	 */
	@Override
	public void onMInvalidate(int what, int type) {
		super.onMInvalidate(what, type);
		switch (type) {
		case REFRESH:
			listView.stopRefresh();
			break;
		case LOADMORE:
			listView.stopLoadMore();
			break;
		default:
			break;
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		//注销广播
		lbm.unregisterReceiver(loginAgainReceiver);
	}
}
