/*
 * Shows the user's own questions and answers as two tabs, with my-asks at pager index 0 and
 * my-answers at index 1. initView binds the views, builds the fragment list before attaching the
 * adapter, registers a local receiver for title visibility, opens the my-asks tab and stores "0"
 * under askAnswerUnread. The tab headers switch pages through selectItem, which clears both
 * headers and then highlights one. The receiver is unregistered in onDestroy.
 */
package com.ralroren.babamaipatient.home.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralroren.ralroren.base.BaseActivity4Support;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.view.NoScrollViewPager;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.home.fragment.MyAnswerFragment;
import com.ralroren.babamaipatient.home.fragment.MyAskFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的问答界面
 */
public class MyAskAnswerActivity extends BaseActivity4Support {

	/**
	 * Clickable tab headers: myask selects index 0 and myanswer selects index 1.
	 */
	private RelativeLayout myask;
	private RelativeLayout myanswer;

	private TextView my_ask_label;
	private TextView my_answer_label;

	private RelativeLayout title;

	private ImageView my_ask_icon;

	private ImageView my_answer_icon;

	private View my_ask_bottom_line;

	private View my_answer_bottom_line;

	private LinearLayout backBtn;
	private FragmentManager fm;

	private NoScrollViewPager viewPager;

	/**
	 * Pages in pager order; AskAnswerAdapter reads this list on every call, so it must be filled
	 * before the adapter is set.
	 */
	private List<Fragment> fragmentList;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_my_ask_answer);
		myask = (RelativeLayout) findViewById(R.id.myask);
		myanswer = (RelativeLayout) findViewById(R.id.myanswer);
		title=(RelativeLayout) findViewById(R.id.title);
		my_ask_label = (TextView) findViewById(R.id.my_ask_label);
		my_answer_label = (TextView) findViewById(R.id.my_answer_label);
		my_ask_icon = (ImageView) findViewById(R.id.ask_icon);
		my_answer_icon = (ImageView) findViewById(R.id.answer_icon);
		my_ask_bottom_line = findViewById(R.id.my_ask_bottom_line);
		my_answer_bottom_line = findViewById(R.id.my_answer_bottom_line);
		backBtn = (LinearLayout) findViewById(R.id.ask_answer_return);
		backBtn.setOnClickListener(this);
		myask.setOnClickListener(this);
		myanswer.setOnClickListener(this);
		// Fragments are created before the adapter is built, and selectItem below runs last
		// because it needs viewPager to be set.
		initFragments();
		viewPager = (NoScrollViewPager) findViewById(R.id.view_pager);
		fm = getSupportFragmentManager();
		AskAnswerAdapter adapter = new AskAnswerAdapter(fm);
		viewPager.setAdapter(adapter);
		registerReceiver();
		selectItem(0);
		// Each time this screen is set up, the stored askAnswerUnread value becomes "0".
		FileStorage.getInstance().saveValue("askAnswerUnread", "0");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver; its action differs from the one the question screen listens
		// for, so each screen's title reacts only to its own broadcast.
		lbm.unregisterReceiver(titleChangedReceiver);
	}
	/**
	 * Uses lbm from the base class and is called once, from initView.
	 */
	private void registerReceiver(){
		IntentFilter titleChangeFilter = new IntentFilter();
		titleChangeFilter
				.addAction("my_ask_answer_title_state_changed");
		lbm.registerReceiver(titleChangedReceiver,
				titleChangeFilter);
	}
	
	/**
	 * Handles the back button and both tab headers by id; any other id falls to default and does
	 * nothing here.
	 */
	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		switch (id) {
		case R.id.ask_answer_return:
			finish();
			break;
		case R.id.myask:
			selectItem(0);
			break;
		case R.id.myanswer:
			selectItem(1);
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化fragment
	 */
	private void initFragments() {
		fragmentList = new ArrayList<Fragment>();
		Fragment myaskFragment 	 = new MyAskFragment();
		Fragment myanswerFragment = new MyAnswerFragment();
		fragmentList.add(myaskFragment);
		fragmentList.add(myanswerFragment);
	}

	/**
	 * 清除选中状态
	 */
	private void clearCondition() {

		// Resets both tabs to gray text, normal icons and hidden underlines so that selectItem
		// only has to highlight one.
		my_ask_label.setTextColor(getResources().getColor(R.color.deep_gray));
		my_answer_label.setTextColor(getResources()
				.getColor(R.color.deep_gray));

		my_answer_icon.setImageResource(R.drawable.u_myaskanswer_answer_nor);
		my_ask_icon.setImageResource(R.drawable.u_myaskanswer_ask_nor);

		my_ask_bottom_line.setVisibility(View.GONE);
		my_answer_bottom_line.setVisibility(View.GONE);

	}

	/**
	 * 0 selects my asks and 1 selects my answers; other values leave both tabs cleared and the
	 * page unchanged.
	 */
	private void selectItem(int which) {
		clearCondition();
		switch (which) {
		case 0:
			my_ask_label.setTextColor(getResources().getColor(R.color.red));
			my_ask_bottom_line.setVisibility(View.VISIBLE);
			my_ask_icon.setImageResource(R.drawable.u_myaskanswer_ask_sel);
			// The true argument animates the page switch.
			viewPager.setCurrentItem(0, true);
			break;
		case 1:
			my_answer_label.setTextColor(getResources().getColor(R.color.red));
			my_answer_bottom_line.setVisibility(View.VISIBLE);
			my_answer_icon.setImageResource(R.drawable.u_myaskanswer_answer_sel);
			viewPager.setCurrentItem(1, true);
			break;
		default:
			break;
		}
	}




	/**
	 * Shares its name with the question screen's inner adapter but serves this activity's
	 * fragmentList.
	 */
	class AskAnswerAdapter extends FragmentPagerAdapter {

		public AskAnswerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

	}
	BroadcastReceiver titleChangedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing isUp extra reads as false, which keeps the title visible; true hides it
			// with GONE, which frees its space.
			boolean isUp=intent.getBooleanExtra("isUp", false);
			if(isUp){
				title.setVisibility(View.GONE);
			}else{
				title.setVisibility(View.VISIBLE);
			}
		}
	};
}
