/*
 * Shows a splash screen that asks the server for a picture sized to the display and fades it in.
 * The picture comes from a local cache file when the server's URL matches the stored one;
 * otherwise it is downloaded and cached. Every exit goes through delayToJump or the skip tap, and
 * both start FragmentTabActivity. The isSkip flag and the shared Handler stop a pending delayed
 * jump from firing after a skip or destroy. In parallel, a one-shot location fix stores city and
 * district, and every bitmap shown or downloaded is gathered in list for recycling in onDestroy.
 */
package com.ralroren.babamaipatient.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.BitmapUtils;
import com.ralroren.ralroren.util.HttpUtils;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.utils.PUtils;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SlashTapActivity extends BaseActivity<JSONBaseEntity> {
	/**
	 * Set by the skip tap or on destroy; a delayed jump already posted checks it so the tab screen
	 * is not started twice or after the user left.
	 */
	private boolean isSkip;// 用户点击跳过后，不再延时自动跳转
	private ImageView skip;
	/**
	 * Targets a property named "bbm" on the picture; the visible fade comes from
	 * CostomAnimatorUpdateListener copying each animated value into the view's alpha.
	 */
	private ObjectAnimator backgroundAnimator;// 数值变化器
	private ImageView custom_pic;
	private int width;
	private Animation shake;
	private int height;

	private Handler handler;
	/**
	 * Cache file path written by getNetPics and read by getLocalPics.
	 */
	private String slashImgCacahePaht;
	public GeofenceClient mGeofenceClient;
	public LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	// 记录用过的图片，退出时回收
	private List<Bitmap> list = new ArrayList<Bitmap>();

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_slashtap);
		shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		skip = (ImageView) findViewById(R.id.skip);
		// Skip stays hidden until a picture is actually shown, so it only appears together with
		// the fade-in.
		skip.setVisibility(View.GONE);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;
		height = metric.heightPixels;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) skip.getLayoutParams();
		// Margins scale with screen height: on a 1920-pixel-tall display this is 1920 * 0.2204 ≈
		// 423.15, truncated by the cast to 423 pixels.
		lp.bottomMargin = (int) (height * 0.22038980509745126);
		skip.setOnClickListener(this);
		custom_pic = (ImageView) findViewById(R.id.custom_pic);
		RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) custom_pic.getLayoutParams();
		// Same scaling for the picture, e.g. 1920 * 0.1949 ≈ 374.2, so 374 pixels.
		lp1.bottomMargin = (int) (height * 0.19490254872563717);
		// Starts fully transparent so the 500 ms animator can fade it from 0 to 1.
		custom_pic.setAlpha(0.0f);
		// 图片淡入
		backgroundAnimator = ObjectAnimator.ofFloat(custom_pic, "bbm", new float[] { 0.0f, 1.0f });
		backgroundAnimator.setDuration(500L);
		backgroundAnimator.addUpdateListener(new CostomAnimatorUpdateListener());
		initLoadProgressDialog();

		// 定位
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		slashImgCacahePaht = getCacheDir() + "slashImg.png";
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("gcj02");
		// A 5000 ms scan interval is set, but MyLocationListener stops the client on the first
		// fix, so only one location is recorded.
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();

		// Created on the main thread before the request is sent, so every callback, including the
		// worker thread below, can post the jump to the UI thread through it.
		handler = new Handler();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("p", "android");
		// Sends the display size as width_height, e.g. "1080_1920".
		map.put("size", width + "_" + height);
		HttpUtils.momentPlainPost(Utils.packageUrl(Common.SELSTARTPIC), PUtils.requestMapParam4Http(map),
				new HttpUtils.HttpCallBack() {

					@Override
					public void httpFinished(Object... mParams) {
						// The response body is taken from the second callback argument.
						String result = mParams[1].toString();
						try {
							JSONObject obj = new JSONObject(result).getJSONObject("d").getJSONObject("obj");
							final String picUrl = obj.getString("picUrl");
							// showTime is passed straight to postDelayed, so it is in
							// milliseconds; a non-numeric value throws NumberFormatException,
							// which falls back to the plain 2000 ms jump.
							final int showTime = Integer.parseInt(obj.getString("showTime"));
							if (!Utils.isEmpty(picUrl)) {
								// Reading the cache file or downloading runs off the main thread;
								// showCustomPic and delayToJump only post work back to the UI
								// thread.
								new Thread(new Runnable() {

									@Override
									public void run() {
										String picUrlInCache = FileStorage.getInstance().getValue("slashImg");
										Bitmap pic;
										// 缓存的图片地址与服务器一致时使用本地缓存
										if (!Utils.isEmpty(picUrlInCache) && picUrlInCache.equals(picUrl)) {
											pic = getLocalPics();
											if (pic != null) {
												showCustomPic(pic);
											}
											// When the cache is reused, the wait is a fixed 2000
											// ms instead of the server's showTime.
											delayToJump(2000);
										} else {
											pic = getNetPics(picUrl);
											if (pic != null) {
												showCustomPic(pic);
											}
											delayToJump(showTime);
										}
									}
								}).start();
							} else {
								// No picture configured: jump after 2000 ms without showing
								// anything.
								delayToJump(2000);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							delayToJump(2000);
						} catch (NumberFormatException e) {
							e.printStackTrace();
							delayToJump(2000);
						}
					}

					@Override
					public void abNormal(Object... mParams) {
						// On a failed request the last cached picture is still shown if the file
						// decodes.
						Bitmap pic = getLocalPics();
						if (pic != null) {
							showCustomPic(pic);
						}
						delayToJump(2000);
					}
				}, null, true, -1, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Makes any delayed jump that is already running do nothing; removing callbacks drops the
		// ones still queued.
		isSkip = true;
		handler.removeCallbacksAndMessages(null);
		// A downloaded picture is added to list twice (by getNetPics and again by showCustomPic),
		// and a failed download adds null. Each entry is therefore checked for null and for
		// earlier recycling.
		for (Bitmap bitmap : list) {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	/**
	 * Waits timeToWait milliseconds on the main handler, then opens the tab screen and finishes
	 * unless isSkip was set meanwhile.
	 */
	private void delayToJump(int timeToWait) {

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!isSkip) {
					Intent intent = new Intent();
					intent.setClass(SlashTapActivity.this, FragmentTabActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}, timeToWait);

	}

	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		switch (id) {
		case R.id.skip:
			// 用户自己点击
			isSkip = true;
			ULog.e("slashTapActivity", "用户自己点击跳转");
			Intent intent = new Intent();
			intent.setClass(this, FragmentTabActivity.class);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 从网络中获取图片，并写入缓存
	 */
	private Bitmap getNetPics(String picUrl) {
		// If this yields null, compress below throws, the catch swallows it, nothing is cached,
		// and null is returned so the caller skips showing.
		Bitmap pic = BitmapUtils.getbitmap(picUrl, 1000);
		list.add(pic);
		ULog.e("SlashTabActivity", "slashImg.png 从网络中获取");
		try {
			File file = new File(slashImgCacahePaht);
			if (!file.exists()) {
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				file.createNewFile();
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			pic.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(baos.toByteArray());
			fos.flush();
			fos.close();
			baos.close();
			ULog.e("SlashTabActivity", "slashImg.png 已经写入缓存");
			// The URL is saved only after the file is written, so a later launch reuses the file
			// only when it was stored for that same URL.
			FileStorage.getInstance().saveValue("slashImg", picUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pic;
	}

	/**
	 * 从本地缓存中获取图片
	 */
	private Bitmap getLocalPics() {
		// Yields null when the file is missing or can't be decoded; callers then show nothing.
		Bitmap pic = BitmapFactory.decodeFile(slashImgCacahePaht);
		ULog.e("SlashTabActivity", "slashImg.png 从本地的缓存中获取");
		return pic;
	}

	private void showCustomPic(final Bitmap pic) {
		// Kept for recycling in onDestroy.
		list.add(pic);
		// After one second on the UI thread this sets the image, starts the fade and reveals the
		// skip button with its shake animation.
		custom_pic.postDelayed(new Runnable() {

			@Override
			public void run() {
				custom_pic.setImageBitmap(pic);
				backgroundAnimator.start();
				skip.setVisibility(View.VISIBLE);
				skip.startAnimation(shake);
			}
		}, 1000L);
	}

	class CostomAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			float cVal = (Float) animation.getAnimatedValue();
			custom_pic.setAlpha(cVal);
		}
	}

	class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Stopping here turns the periodic scan into a single fix.
			mLocationClient.stop();
			// Stored under "locationCity" and "locationDistrict" for other screens to read.
			FileStorage.getInstance().saveValue("locationCity", location.getCity());
			FileStorage.getInstance().saveValue("locationDistrict", location.getDistrict());
			ULog.d("SlashTapActivity", " provider:" + location.getProvince() + " city:" + location.getCity()
					+ "   district:" + location.getDistrict() + "  citycode:" + location.getCityCode());
		}
	}

}
