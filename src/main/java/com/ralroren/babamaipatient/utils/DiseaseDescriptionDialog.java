/*
 * Shows a dialog pinned to the bottom of the screen that lists family member names, plus one extra
 * last row labelled with textStr, and reports which row was tapped. Each call to show() builds a
 * new Dialog, inflates its layout and wires a MemberAdapter over memberInfoList. Tapping the outer
 * layout only dismisses the dialog. Tapping a row stores its index, passes it to the registered
 * listener and then dismisses. setOnSelectItemListener must be called before a row can be tapped,
 * because onItemClick calls the listener without checking it.
 */
package com.ralroren.babamaipatient.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.entity.MemberInfo;

import java.util.List;

public class DiseaseDescriptionDialog implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Dialog userInfoDialog;
	private View view;
	private List<MemberInfo> memberInfoList;
	/**
	 * Label for the extra row, which always sits at index memberInfoList.size(), after every
	 * member.
	 */
	private String textStr = "添加家庭成员";
	/**
	 * Index of the last tapped row. It counts the extra row, so a value equal to
	 * memberInfoList.size() means that row.
	 */
	private int position;
	private OnSelecteItemLitener listener;
	private Context context;
	private int currentMemberIndex;

	public DiseaseDescriptionDialog(Context context, List<MemberInfo> memberInfoList) {
		this.context = context;
		this.memberInfoList = memberInfoList;
	}
	
	public void show() {
		// A new Dialog is created on every show() call, and userInfoDialog then points to it;
		// dismiss calls act only on the latest one.
		userInfoDialog = new Dialog(context, R.style.dialogTransparent);
		view = View.inflate(context, R.layout.alert_view_member, null);
		userInfoDialog.setContentView(view);
		userInfoDialog.setCanceledOnTouchOutside(true);
		ListView listview = (ListView) view.findViewById(R.id.memberList);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.member_dialog_layout);
		// The outer layout gets this class as its click handler, so a tap on it that does not land
		// on a list row reaches onClick and dismisses the dialog.
		layout.setOnClickListener(this);

		MemberAdapter adapter = new MemberAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		Window window = userInfoDialog.getWindow();
		// The window is anchored to the bottom, and dialogstyle supplies its enter and exit
		// animations.
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogstyle);
		userInfoDialog.show();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.member_dialog_layout:
			userInfoDialog.dismiss();
			break;
		default:
			break;
		}
	}

	class MemberAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns one row more than there are members so the extra row fits. For example, 2
			// members give a count of 3: rows 0 and 1 show names and row 2 shows textStr. An empty
			// list still gives the single extra row.
			return memberInfoList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return memberInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.alert_view_member_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.memeber_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The last position is the extra row, so it takes the label instead of a member name.
			if (position == getCount() - 1) {
				holder.name.setText(textStr);
			} else {
				holder.name.setText(memberInfoList.get(position).getPatientName());
			}
			return convertView;
		}
	}

	/**
	 * Caches the name TextView in the row view's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {

		TextView name;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The index is the adapter row. With 2 members, position 2 is the extra row, and the
		// listener must compare against the list size to tell it apart.
		this.position = position;
		listener.onSelecteItem(this.position);
		userInfoDialog.dismiss();
	}

	public interface OnSelecteItemLitener {

		void onSelecteItem(int position);
	}

	public int getCurrentMemberIndex() {
		return currentMemberIndex;
	}

	public void setCurrentMemberIndex(int currentMemberIndex) {
		this.currentMemberIndex = currentMemberIndex;
	}

	public void setOnSelectItemListener(OnSelecteItemLitener onSelecteItemLitener) {
		this.listener = onSelecteItemLitener;
	}

}
