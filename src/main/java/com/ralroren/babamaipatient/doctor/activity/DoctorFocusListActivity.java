/*
 * Shows the list of doctors the user follows, loaded page by page from the MYFOLLOWEDLIST endpoint
 * into a pull-to-refresh list. ParamsKeeper holds the paging state: a refresh resets to page 1 and
 * replaces the list, while load-more asks for the page after the last confirmed one and appends to
 * it. Two local broadcast receivers keep the list current: a follow change removes a doctor
 * directly or fetches a newly followed doctor's details before adding them, and a re-login reloads
 * from page 1. The flag field carries the last follow change from the receiver to the later
 * doctor-info response.
 */
package com.ralroren.babamaipatient.doctor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.view.xlistview.CustomAdapter;
import com.ralroren.ralroren.view.xlistview.XListView;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.entity.DoctorRankEntityInfo;
import com.ralroren.babamaipatient.entity.DoctorRankInfo;
import com.ralroren.babamaipatient.utils.PUtils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorFocusListActivity extends BaseActivity<DoctorRankEntityInfo> implements
		AdapterView.OnItemClickListener {

	/**
	 * 最新
	 */
	public final static int NEWEST = 0x01;
	/**
	 * 活跃
	 */
	public final static int MOSTACTIVE = 0x02;
	/**
	 * 综合
	 */
	public final static int COMPREHANSIVE = 0x01;

	/**
	 * 标题
	 */
	public final static String TITLE = "title";

	private LinearLayout loginBtn;

	private XListView listView;

	/**
	 * Request codes passed with each call and handed back to the response callbacks, which branch
	 * on them.
	 */
	private static final int REFRESH = 1;

	private static final int LOADMORE = 2;

	private static final int GETDOCTORINFO = 3;

	/**
	 * Backs the adapter and is changed by the response handlers and by the follow-change receiver.
	 */
	private List<DoctorRankInfo> list = new ArrayList<DoctorRankInfo>();

	private DoctorRankAdapter adapter;

	/**
	 * Paging state shared by the refresh, load-more and re-login paths.
	 */
	private ParamsKeeper mParam;

	/**
	 * 0 关注 1 取消关注
	 */
	private int flag = -1;

	@Override
	public void initView() {
		super.initView();

		setContentView(R.layout.activity_doctor_rank);

		loginBtn = (LinearLayout) findViewById(R.id.doctor_rank_return);
		loginBtn.setOnClickListener(this);
		listView = (XListView) findViewById(R.id.listview);
		// Load-more stays off until a refresh returns a full page.
		listView.setPullLoadEnable(false);
		adapter = new DoctorRankAdapter(DoctorFocusListActivity.this, R.drawable.my_doctors_nodata,
				"您还没有关注的医生");
		listView.setAdapter(adapter);
		mParam = new ParamsKeeper();

		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// A pull refresh restarts from the first page, so both the requested and the
				// confirmed page are reset.
				mParam.currPage = 1;
				mParam.realPage = 1;
				requestNoProcessBar(Common.MYFOLLOWEDLIST, mParam.transToMap(),
						DoctorRankEntityInfo.class, REFRESH);
			}

			@Override
			public void onLoadMore() {
				// 实际最新页+1
				mParam.currPage = mParam.realPage + 1;
				// currPage was just set to realPage + 1; because realPage only advances when a
				// response arrives, a failed load-more requests the same page again next time.
				requestNoProcessBar(Common.MYFOLLOWEDLIST, mParam.transToMap(),
						DoctorRankEntityInfo.class, LOADMORE);
			}
		});

		listView.setOnItemClickListener(this);

		initLoadProgressDialog();

		// Receivers are registered before the first request so that follow changes made while it
		// loads are not missed; both are unregistered in onDestroy.
		registerReceiver();

		// first time fetch data.
		request(Common.MYFOLLOWEDLIST, mParam.transToMap(), DoctorRankEntityInfo.class, REFRESH);
	}

	private void registerReceiver() {
		// 注册关注改变的监听
		IntentFilter filter = new IntentFilter();
		filter.addAction("focus_changed_action");
		lbm.registerReceiver(focusChangedReceiver, filter);
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("loginagain");
		lbm.registerReceiver(loginAgainReceiver, filter1);
	}

	private BroadcastReceiver focusChangedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The extra is saved to the field rather than a local because the doctor-info response
			// arrives later and checks it.
			flag = intent.getIntExtra("flag", -1);
			String did = intent.getStringExtra("doctor");
			if (flag == 1) {// 取消关注
				// A probe holding only the did is used, so contains and remove depend on
				// DoctorRankInfo's equals matching the listed entry.
				DoctorRankInfo dI = new DoctorRankInfo();
				dI.setDid(did);
				if (list.contains(dI)) {
					list.remove(dI);
					adapter.notifyDataSetChanged();
				}
			} else if (flag == 0) {// 加关注
				// A newly followed doctor arrives only as an id, so the full details are fetched
				// before the doctor is added.
				getDoctorInfo(did);
			}
		}
	};

	private void getDoctorInfo(String dId) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("doctorId", dId);
		// This request uses no result class, so its reply arrives as a raw string in
		// onSuccessResponse(String, int).
		requestNoProcessBar(Common.GETDOCTORINFOBYID, PUtils.requestMapParam4Http(param),
				GETDOCTORINFO);
	}

	private BroadcastReceiver loginAgainReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// After a new login the list is reloaded from page 1 with the progress bar shown.
			mParam.currPage = 1;
			mParam.realPage = 1;
			request(Common.MYFOLLOWEDLIST, mParam.transToMap(), DoctorRankEntityInfo.class, REFRESH);
		}
	};

	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);

		switch (id) {
			case R.id.doctor_rank_return:
				finish();
				break;

			default:
				break;
		}
	}

	@Override
	public void onSuccessResponse(DoctorRankEntityInfo t, int flag) {
		super.onSuccessResponse(t, flag);

		// Only REFRESH is expected on this progress-bar path: the first load and the re-login
		// reload.
		switch (flag) {

			case REFRESH:
				list.clear();
				list.addAll(t.getList());
				mParam.realPage = t.getPage().getCurrPage();
				mParam.pageSize = t.getPage().getPageSize();
				// With pageSize 10, a first page of 7 doctors disables load-more, while exactly 10
				// enables it because more may follow.
				if (list.size() < mParam.pageSize) {
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnable(true);
				}
				adapter.notifyDataSetChanged();
				listView.stopRefresh();
				break;

			default:
				break;
		}
	}

	@Override
	public void onSuccessResponseNoProcessBar(DoctorRankEntityInfo t, int flag) {
		super.onSuccessResponseNoProcessBar(t, flag);

		switch (flag) {

			case REFRESH:
				list.clear();
				list.addAll(t.getList());
				mParam.realPage = t.getPage().getCurrPage();
				mParam.pageSize = t.getPage().getPageSize();
				if (list.size() < mParam.pageSize) {
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnable(true);
				}
				adapter.notifyDataSetChanged();
				listView.stopRefresh();
				break;
			case LOADMORE:
				// Appends the page and records its number; whether load-more stays enabled is not
				// recomputed here.
				list.addAll(t.getList());
				mParam.realPage = t.getPage().getCurrPage();
				adapter.notifyDataSetChanged();
				listView.stopLoadMore();
				break;
			default:
				break;
		}

	}

	@Override
	public void onSuccessResponse(String t, int flag) {
		switch (flag) {
			case GETDOCTORINFO:
				JSONObject json;
				try {
					// The doctor object is the "obj" string inside the reply, parsed with Gson; on
					// a JSONException the list is left unchanged.
					json = new JSONObject(t);
					DoctorRankInfo dI = new Gson()
							.fromJson(json.getString("obj"), DoctorRankInfo.class);
					// this.flag is the field set by the receiver, not the request-code parameter;
					// the doctor is added only if the last change was a follow.
					if (this.flag == 0) {
						list.add(dI);
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// Position 0 is the pull-to-refresh header, so position 1 maps to list index 0.
		if (position != 0 && list.size() != 0) {
			// 列表首项为下拉刷新头
			DoctorRankInfo dI = list.get(position - 1);
			Intent intent = new Intent(DoctorFocusListActivity.this, DoctorPersonalActivity.class);

			intent.putExtra("currentDid", dI.getDid());
			startActivity(intent);
		} 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		lbm.unregisterReceiver(focusChangedReceiver);
		lbm.unregisterReceiver(loginAgainReceiver);
	}

	/**
	 * 分页请求参数
	 */
	class ParamsKeeper {
		/**
		 * currPage is the page to request; realPage is the last page the server confirmed, and
		 * pageSize comes from the refresh reply.
		 */
		public int currPage = 1;// currently page
		public int realPage = 1;
		public int pageSize;

		public Map<String, String> transToMap() {
			Map<String, String> params = new HashMap<String, String>();
			// Each page request sends the page number together with the stored login token.
			params.put("currPage", "" + currPage);
			params.put("token", FileStorage.getInstance().getValue("token"));
			return PUtils.requestMapParam4Http(params);
		}

	}

	class ViewHolder {
		public TextView doctor_name;
		public TextView doctor_title;
		public TextView doctor_hospital;
		public TextView doctor_department;
		public TextView good_at;
		public TextView grade;
		public ImageView doctor_head;
	}

	class DoctorRankAdapter extends CustomAdapter {

		/**
		 * Display options built around the default avatar drawable.
		 */
		private DisplayImageOptions option1 = ImageLoaderUtils.customDisplayImageOptions(
				R.drawable.boy120, R.drawable.boy120);

		private ImageLoaderUtils.AnimateFirstDisplayListener animateFirstDisplayListener = new ImageLoaderUtils.AnimateFirstDisplayListener();

		public DoctorRankAdapter(Context mContext, int imageResIdNoData, String textLabelNoData) {
			super(mContext, imageResIdNoData, textLabelNoData);
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getCustomView(int position, View convertView, ViewGroup parent) {

			DoctorRankInfo dI = list.get(position);

			ViewHolder holder = null;
			// A new row is inflated only when there is no recycled view; otherwise the cached
			// holder is reused.
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.activity_doctor_rank_item_new, null);
				holder = new ViewHolder();
				holder.doctor_head = (ImageView) convertView.findViewById(R.id.doctor_head);
				holder.doctor_name = (TextView) convertView.findViewById(R.id.doctor_name);
				holder.doctor_title = (TextView) convertView.findViewById(R.id.doctor_title);
				holder.doctor_hospital = (TextView) convertView.findViewById(R.id.doctor_hospital);
				holder.doctor_department = (TextView) convertView
						.findViewById(R.id.doctor_department);
				holder.grade = (TextView) convertView.findViewById(R.id.grade);
				holder.good_at = (TextView) convertView.findViewById(R.id.good_at);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.doctor_name.setText(dI.getName());
			holder.doctor_department.setText(dI.getDepartmentName());
			holder.good_at.setText("擅长：" + dI.getSpecialty());
			holder.doctor_name.setText(dI.getName());
			holder.doctor_title.setText(dI.getDoctorTitleName());
			holder.doctor_hospital.setText(dI.getHospitalName());

			// The assessment value is shown with a percent sign, so 98 displays as "98%".
			holder.grade.setText(dI.getTotalAssess() + "%");

			// Without a URL the default avatar is set explicitly, so a recycled row does not keep
			// the previous doctor's picture.
			if (dI.getHeadPicUrl() != null) {
				holder.doctor_head.setTag(dI.getHeadPicUrl());
				ImageLoaderUtils.LoadImage(option1, dI.getHeadPicUrl(),
						holder.doctor_head, animateFirstDisplayListener);
			} else {
				holder.doctor_head.setImageResource(R.drawable.boy120);
			}

			return convertView;
		}

		@Override
		public int getCustomCount() {
			return list.size();
		}

	}

	@Override
	public void onMInvalidate(int m, int type) {
		super.onMInvalidate(m, type);
		// Only a failed REFRESH stops the pull header here.
		if (type == REFRESH) {
			listView.stopRefresh();
		}
	}

}
