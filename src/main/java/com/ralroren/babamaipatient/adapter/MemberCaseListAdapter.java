/*
 * Lists a member's case records as rows that show a date plus the doctor's name, a check mark that
 * mirrors each record's isCheck flag, and a button that opens the case in ViewCaseActivity. Row
 * views are inflated once and reused through the ViewHolder kept on the tag.
 */
package com.ralroren.babamaipatient.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.entity.MemberCaseInfo;
import com.ralroren.babamaipatient.me.activity.ViewCaseActivity;

import java.util.List;

public class MemberCaseListAdapter extends BaseAdapter {

    private List<MemberCaseInfo> memberCaseInfoList;
    private Context mContext;

    public MemberCaseListAdapter(Context context, List<MemberCaseInfo> memberDiseaInfoList) {
        memberCaseInfoList = memberDiseaInfoList;
        mContext = context;
    }

    @Override
    public int getCount() {
        return memberCaseInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return memberCaseInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are found only when a row is first inflated; recycled rows read them back from the
        // tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.alertdialog_coupon_item, null);

            holder.txtLabel = (TextView) convertView.findViewById(R.id.txt_label);
            holder.imageView = (ImageView) convertView.findViewById(R.id.check_label);
            holder.view_case = (TextView) convertView.findViewById(R.id.view_case);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MemberCaseInfo memberInfo = memberCaseInfoList.get(position);
        String doctorName;
        // An empty doctor name, as judged by Utils.isEmpty, becomes "" so the label carries no
        // extra text; a record without a doctor shows only its date.
        if (!Utils.isEmpty(memberInfo.getDoctorName())) {
            doctorName = memberInfo.getDoctorName();
        } else {
            doctorName = "";
        }
        holder.txtLabel.setText(Utils.getYTDTime(memberInfo.getCreateTime()) + doctorName);
        // This only mirrors isCheck; nothing here changes the flag, so whoever owns the list must
        // update it and refresh for the mark to change.
        if (memberInfo.isCheck()) holder.imageView.setImageResource(R.drawable.family_checked_yes);
        else holder.imageView.setImageResource(R.drawable.family_checked_no);
        // The record is tagged again on every bind, so a recycled button opens the record it now
        // shows, not the one it was first bound to.
        holder.view_case.setTag(memberInfo);
        holder.view_case.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemberCaseInfo caseInfo = (MemberCaseInfo) v.getTag();
                Intent intent = new Intent(mContext, ViewCaseActivity.class);
                // putExtra with an object requires MemberCaseInfo to be Serializable or
                // Parcelable.
                intent.putExtra("caseinfo", caseInfo);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView txtLabel;
        ImageView imageView;
        TextView view_case;
    }

}
