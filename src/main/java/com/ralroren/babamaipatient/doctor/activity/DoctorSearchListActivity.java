/*
 * Paged list of doctors driven by a DoctorSearchInfo from the "params" extra, which supplies the
 * URL, the title and the base parameters. initView requests page 1 with a progress dialog.
 * Pull-to-refresh requests page 1 again, and load-more requests realPage + 1. Every success goes
 * through onSuccessResponseNoProcessBar, which replaces or appends rows and decides whether
 * load-more stays enabled. Failures reach onMInvalidate, which stops both spinners, and item taps
 * open DoctorPersonalActivity.
 */
package com.ralroren.babamaipatient.doctor.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.view.xlistview.CustomAdapter;
import com.ralroren.ralroren.view.xlistview.XListView;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.entity.DoctorRankEntityInfo;
import com.ralroren.babamaipatient.entity.DoctorRankInfo;
import com.ralroren.babamaipatient.entity.DoctorSearchInfo;
import com.ralroren.babamaipatient.utils.PUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 医生排行的"更多"：按传入的 DoctorSearchInfo（接口地址、标题、参数）分页列出医生
 */
public class DoctorSearchListActivity extends BaseActivity<DoctorRankEntityInfo> implements AdapterView.OnItemClickListener {

	/**
	 * Request type tags. The same tag comes back in the callback and tells the handler whether to
	 * replace the list or append to it.
	 */
	private static final int REFRESH = 1;
	private static final int LOADMORE = 2;

	private XListView listView;
	private List<DoctorRankInfo> list = new ArrayList<DoctorRankInfo>();
	private DoctorRankAdapter adapter;
	private DoctorSearchInfo dsi;
	/**
	 * currPage is the page sent in the next request, and realPage is the last page the server
	 * confirmed. Load-more uses realPage + 1, so a failed load is retried on the same page. For
	 * example, with realPage 2 it asks for 3; if that fails realPage stays 2 and the next try asks
	 * for 3 again.
	 */
	private int currPage = 1;
	private int realPage = 1;
	/**
	 * Taken only from refresh responses; load-more responses do not change it. It is 0 before the
	 * first response.
	 */
	private int pageSize;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_doctor_rank);
		// The "params" extra must hold a DoctorSearchInfo. If it is absent, dsi is null and the
		// next line throws.
		dsi = (DoctorSearchInfo) getIntent().getSerializableExtra("params");
		((TextView) findViewById(R.id.title)).setText(dsi.getTitle());
		findViewById(R.id.doctor_rank_return).setOnClickListener(this);
		listView = (XListView) findViewById(R.id.listview);
		// Load-more stays off until a response shows a full page.
		listView.setPullLoadEnable(false);
		adapter = new DoctorRankAdapter(this, R.drawable.no_doctor_label, "暂无医生信息");
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// params() reads currPage, so it has to be reset before the request is built.
				currPage = 1;
				requestNoProcessBar(dsi.getUrl(), params(), DoctorRankEntityInfo.class, REFRESH);
			}

			@Override
			public void onLoadMore() {
				currPage = realPage + 1;
				requestNoProcessBar(dsi.getUrl(), params(), DoctorRankEntityInfo.class, LOADMORE);
			}
		});
		initLoadProgressDialog();
		// The first load shows the progress dialog, while pull actions use requestNoProcessBar.
		// Both kinds of success reach the same handler.
		request(dsi.getUrl(), params(), DoctorRankEntityInfo.class, REFRESH);
	}

	private Map<String, String> params() {
		// Copies the base parameters on each call, so the per-request currPage is never written
		// into dsi's own map.
		Map<String, String> params = new HashMap<String, String>(dsi.getmParams());
		params.put("currPage", "" + currPage);
		return PUtils.requestMapParam4Http(params);
	}

	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		if (id == R.id.doctor_rank_return) {
			finish();
		}
	}

	@Override
	public void onSuccessResponse(DoctorRankEntityInfo t, int type) {
		// Forwards dialog-based responses so both request paths share the same list handling.
		onSuccessResponseNoProcessBar(t, type);
	}

	@Override
	public void onSuccessResponseNoProcessBar(DoctorRankEntityInfo t, int type) {
		if (type == REFRESH) {
			// Refresh clears the list first, so page 1 replaces everything shown.
			list.clear();
			pageSize = t.getPage().getPageSize();
			listView.stopRefresh();
		} else {
			listView.stopLoadMore();
		}
		list.addAll(t.getList());
		// realPage comes from the page number the server reports, not from the one requested.
		realPage = t.getPage().getCurrPage();
		// 最后一页不足一页时不再加载更多
		listView.setPullLoadEnable(t.getList().size() >= pageSize);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onMInvalidate(int m, int type) {
		super.onMInvalidate(m, type);
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 第0行是列表头
		if (position != 0 && list.size() != 0) {
			DoctorRankInfo dI = list.get(position - 1);
			Intent intent = new Intent(this, DoctorPersonalActivity.class);
			// Sends both the doctor id and the whole DoctorRankInfo object.
			intent.putExtra("currentDid", dI.getDid());
			intent.putExtra("doctor", dI);
			startActivity(intent);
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

	/**
	 * Reads the activity's list directly. CustomAdapter receives the no-data image and text and
	 * asks for getCustomCount and getCustomView.
	 */
	class DoctorRankAdapter extends CustomAdapter {

		/**
		 * Display options with boy120 passed as both placeholder images.
		 */
		private DisplayImageOptions option1 = ImageLoaderUtils.customDisplayImageOptions(R.drawable.boy120, R.drawable.boy120);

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
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(), R.layout.activity_doctor_rank_item_new, null);
				holder = new ViewHolder();
				holder.doctor_head = (ImageView) convertView.findViewById(R.id.doctor_head);
				holder.doctor_name = (TextView) convertView.findViewById(R.id.doctor_name);
				holder.doctor_title = (TextView) convertView.findViewById(R.id.doctor_title);
				holder.doctor_hospital = (TextView) convertView.findViewById(R.id.doctor_hospital);
				holder.doctor_department = (TextView) convertView.findViewById(R.id.doctor_department);
				holder.grade = (TextView) convertView.findViewById(R.id.grade);
				holder.good_at = (TextView) convertView.findViewById(R.id.good_at);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.doctor_name.setText(dI.getName());
			holder.doctor_title.setText(dI.getDoctorTitleName());
			holder.doctor_hospital.setText(dI.getHospitalName());
			holder.doctor_department.setText(dI.getDepartmentName());
			holder.good_at.setText("擅长：" + dI.getSpecialty());
			// totalAssess is shown as a percentage, for example 98 becomes "98%".
			holder.grade.setText(dI.getTotalAssess() + "%");
			// A null URL sets the default avatar directly. Otherwise loading goes through option1,
			// which also falls back to boy120.
			if (dI.getHeadPicUrl() != null) {
				ImageLoaderUtils.LoadImage(option1, dI.getHeadPicUrl(), holder.doctor_head);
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
}
