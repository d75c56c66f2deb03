/*
 * Main screen with four bottom tabs: Home, Doctor, Found and Me. A tap on a tab cell goes from
 * pressEvent to selectTab, which records currentIndex and calls showTab. showTab creates each
 * fragment the first time its tab is shown, and after that only hides and shows fragments, so each
 * tab keeps its state while the activity lives. The local broadcasts registered in initView only
 * call refreshUnread, which reads unread flags from FileStorage and BroadcastReceiverCenter to
 * show or hide the Found and Me badges. The static instance is set before the layout is built and
 * is cleared on destroy.
 */
package com.ralroren.babamaipatient.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.ralroren.base.SocketActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.application.PatientApplication;
import com.ralroren.babamaipatient.receiver.BroadcastReceiverCenter;
import com.ralroren.babamaipatient.doctor.fragment.DoctorFragment;
import com.ralroren.babamaipatient.find.fragment.FoundFragment;
import com.ralroren.babamaipatient.home.fragment.HomeFragment;
import com.ralroren.babamaipatient.me.fragment.MeFragment;
import com.ralroren.babamaipatient.utils.PUtils;

/**
 * 主界面：首页、医生、发现、我的四个tab。发现（第2个）需要登录，登录取消时 LoginActivity 把 currentIndex 改回0。
 * 应用启动时绑定长连接服务：未运行时随之创建并连上（已登录即注册），已运行时沿用它的连接
 */
public class FragmentTabActivity extends SocketActivity<JSONBaseEntity> {

	/**
	 * Returned by getInstance. onDestroy clears it only while it still points at this object, so
	 * destroying an older instance does not wipe a newer one.
	 */
	private static FragmentTabActivity instance;

	/** 当前选中的tab，回到前台时按它显示 */
	public int currentIndex = 0;
	/**
	 * Index of the fragment now visible. It is -1 until the first showTab, so the first call never
	 * skips and never hides anything.
	 */
	private int shownIndex = -1;

	/**
	 * Four parallel arrays indexed by tab position 0 to 3. Their order must match the switch in
	 * newTab and the index 2 login check in selectTab.
	 */
	private static final int[] TAB_CELLS = { R.id.fragment_tab_home, R.id.fragment_tab_contacts, R.id.fragment_tab_found, R.id.fragment_tab_me };
	private static final int[] TAB_BTNS = { R.id.tab_home_btn, R.id.tab_contacts_btn, R.id.tab_found_btn, R.id.tab_me_btn };
	private static final int[] ICON_NOR = { R.drawable.u_home_nor, R.drawable.u_doctor_nor, R.drawable.u_found_nor, R.drawable.u_me_nor };
	private static final int[] ICON_SEL = { R.drawable.u_home_sel, R.drawable.u_doctor_sel, R.drawable.u_found_sel, R.drawable.u_me_sel };

	/**
	 * Filled by showTab. A null slot means that tab's fragment has not been added to the
	 * transaction yet.
	 */
	private Fragment[] fragments = new Fragment[4];
	private TextView[] tabBtns = new TextView[4];
	private TextView foundNum, meNum;
	/**
	 * Time of the previous back press in milliseconds; 0 means there has been no press yet.
	 */
	private long preTime;

	public static FragmentTabActivity getInstance() {
		return instance;
	}

	@Override
	public void initView() {
		// 各tab的fragment创建时就会用到 getInstance()
		instance = this;
		super.initView();
		setContentView(R.layout.fragment_tab);
		// Every tab cell routes its click to this activity, which pressEvent then maps back to a
		// tab index.
		for (int i = 0; i < 4; i++) {
			findViewById(TAB_CELLS[i]).setOnClickListener(this);
			tabBtns[i] = (TextView) findViewById(TAB_BTNS[i]);
		}
		foundNum = (TextView) findViewById(R.id.tab_found_num);
		meNum = (TextView) findViewById(R.id.tab_me_num);

		IntentFilter filter = new IntentFilter();
		filter.addAction("user_order_remind_pay");
		filter.addAction("user_order_accept");
		filter.addAction("user_order_refuse");
		filter.addAction("user_order_remind_comment");
		filter.addAction("user_voucher_get_action");
		filter.addAction("com.ralroren.pulsehall");
		filter.addAction("com.ralroren.new.order.comming");
		filter.addAction("com.ralroren.im.sec");
		filter.addAction("com.ralroren.im.num.show");
		// Registered here and unregistered in onDestroy. Each of these actions only triggers a
		// badge refresh, not a data reload.
		lbm.registerReceiver(unreadReceiver, filter);
		bindToSocketService();
	}

