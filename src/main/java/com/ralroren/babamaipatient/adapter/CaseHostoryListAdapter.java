/*
 * Adapter for a list of case records from the caller's MemberCaseInfo list. Each row shows the
 * creation date, a doctor label and the symptom text. Rows reuse convertView, with the looked-up
 * TextViews cached in a ViewHolder stored as the view's tag.
 */
package com.ralroren.babamaipatient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.entity.MemberCaseInfo;

import java.util.List;

/**
 * 病历列表：日期、接诊医生、病情描述；点击由页面打开 ViewCaseActivity
 */
public class CaseHostoryListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Held by reference, not copied, so changes the caller makes to the list show up after
	 * notifyDataSetChanged.
	 */
	private List<MemberCaseInfo> caseInfoList;

	public CaseHostoryListAdapter(Context context, List<MemberCaseInfo> caseInfoList) {
		mContext = context;
		this.caseInfoList = caseInfoList;
	}

	@Override
	public int getCount() {
		return caseInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return caseInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates the row and does the view lookups only when there is no recycled view.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.view_case_history_item, null);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.case_hostory_time);
			holder.type = (TextView) convertView.findViewById(R.id.case_hostory_type);
			holder.symptom = (TextView) convertView.findViewById(R.id.case_hostory_symptom);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MemberCaseInfo caseInfo = caseInfoList.get(position);
		// Formats createTime as yyyy-MM-dd through Utils.getYTDTime.
		holder.time.setText(Utils.getYTDTime(caseInfo.getCreateTime(), "yyyy-MM-dd"));
		// An empty doctor name gives blank text rather than the label with nothing after it.
		holder.type.setText(Utils.isEmpty(caseInfo.getDoctorName()) ? "" : "接诊医生：" + caseInfo.getDoctorName());
		holder.symptom.setText(caseInfo.getSymptom());
		return convertView;
	}

	class ViewHolder {
		TextView time;
		TextView type;
		TextView symptom;
	}
}
