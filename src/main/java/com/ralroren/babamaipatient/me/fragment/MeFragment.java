/*
 * Drives the "Me" tab: a header with avatar, nickname and balance, two unread dots, and a grid of
 * entries that open the account screens. The header is drawn from storage by fillInfo, which reads
 * the cached "current_userinfo" object and the "orderUnread"/"voucherUnread" flags. fillInfo
 * re-runs on resume, on matching local broadcasts and after a refreshed profile arrives.
 * loadUserInfo draws the cached state first and then, only with a saved token, asks the server for
 * the latest profile, whose reply is written back to storage before the redraw. The receiver
 * registered in onCreateView is unregistered in onDestroy.
 */
package com.ralroren.babamaipatient.me.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralroren.ralroren.base.BaseFragment;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.activity.ChargeActivity;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.doctor.activity.DoctorFocusListActivity;
import com.ralroren.babamaipatient.entity.UserInfo;
import com.ralroren.babamaipatient.entity.UserInfoWapper;
import com.ralroren.babamaipatient.me.activity.FeedBackActivity;
import com.ralroren.babamaipatient.me.activity.MeSettingActivity;
import com.ralroren.babamaipatient.me.activity.MembersActivity;
import com.ralroren.babamaipatient.me.activity.MyCaseHostoryActivity;
import com.ralroren.babamaipatient.me.activity.MyCouponActivity;
import com.ralroren.babamaipatient.me.activity.MyOrderActivity;
import com.ralroren.babamaipatient.me.activity.UpdateInfoActivity;
import com.ralroren.babamaipatient.utils.PUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * "我的" tab：用户信息和各个入口，订单、优惠券的未读显示红点
 */
public class MeFragment extends BaseFragment<JSONBaseEntity> {

	/**
	 * Request type that tags the profile fetch so onSuccessResponseNoProcessBar can recognise its
	 * reply.
	 */
	private static final int GETUSERINFO = 1;

	/**
	 * Root view; it stays null until onCreateView, and fillInfo uses that to skip redraws that
	 * arrive before the views exist.
	 */
	private View view;
	private ImageView head;
	private TextView name, balance, orderUnread, voucherUnread;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_me, null);
		head = (ImageView) view.findViewById(R.id.my_head);
		name = (TextView) view.findViewById(R.id.my_name);
		balance = (TextView) view.findViewById(R.id.me_item_acount_text);
		orderUnread = (TextView) view.findViewById(R.id.order_unread);
		voucherUnread = (TextView) view.findViewById(R.id.voucher_unread);
		// Every id here has a case in pressEvent; the listener for all of them is this fragment.
		int[] items = { R.id.my_option, R.id.me_item_order, R.id.me_item_doctors, R.id.me_item_diease, R.id.me_item_member,
				R.id.me_item_acount, R.id.me_item_coupon, R.id.me_item_person_info, R.id.me_item_feedback };
		for (int id : items) {
			view.findViewById(id).setOnClickListener(this);
		}
		// Order and voucher push actions plus "loginagain". BroadcastReceiverCenter writes the
		// unread flags for the push actions into storage, and this receiver only redraws from
		// whatever storage holds.
		IntentFilter filter = new IntentFilter();
		filter.addAction("loginagain");
		filter.addAction("user_order_remind_pay");
		filter.addAction("user_order_accept");
		filter.addAction("user_order_refuse");
		filter.addAction("user_order_remind_comment");
		filter.addAction("user_voucher_get_action");
		lbm.registerReceiver(receiver, filter);
		// Fetch as soon as the view is built, so the header doesn't wait for a tab switch.
		loadUserInfo();
		return view;
	}

	/**
	 * Ignores the intent's content and simply redraws from storage.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			fillInfo();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		fillInfo();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// A tab that is shown again refetches the profile, so a balance changed elsewhere appears
		// without recreating the fragment.
		if (!hidden) {
			loadUserInfo();
		}
	}

	/**
	 * 登录了才取最新的用户信息（余额等）
	 */
	private void loadUserInfo() {
		// Draw the cached state first so the header isn't blank while the request is pending; with
		// no token this is the only redraw.
		fillInfo();
		String token = FileStorage.getInstance().getValue("token");
		if (!Utils.isEmpty(token)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", token);
			requestNoProcessBar(Common.GET_USERINFO_BY_TOKEN, PUtils.requestMapParam4Http(params), UserInfoWapper.class, GETUSERINFO);
		}
	}

	@Override
	public void onSuccessResponseNoProcessBar(JSONBaseEntity bean, int type) {
		if (type == GETUSERINFO) {
			// Stores the wrapped user object before redrawing, because fillInfo reads only from
			// storage.
			FileStorage.getInstance().saveObjectValue("current_userinfo", ((UserInfoWapper) bean).getObj());
			fillInfo();
		}
	}

	private void fillInfo() {
		if (view == null) {
			return;
		}
		FileStorage fs = FileStorage.getInstance();
		UserInfo userInfo = fs.getObjectValue("current_userinfo", UserInfo.class);
		// With no cached user, for example after logout, the header falls back to the default
		// avatar and the not-logged-in label.
		if (userInfo != null) {
			ImageLoaderUtils.LoadImage(userInfo.getUserIcon(), head, R.drawable.boy120, R.drawable.boy120);
			name.setText(userInfo.getNickname());
			balance.setText("账户余额  " + Utils.getMoney(userInfo.getRemainingSum()) + "元");
		} else {
			head.setImageResource(R.drawable.boy120);
			name.setText("未登录");
			balance.setText("账户余额");
		}
		// A dot shows only when the stored flag is exactly "1"; a missing value or any other
		// string hides it.
		orderUnread.setVisibility("1".equals(fs.getValue("orderUnread")) ? View.VISIBLE : View.GONE);
		voucherUnread.setVisibility("1".equals(fs.getValue("voucherUnread")) ? View.VISIBLE : View.GONE);
	}

	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		// 每个入口都要先登录
		if (Utils.isEmpty(FileStorage.getInstance().getValue("token"))) {
			PUtils.needLogin(this);
			return;
		}
		Intent intent = new Intent();
		switch (id) {
		case R.id.my_option:
			intent.setClass(getActivity(), MeSettingActivity.class);
			break;
		case R.id.me_item_order:
			intent.setClass(getActivity(), MyOrderActivity.class);
			break;
		case R.id.me_item_doctors:
			intent.setClass(getActivity(), DoctorFocusListActivity.class);
			break;
		case R.id.me_item_diease:
			intent.setClass(getActivity(), MyCaseHostoryActivity.class);
			break;
		case R.id.me_item_member:
			intent.setClass(getActivity(), MembersActivity.class);
			break;
		case R.id.me_item_acount:
			intent.setClass(getActivity(), ChargeActivity.class);
			break;
		case R.id.me_item_coupon:
			intent.setClass(getActivity(), MyCouponActivity.class);
			// The coupon list is opened with a title and type "2" as extras.
			intent.putExtra("title", "优惠券");
			intent.putExtra("type", "2");
			break;
		case R.id.me_item_person_info:
			intent.setClass(getActivity(), UpdateInfoActivity.class);
			break;
		case R.id.me_item_feedback:
			intent.setClass(getActivity(), FeedBackActivity.class);
			break;
		default:
			// Ids not listed here start nothing.
			return;
		}
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreateView.
		lbm.unregisterReceiver(receiver);
	}
}