	/**
	 * 未读标记由 BroadcastReceiverCenter 先记下，这里只刷新角标
	 */
	private BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshUnread();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// currentIndex is public and may change while this activity is in the background, so the
		// tab is shown again from it. showTab does nothing when the index equals shownIndex.
		showTab(currentIndex);
		refreshUnread();
	}

	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		// Matches the clicked id against the four tab cells. Ids that are not tab cells have
		// already gone through super.pressEvent.
		for (int i = 0; i < 4; i++) {
			if (TAB_CELLS[i] == id) {
				selectTab(i);
			}
		}
	}

	private void selectTab(int index) {
		currentIndex = index;
		showTab(index);
		// The Found tab is switched to first and the login prompt comes after it. A missing or
		// empty "token" value in FileStorage counts as not logged in.
		if (index == 2 && Utils.isEmpty(FileStorage.getInstance().getValue("token"))) {
			PUtils.needLogin(this);
		}
	}

	private void showTab(int index) {
		// Avoids an empty transaction and repainting the icons when the same tab is chosen again.
		if (index == shownIndex) {
			return;
		}
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// Skipped on the very first call, when shownIndex is -1 and nothing is showing.
		if (shownIndex >= 0) {
			ft.hide(fragments[shownIndex]);
		}
		if (fragments[index] == null) {
			fragments[index] = newTab(index);
			ft.add(R.id.framelayout, fragments[index]);
		} else {
			ft.show(fragments[index]);
		}
		// Allowed to commit after the activity state has been saved, because this also runs from
		// onResume. If the activity is restored, this transaction may be lost.
		ft.commitAllowingStateLoss();
		// Repaints all four tabs: the selected tab gets its _sel icon on top and red text, and the
		// others get _nor icons and deep gray text.
		for (int i = 0; i < 4; i++) {
			tabBtns[i].setCompoundDrawablesWithIntrinsicBounds(0, i == index ? ICON_SEL[i] : ICON_NOR[i], 0, 0);
			tabBtns[i].setTextColor(getResources().getColor(i == index ? R.color.red : R.color.deep_gray));
		}
		shownIndex = index;
	}

	/**
	 * Index 3 and any out-of-range value fall through to default and produce a MeFragment.
	 */
	private Fragment newTab(int index) {
		switch (index) {
		case 0:
			return new HomeFragment();
		case 1:
			return new DoctorFragment();
		case 2:
			return new FoundFragment();
		default:
			return new MeFragment();
		}
	}

	/**
	 * 发现：脉象圈、问答的未读和未读的聊天消息；我的：订单和优惠券的未读
	 */
	private void refreshUnread() {
		FileStorage fs = FileStorage.getInstance();
		boolean imUnread = BroadcastReceiverCenter.hasUnreadIM();
		// A flag counts only when its stored value is exactly "1", so null or any other value
		// means read. Any one of the three sources shows the Found badge.
		boolean found = imUnread || "1".equals(fs.getValue("pulsehallUnread")) || "1".equals(fs.getValue("askAnswerUnread"));
		boolean me = "1".equals(fs.getValue("orderUnread")) || "1".equals(fs.getValue("voucherUnread"));
		foundNum.setVisibility(found ? View.VISIBLE : View.GONE);
		meNum.setVisibility(me ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onBackPressed() {
		long currentTimeStamp = System.currentTimeMillis();
		// Exits only on a second press within 2000 ms of the previous one. For example, with
		// preTime 10000 and a press at 11500, the gap is 1500 and the app exits. On the first
		// press preTime is 0, so it only stores the time and shows the toast.
		if (preTime != 0 && currentTimeStamp - preTime < 2000) {
			PatientApplication.getInstance().exit();
		}
		preTime = currentTimeStamp;
		Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		lbm.unregisterReceiver(unreadReceiver);
		// Another instance may have replaced the static reference already.
		if (instance == this) {
			instance = null;
		}
	}
}
