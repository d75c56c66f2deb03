/*
 * Shows a two-tab question-and-answer screen whose pager holds a newest-questions fragment at
 * index 0 and a hottest-questions fragment at index 1. initView binds the views, builds the
 * fragment list, attaches the pager adapter, selects the hottest tab and registers two local
 * broadcast receivers, which onDestroy unregisters. Tab header clicks and a question-release
 * broadcast both go through selectItem, which resets both headers and then highlights one. The ask
 * and record buttons need a stored token; without one, PUtils.needLogin is called instead of
 * opening the next screen.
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
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.NoScrollViewPager;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.home.fragment.AskAnswerHotestFragment;
import com.ralroren.babamaipatient.home.fragment.AskAnswerNewestFragment;
import com.ralroren.babamaipatient.utils.PUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 问答主界面
 */
public class AskAnswerActivity extends BaseActivity4Support<JSONBaseEntity> {
	/**
	 * Clickable header areas for the newest (index 0) and hottest (index 1) tabs; pressEvent
	 * matches their ids.
	 */
	private RelativeLayout newest;
	private RelativeLayout hotest;
	/** 最新文本 */
	private TextView newestTv;
	/** 最热文本 */
	private TextView hotestTv;
	/** “标题”整体布局 */
	private RelativeLayout title;
	/** 提问按钮 */
	private ImageView ask;
	/** 问答记录 */
	private TextView askRecord;
	private FragmentManager fm;
	private NoScrollViewPager viewPager;
	private LinearLayout backBtn;
	/**
	 * Pages in pager order; the adapter reads this list on every call, so it must be filled before
	 * the adapter is set.
	 */
	private List<Fragment> fragmentList;
	/** “最新”下方横线 */
	private View newestLine;
	/** “最热”下方横线 */
	private View hosestLine;
	/** “最新”图标 */
	private ImageView newestIcon;
	/** “最热”图标 */
	private ImageView hottestIcon;

	/**
	 * Order matters here: the content view must be set before any lookup, and initFragments must
	 * run before the adapter is built so getCount sees two pages.
	 */
	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_ask_answer);
		newest = (RelativeLayout) findViewById(R.id.newest);
		hotest = (RelativeLayout) findViewById(R.id.hotest);
		title = (RelativeLayout) findViewById(R.id.title);
		newestTv = (TextView) findViewById(R.id.newest_label);
		hotestTv = (TextView) findViewById(R.id.hotest_label);
		ask = (ImageView) findViewById(R.id.ask_btn);
		askRecord = (TextView) findViewById(R.id.answer_record);
		newestLine = findViewById(R.id.newest_bottom_line);
		hosestLine = findViewById(R.id.hotest_bottom_line);
		newestIcon = (ImageView) findViewById(R.id.newest_icon);
		hottestIcon = (ImageView) findViewById(R.id.hottest_icon);
		ask.setOnClickListener(this);
		newest.setOnClickListener(this);
		hotest.setOnClickListener(this);
		askRecord.setOnClickListener(this);
		backBtn = (LinearLayout) findViewById(R.id.ask_answer_return);
		backBtn.setOnClickListener(this);
		viewPager = (NoScrollViewPager) findViewById(R.id.view_pager);
		fm = getSupportFragmentManager();
		initFragments();
		AskAnswerAdapter adapter = new AskAnswerAdapter(fm);
		viewPager.setAdapter(adapter);
		// The screen opens on the hottest tab.
		selectItem(1);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("question_release_success");
		// lbm comes from the base class; both receivers registered here are unregistered in
		// onDestroy, so a new receiver needs a matching unregister there.
		lbm.registerReceiver(receiver, intentFilter);
		IntentFilter titleChangeFilter = new IntentFilter();
		titleChangeFilter.addAction("ask_answer_title_state_changed");
		lbm.registerReceiver(titleChangedReceiver, titleChangeFilter);
	}

	/**
	 * 提问发布成功
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Switches to the newest tab (index 0) when a question-release broadcast arrives.
			if (intent.getAction().equals("question_release_success")) {
				selectItem(0);
			}
		}
	};

	BroadcastReceiver titleChangedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra reads as false, so the title bar stays visible unless the sender
			// passes isUp as true; true hides it with GONE, which frees its space.
			boolean isUp = intent.getBooleanExtra("isUp", false);
			if (isUp) {
				title.setVisibility(View.GONE);
			} else {
				title.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * 初始化fragment
	 */
	private void initFragments() {
		fragmentList = new ArrayList<Fragment>();
		Fragment newestFragment = new AskAnswerNewestFragment();
		Fragment hotestFragment = new AskAnswerHotestFragment();
		fragmentList.add(newestFragment);
		fragmentList.add(hotestFragment);
	}

	/**
	 * 清除选中状态
	 */
	private void clearCondition() {
		// Paints both tabs as unselected (gray text, normal icons, hidden underlines) so that
		// selectItem only has to highlight one.
		newestTv.setTextColor(getResources().getColor(R.color.deep_gray));
		hotestTv.setTextColor(getResources().getColor(R.color.deep_gray));
		hottestIcon.setImageResource(R.drawable.u_askanswer_hoset_nor);
		newestIcon.setImageResource(R.drawable.u_askanswer_new_nor);
		newestLine.setVisibility(View.GONE);
		hosestLine.setVisibility(View.GONE);
	}

	/**
	 * Index 0 highlights newest and 1 highlights hottest; any other value leaves both tabs cleared
	 * and the pager page unchanged.
	 */
	private void selectItem(int which) {
		clearCondition();
		switch (which) {
		case 0:
			newestTv.setTextColor(getResources().getColor(R.color.red));
			newestLine.setVisibility(View.VISIBLE);
			newestIcon.setImageResource(R.drawable.u_askanswer_new_sel);
			// The second argument animates the page change.
			viewPager.setCurrentItem(0, true);
			break;
		case 1:
			hotestTv.setTextColor(getResources().getColor(R.color.red));
			hosestLine.setVisibility(View.VISIBLE);
			hottestIcon.setImageResource(R.drawable.u_askanswer_hoset_sel);
			viewPager.setCurrentItem(1, true);
			break;
		default:
			break;
		}
	}

	@Override
	public void pressEvent(int id) {
		// Handles clicks from the views that registered this activity as their listener, keyed by
		// view id.
		super.pressEvent(id);
		switch (id) {
		case R.id.ask_answer_return:
			finish();
			break;
		case R.id.answer_record: {
			// 问答记录
			String token = FileStorage.getInstance().getValue("token");
			// An empty stored token is treated as not logged in: PUtils.needLogin is called and
			// the record screen is not opened.
			if (Utils.isEmpty(token)) {
				PUtils.needLogin(AskAnswerActivity.this);
				return;
			}
			Intent intent = new Intent(AskAnswerActivity.this,
					MyAskAnswerActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.newest:
			selectItem(0);
			break;
		case R.id.hotest:
			selectItem(1);
			break;
		case R.id.ask_btn:
			// 提问
			String token = FileStorage.getInstance().getValue("token");
			// Same token check as the record button; without a token the ask screen is not
			// started.
			if (Utils.isEmpty(token)) {
				PUtils.needLogin(AskAnswerActivity.this);
				return;
			}
			Intent intent = new Intent(AskAnswerActivity.this,
					AskQuestionActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters both receivers from initView so they no longer change this activity's views
		// after it is destroyed.
		lbm.unregisterReceiver(receiver);
		lbm.unregisterReceiver(titleChangedReceiver);
	}

	/**
	 * Pager adapter that serves pages straight from fragmentList; position 0 is newest and 1 is
	 * hottest.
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
}
