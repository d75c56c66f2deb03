/*
 * Drives the discover tab. Four entries open the pulse hall list, the pulse hall home page in a
 * web view, the chat list and the user's questions. Three red dots mirror unread state, read from
 * FileStorage flags and from BroadcastReceiverCenter.hasUnreadIM(). refreshUnread recomputes them
 * on each resume and whenever one of four local broadcasts arrives; the receiver is registered in
 * onCreateView and removed through lbm in onDestroy.
 */
package com.ralroren.babamaipatient.find.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralroren.ralroren.base.BaseFragment;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.receiver.BroadcastReceiverCenter;
import com.ralroren.babamaipatient.find.activity.DoctorIMActivity;
import com.ralroren.babamaipatient.find.activity.PulsehallActivity;
import com.ralroren.babamaipatient.home.activity.MyAskAnswerActivity;
import com.ralroren.babamaipatient.utils.PUtils;
import com.ralroren.babamaipatient.webview.WebViewActivity;

/**
 * "发现" tab：脉象圈、把脉堂首页、医生回复（聊天列表）、我的问答，各自的未读显示红点
 */
public class FoundFragment extends BaseFragment<JSONBaseEntity> {

	private View view;
	private View pulsehallUnread, doctorReplyUnread, answerUnread;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view and the dot views are kept in fields because refreshUnread, called from
		// onResume and from the receiver, needs them after onCreateView.
		view = inflater.inflate(R.layout.fragment_found, null);
		pulsehallUnread = view.findViewById(R.id.pulsehall_unread);
		doctorReplyUnread = view.findViewById(R.id.doctor_reply_unread);
		answerUnread = view.findViewById(R.id.answer_unread);
		view.findViewById(R.id.pulsehall).setOnClickListener(this);
		view.findViewById(R.id.pulsehall_gohome).setOnClickListener(this);
		view.findViewById(R.id.doctor_reply).setOnClickListener(this);
		view.findViewById(R.id.answer).setOnClickListener(this);
		// Any of these four actions only triggers a full refresh; the content of the intent is
		// ignored.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ralroren.pulsehall");
		filter.addAction("com.ralroren.new.order.comming");
		filter.addAction("com.ralroren.im.sec");
		filter.addAction("com.ralroren.im.num.show");
		lbm.registerReceiver(receiver, filter);
		return view;
	}

	/**
	 * Created along with the fragment, so it already exists when onCreateView registers it.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshUnread();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		refreshUnread();
	}

	private void refreshUnread() {
		FileStorage fs = FileStorage.getInstance();
		boolean imUnread = BroadcastReceiverCenter.hasUnreadIM();
		// A dot shows only when the stored value is exactly "1". A missing value or any other text
		// hides it.
		pulsehallUnread.setVisibility("1".equals(fs.getValue("pulsehallUnread")) ? View.VISIBLE : View.GONE);
		doctorReplyUnread.setVisibility(imUnread ? View.VISIBLE : View.GONE);
		answerUnread.setVisibility("1".equals(fs.getValue("askAnswerUnread")) ? View.VISIBLE : View.GONE);
	}

	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		Intent intent = new Intent();
		// Each case only sets up the intent, and the single startActivity after the switch
		// launches it. Ids not listed return without launching anything.
		switch (id) {
		case R.id.pulsehall:
			intent.setClass(getActivity(), PulsehallActivity.class);
			break;
		case R.id.pulsehall_gohome:
			intent.setClass(getActivity(), WebViewActivity.class);
			intent.putExtra("url", Common.BMTINDEX);
			break;
		case R.id.doctor_reply:
			intent.setClass(getActivity(), DoctorIMActivity.class);
			break;
		case R.id.answer:
			// 我的问答要先登录
			if (Utils.isEmpty(FileStorage.getInstance().getValue("token"))) {
				// Nothing is started here; PUtils.needLogin handles the login prompt.
				PUtils.needLogin(this);
				return;
			}
			intent.setClass(getActivity(), MyAskAnswerActivity.class);
			break;
		default:
			return;
		}
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		lbm.unregisterReceiver(receiver);
	}
}
