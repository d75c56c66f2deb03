/*
 * Decides at launch whether to show a four-page guide or go straight to SlashTapActivity,
 * comparing the app version with the one saved under "versionincache". First it updates Umeng
 * online parameters and enables analytics encryption. When a push registration id exists, it also
 * posts the token and device id without a progress bar, and REGMAPPING tags that reply so
 * onSuccessResponse and onMInvalidate can log it. The saved version is written only when the last
 * page's button is tapped, so leaving the guide earlier shows it again next launch.
 */
package com.ralroren.babamaipatient.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.base.Constants;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.GuideUtils;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.application.PatientApplication;
import com.ralroren.babamaipatient.utils.PUtils;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.UmengRegistrar;

import java.util.ArrayList;
import java.util.HashMap;

public class WelcomeActivity extends BaseActivity<JSONBaseEntity> {

	private ViewPager viewPager;
	private ArrayList<View> imgList = new ArrayList<View>();

	/**
	 * Local request-type tag passed to requestNoProcessBar and matched in the callbacks; distinct
	 * from the Constants.REGMAPPING endpoint.
	 */
	private static final int REGMAPPING = 0x00ffffff;

	@Override
	public void initView() {
		super.initView();
		// 友盟在线参数更新
		MobclickAgent.updateOnlineConfig(this);
		// 对统计数据进行加密处理
		AnalyticsConfig.enableEncrypt(true);
		// 推送 注册设备映射
		if (!Utils.isEmpty(UmengRegistrar.getRegistrationId(RalroRenApplication
				.getInstance()))) {
			HashMap<String, String> requestMap = new HashMap<String, String>();
			requestMap.put("token", FileStorage.getInstance().getValue("token"));
			requestMap.put("deviceId", UmengRegistrar
					.getRegistrationId(RalroRenApplication.getInstance()));
			requestNoProcessBar(Constants.REGMAPPING,
					PUtils.requestMapParam4Http(requestMap), REGMAPPING);
		}
		// Push is enabled whether or not the registration request above was sent.
		mPushAgent.enable(PatientApplication.mRegisterCallback);

		/**
		 * 如果当前版本与当前版本缓存的版本号不同的话，就开始展示引导页
		 */
		if (!PUtils.getVersion().equals(
				FileStorage.getInstance().getValue("versionincache"))) {

			// The layout is set only in the guide branch; the other branch leaves at once.
			setContentView(R.layout.activity_welcome);
			viewPager = (ViewPager) this.findViewById(R.id.viewpager);
			// 初始化引导图片列表
			ImageView imageView1 = new ImageView(this);
			ImageView imageView2 = new ImageView(this);
			ImageView imageView3 = new ImageView(this);
			// The last page is an inflated layout rather than a plain image so it can hold the
			// enter button.
			RelativeLayout rl = (RelativeLayout) getLayoutInflater().inflate(
					R.layout.activity_welcome_3, null);
			ImageView btn = (ImageView) rl.findViewById(R.id.btn);
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			int height = metric.heightPixels;
			RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) btn
					.getLayoutParams();
			// For a 1920-pixel-tall screen: 1920 * 0.08203125 = 157.5, truncated to 157 pixels.
			lp.bottomMargin = (int) (height * 0.08203125);
			btn.setLayoutParams(lp);
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Records the current version so later launches skip the guide and go to the
					// splash screen.
					FileStorage.getInstance().saveValue("versionincache", PUtils.getVersion());
					Intent intent = new Intent();
					intent.setClass(WelcomeActivity.this,
							FragmentTabActivity.class);
					startActivity(intent);
					finish();
				}
			});

			imageView1.setBackgroundResource(R.drawable.welcome1);
			imageView2.setBackgroundResource(R.drawable.welcome2);
			imageView3.setBackgroundResource(R.drawable.welcome3);
			rl.setBackgroundResource(R.drawable.welcome4);

			imgList.add(imageView1);
			imgList.add(imageView2);
			imgList.add(imageView3);
			imgList.add(rl);
			// Pages appear in the order they were added, ending with the button page.
			WelcomeAdapter adapter = new WelcomeAdapter(imgList);
			viewPager.setAdapter(adapter);
			// 更新一下缓存的配置
			GuideUtils.updateConfig();
		} else {
			// Versions match, so the guide was already finished; go to the splash screen.
			Intent intent = new Intent();
			intent.setClass(this, SlashTapActivity.class);
			startActivity(intent);
			finish();
		}
	}


	@Override
	public void onSuccessResponse(String jsonString, int type) {
		switch (type) {
		case REGMAPPING:
			ULog.e("WelcomeActivity", "启动推送注册成功");
			break;
		default:
			break;
		}
	}

	@Override
	public void onMInvalidate(int code, int type) {
		hideLoading();
		switch (type) {
		case REGMAPPING:
			ULog.e("WelcomeActivity", "启动推送注册失败");
			break;
		default:
			break;
		}
	}

	/**
	 * Serves the prebuilt page views; each view is its own page key.
	 */
	static class WelcomeAdapter extends PagerAdapter {

		private ArrayList<View> imgList;

		public WelcomeAdapter(ArrayList<View> imgList) {
			this.imgList = imgList;
		}

		@Override
		public int getCount() {
			return imgList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity comparison works because instantiateItem returns the page view itself as
			// the key.
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(imgList.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imgList.get(position));
			return imgList.get(position);
		}
	}
}
