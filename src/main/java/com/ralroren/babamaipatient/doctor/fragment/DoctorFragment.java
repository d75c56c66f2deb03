/*
 * Builds a doctor ranking screen: onCreateView inflates the layout once, reuses it on later calls,
 * and requests the rankings from Common.PATIENT_DOCTOR_TOP_BASE_ALL, while a pull-down gesture
 * requests them again without the progress bar. Both success callbacks lead into sucessLoadData,
 * which empties the container and adds one inflated section per DoctorRankInfoTitle. Each section
 * has a horizontal list backed by HorizontalListViewAdapter and a "more" area that opens
 * DoctorSearchListActivity. onMInvalidate ends a pending refresh and, for code 0x00FFFFFF, shows
 * the no-connection layout with a retry button.
 */
package com.ralroren.babamaipatient.doctor.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralroren.ralroren.base.BaseFragment;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.HorizontalListView;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.doctor.activity.DoctorPersonalActivity;
import com.ralroren.babamaipatient.doctor.activity.DoctorSearchListActivity;
import com.ralroren.babamaipatient.entity.DoctorRankEntity4AllInfo;
import com.ralroren.babamaipatient.entity.DoctorRankInfo;
import com.ralroren.babamaipatient.entity.DoctorRankInfoTitle;
import com.ralroren.babamaipatient.entity.DoctorSearchInfo;
import com.ralroren.babamaipatient.utils.PUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class DoctorFragment extends BaseFragment<JSONBaseEntity> {
	
	/**
	 * Request type tags; the callbacks compare the type they receive with REFRESH_LOAD to decide
	 * whether to close the pull-to-refresh indicator.
	 */
	private static final int LOAD = 1;
	private static final int REFRESH_LOAD = 2;
	
	/**
	 * Cached root view, so the layout and its listeners are built only once per fragment instance.
	 */
	private View doctorView;
	
	/**
	 * Holds one inflated section per ranking title and is emptied before each rebuild.
	 */
	private LinearLayout container;
	/** 无网络连接时显示的布局 */
	private LinearLayout no_connection;
	/** 无数据时显示布局 */
	private LinearLayout no_data;
	
	/**
	 * Kept from the first onCreateView so that sucessLoadData can inflate section rows later.
	 */
	private LayoutInflater inflater;
	/**
	 * Reassigned for every section that is added; only the first section gets a zero top margin.
	 */
	private LinearLayout.LayoutParams listItemLP;
	
	//上拉下拉刷新控件
	private PullToRefreshScrollView mPullRefreshScrollView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The view is inflated and its listeners bound only on first creation. On later calls the
		// cached view is first detached from its old parent, because Android throws
		// IllegalStateException when a view that already has a parent is added again.
		if(doctorView == null) {
			doctorView = inflater.inflate(R.layout.fragment_doctor, null);
			this.container = (LinearLayout)doctorView.findViewById(R.id.container);
			mPullRefreshScrollView = (PullToRefreshScrollView)doctorView.findViewById(R.id.doctor_pull_refresh_scrollview);
			this.no_connection = (LinearLayout)doctorView.findViewById(R.id.no_connection);
			this.no_data = (LinearLayout)doctorView.findViewById(R.id.no_data);
			this.inflater = inflater;
			// PULL_FROM_START allows only the pull-down refresh gesture.
			mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
					// Tagged REFRESH_LOAD so that the success and failure callbacks close the
					// refresh indicator.
					requestNoProcessBar(Common.PATIENT_DOCTOR_TOP_BASE_ALL, PUtils.requestMapParam4Http(null),
							DoctorRankEntity4AllInfo.class, REFRESH_LOAD);
				}
			});
		} else {
			((ViewGroup)doctorView.getParent()).removeView(doctorView);
		}
		// Runs on every onCreateView, including when the cached view is reused, so returning to
		// the fragment reloads the rankings with the progress dialog.
		initLoadProgressDialog();
		request(Common.PATIENT_DOCTOR_TOP_BASE_ALL, PUtils.requestMapParam4Http(null),
				DoctorRankEntity4AllInfo.class, LOAD);
		return doctorView;
	}
	

	@Override
	public void initView() {
		super.initView();
	}
	
	@Override
	public void onSuccessResponseNoProcessBar(JSONBaseEntity t,int type) {
		// Both success callbacks share sucessLoadData, so the initial load and a refresh render
		// the same way.
		sucessLoadData(t,type);
	}
	
	@Override
	public void onSuccessResponse(JSONBaseEntity t, int type) {
		sucessLoadData(t,type);
	}
	
	
	/**
	 * Both success paths call super.onSuccessResponse first, including the no-progress-bar path.
	 */
	private void sucessLoadData(JSONBaseEntity t, int type) {
		super.onSuccessResponse(t, type);
		// Hides the error and empty layouts left by an earlier failed or empty load before new
		// data is shown.
		if(no_connection.getVisibility() == View.VISIBLE) {
			no_connection.setVisibility(View.GONE);
		}
		if(no_data.getVisibility() == View.VISIBLE) {
			no_data.setVisibility(View.GONE);
		}
		
		if(REFRESH_LOAD == type) {
			mPullRefreshScrollView.onRefreshComplete();
		}
		
		//先移除view
		container.removeAllViews();
		
		// Section index, used only to give the first section no top margin.
		int count = 0;
		// A response of another type still clears the container and hides the overlays, but adds
		// nothing.
		if(t instanceof DoctorRankEntity4AllInfo) {
			// The loop variable is final so each click listener below captures the section it
			// belongs to.
			for(final DoctorRankInfoTitle doctorRankInfoTitle: ((DoctorRankEntity4AllInfo)t).getList()) {
				//定义View来显示数据
				LinearLayout listItem = (LinearLayout)inflater.inflate(R.layout.activity_doctor_rank_info_item, null);
				ImageView img_label = (ImageView)listItem.findViewById(R.id.img_label);
				// doctor_top_img_label is passed as both fallback drawables for the section's
				// label image.
				ImageLoaderUtils.LoadImage(doctorRankInfoTitle.getTopTypePic(),
						img_label,
						R.drawable.doctor_top_img_label,
						R.drawable.doctor_top_img_label);
				//标题
				TextView title = (TextView)listItem.findViewById(R.id.title);
				//更多
				RelativeLayout ranking_r = (RelativeLayout)listItem.findViewById(R.id.ranking_r);
				//线性数据
				HorizontalListView listview = (HorizontalListView)listItem.findViewById(R.id.listview);
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(getActivity(),
								DoctorPersonalActivity.class);
						// The chosen doctor goes to the next screen in the extras it reads, and is
						// also stored under "currentdoctor" for the older screens. The position
						// indexes the same list the adapter shows.
						FileStorage.getInstance().saveObjectValue("currentdoctor", 
								doctorRankInfoTitle.getTopitemList().get(position));
						intent.putExtra("currentDid", doctorRankInfoTitle.getTopitemList().get(position).getDid());
						intent.putExtra("doctor", doctorRankInfoTitle.getTopitemList().get(position));
						// Started from the hosting activity; the DoctorRankInfo goes in the
						// "doctor" extra.
						getActivity().startActivity(intent);
					}
				});
				//添加线性数据
				HorizontalListViewAdapter adapter = new HorizontalListViewAdapter(
						doctorRankInfoTitle.getTopitemList());
				listview.setAdapter(adapter);
				//添加监听事件
				ranking_r.setOnClickListener(new View.OnClickListener() {
					
					// Builds a DoctorSearchInfo that points at Common.SELDOCTORTOPLISTLIST,
					// carries this section's title and has its dataTopType as the only request
					// parameter, then passes it in the "params" extra.
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), DoctorSearchListActivity.class);
						DoctorSearchInfo dsi = new DoctorSearchInfo();
						dsi.setUrl(Common.SELDOCTORTOPLISTLIST);
						dsi.setTitle(doctorRankInfoTitle.getTitle());
						Map<String, String> map = new HashMap<String, String>();
						map.put("dataTopType", doctorRankInfoTitle.getDataTopType());
						dsi.setmParams(map);
						intent.putExtra("params", dsi);
						jumpToMore(intent);
					}
				});
				title.setText(doctorRankInfoTitle.getTitle());
				// With three titles, the first section gets topMargin 0, and the second and third
				// get 10dp converted to pixels by Utils.dip2px, which puts a gap between the
				// sections.
				if(count == 0) {
					//每个按钮的最外层元素
					listItemLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					listItemLP.topMargin = 0;
				} else {
					//每个按钮的最外层元素
					listItemLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					listItemLP.topMargin = Utils.dip2px(getActivity(), 10);
				}
				container.addView(listItem, listItemLP);
				count++;
			}
			// Checked after the loop, so the empty layout appears only when the list has zero
			// entries and the container is already empty.
			if(((DoctorRankEntity4AllInfo)t).getList().size() <= 0) {
				no_data.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		Intent intent = new Intent();
		startActivity(intent);
	}
	
	/**
	 * Any failure ends a pending pull-to-refresh. Code 0x00FFFFFF is handled entirely here, and
	 * every other code goes to the base class.
	 */
	@Override
	public void onMInvalidate(int code,int type) {
		if(REFRESH_LOAD == type) {
			mPullRefreshScrollView.onRefreshComplete();
		}
		if(code == 0x00FFFFFF) {
			hideLoading();
			no_connection.setVisibility(View.VISIBLE);
			View retry = no_connection.findViewById(R.id.retry);
			// The listener is set again on each such failure, replacing the earlier one; the retry
			// request shows the progress dialog.
			retry.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					request(Common.PATIENT_DOCTOR_TOP_BASE_ALL, PUtils.requestMapParam4Http(null),
							DoctorRankEntity4AllInfo.class, 0);
				}
			});
			// Skips super.onMInvalidate for this code.
			return;
		}
		super.onMInvalidate(code,type);
	}
	
	/**
	 * 页面跳转
	 * @param intent
	 */
	private void jumpToMore(Intent intent) {
		startActivity(intent);
	}
	
	
	/**
	 * The adapter
	 *
	 */
	class HorizontalListViewAdapter extends BaseAdapter{
		/**
		 * The section's own list, which the item click listener in sucessLoadData also indexes by
		 * position; a null list would throw in getCount.
		 */
		private List<DoctorRankInfo> topitemList;
		private DisplayImageOptions option1;
		private DisplayImageOptions option2;
		private ImageLoaderUtils.AnimateFirstDisplayListener animateFirstDisplayListener;
		public HorizontalListViewAdapter(List<DoctorRankInfo> topitemList){
			this.topitemList = topitemList;
			// Options for the doctor head pictures, with boy120 passed as both fallback drawables.
			option1 = ImageLoaderUtils.customDisplayImageOptions(R.drawable.boy120,
					R.drawable.boy120);
			option2 = ImageLoaderUtils.customDisplayImageOptions(R.drawable.img_default_full,
					R.drawable.img_default);
			animateFirstDisplayListener = new ImageLoaderUtils.AnimateFirstDisplayListener();
		}
		@Override
		public int getCount() {
			return topitemList.size();
		}

		@Override
		public Object getItem(int position) {
			return topitemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0, so the click handling goes by position only.
			return 0;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Recycled rows carry their ViewHolder in the tag, so findViewById runs only when a
			// new row is inflated.
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = View.inflate(getActivity(), R.layout.horizontallistview_doctor_rank_item, null);
				viewHolder.head = (ImageView)convertView.findViewById(R.id.doctor_head);
				viewHolder.doctorName = (TextView)convertView.findViewById(R.id.doctor_name);
				viewHolder.doctorTitleName = (TextView)convertView.findViewById(R.id.doctor_title_name);
				convertView.setTag(viewHolder);
			}else
				viewHolder =(ViewHolder)convertView.getTag();

			DoctorRankInfo doctorRankInfo = topitemList.get(position);
			// When the URL is empty, boy120 is set explicitly, because a recycled row could
			// otherwise keep the previous doctor's picture.
			if (!Utils.isEmpty(doctorRankInfo
					.getHeadPicUrl())) {
				ImageLoaderUtils.LoadImage(option1, doctorRankInfo
						.getHeadPicUrl(), viewHolder.head, animateFirstDisplayListener);
			} else {
				viewHolder.head.setImageResource(R.drawable.boy120);
			}
			viewHolder.doctorName.setText(doctorRankInfo.getName());
			viewHolder.doctorTitleName.setText(doctorRankInfo.getDoctorTitleName());
			return convertView;
		}

		/**
		 * Caches the three row views for reuse across getView calls.
		 */
		class ViewHolder {
			public ImageView head;
			public TextView doctorName;
			public TextView doctorTitleName;
		}

	}

	
}
