/*
 * Shows a doctor's profile page: name, title, hospital, blurred avatar header, specialty,
 * introduction, tag rows and a list of bookable services, plus follow and share actions.
 * `initView` binds the views and either fills them from a doctor passed in the intent or requests
 * the doctor by did; it always requests services and tags. Responses come back through the two
 * `onSuccessResponse` overloads, which branch on the request type code. The follow state is
 * re-queried in `onStart`, toggled in `pressEvent`, and mirrored in the follow icon and text.
 * Scrolling fades the title bar in and swaps the header icons between white and coloured variants.
 */
package com.ralroren.babamaipatient.doctor.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.base.Constants;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.FastBlur;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.CircleImageView;
import com.ralroren.ralroren.view.CustomScrollView;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.entity.DoctorInfoLabelEntity;
import com.ralroren.babamaipatient.entity.DoctorInfoLabelInfo;
import com.ralroren.babamaipatient.entity.DoctorRankInfo;
import com.ralroren.babamaipatient.entity.DoctorServiceInfo;
import com.ralroren.babamaipatient.entity.DoctorServiceResultEntity;
import com.ralroren.babamaipatient.entity.ScreenInfo;
import com.ralroren.babamaipatient.entity.UserInfo;
import com.ralroren.babamaipatient.utils.PUtils;
import com.ralroren.babamaipatient.utils.ShareUtils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医生主页
 */
public class DoctorPersonalActivity extends BaseActivity<JSONBaseEntity>{

	private LinearLayout back;
	private CircleImageView personalHead;
	private TextView personalName, personalDesc, personalHospital,
			personalDepartment, personalGoodat;
	private RelativeLayout doctor_title_layout, basic_info,
			doctor_personal_bg, backImg;
	private CustomScrollView doctor_scrollview_layout;

	private TextView follow_txt;
	private ImageView follow_img;
	private ImageView share_img;
	private TextView share_txt;
	private LinearLayout follow_layout, share_layout;

	private Dialog shareDialog;

	private ImageView serviceImg;
	private TextView serviceTxt;
	private ImageView infoImg;
	private TextView infoTxt;
	private LinearLayout doctorService;
	private LinearLayout goodat_layout, info_layout;
	private TextView goodatTxt, selfInfoTxt;
	/**
	 * Created on the main thread in initView; the blur thread posts its finished bitmap through it
	 * so the background is set on the UI thread.
	 */
	private Handler handler;
	private LinearLayout label_layout;
	private ScreenInfo screenInfo;
	/**
	 * Filled only from the tag response; cleared before each refill.
	 */
	private List<DoctorInfoLabelInfo> labelList = new ArrayList<>();
	/**
	 * Drives both the follow icon choice and whether the follow click sends an add or a cancel
	 * request.
	 */
	private boolean isFollowed = false;
	/**
	 * Running pixel estimate of the current tag row's width; it is a field, so it carries over
	 * between tag responses.
	 */
	private int labelWidth = 0;
	/**
	 * True once the page has scrolled past the header; follow results then pick the coloured icon
	 * instead of the white one.
	 */
	private boolean isShowFollowImg = false;

	/**
	 * Type codes passed with each request and echoed back to the callbacks, which switch on them
	 * to route the response.
	 */
	private static final int GETDOCTORINFO = 1;
	private static final int FOLLOWADD = 2;
	private static final int FOLLOWCANCEL = 3;
	private static final int GETSERVICEINFO = 4;
	private static final int ISFOLLOW = 5;
	private static final int GETDOCTORLABEL = 5;

	private Resources res;

	/**
	 * Recycled in onDestroy.
	 */
	private Bitmap headBg; // 模糊化处理后的头像背景

	private String currentDid; // 医生did
	/**
	 * Set from the intent or from the doctor-info response; the share buttons and service clicks
	 * read it and do nothing with it while it is null.
	 */
	private DoctorRankInfo doctor;
	/**
	 * Set from the follow-check and follow-add responses, and sent back as followId when
	 * cancelling.
	 */
	private String followId; // 关注Id

	/**
	 * Both are 0 until the first layout pass; the global layout listeners refresh them on every
	 * pass, and the scroll listener uses their difference as the fade distance.
	 */
	private int titleHeight;
	private int basicHeight;

	@Override
	public void initView() {
		super.initView();
		// The layout must be set before any findViewById below, or those lookups return null.
		setContentView(R.layout.activity_doctorpersonal_new);
		screenInfo = new ScreenInfo(this);
		initLoadProgressDialog();
		// Must exist before fillDoctorInfo runs further down, since that calls bgBlur, whose
		// worker thread posts to this handler.
		handler = new Handler();
		res = getResources();
		back = (LinearLayout) findViewById(R.id.doctorpersonal_back);

		personalHead = (CircleImageView) findViewById(R.id.doctorpersonal_info_head);
		personalName = (TextView) findViewById(R.id.doctorpersonal_info_name);
		personalDesc = (TextView) findViewById(R.id.doctorpersonal_info_desc);
		personalHospital = (TextView) findViewById(R.id.doctorpersonal_info_hospital);
		personalDepartment = (TextView) findViewById(R.id.doctorpersonal_info_department);
		personalGoodat = (TextView) findViewById(R.id.doctorpersonal_info_goodat);
		doctor_title_layout = (RelativeLayout) findViewById(R.id.doctor_title_layout);
		basic_info = (RelativeLayout) findViewById(R.id.basic_info);
		ViewTreeObserver doctor_title_layoutVto = doctor_title_layout
				.getViewTreeObserver();
		doctor_title_layoutVto
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						titleHeight = doctor_title_layout.getMeasuredHeight();
					}
				});
		ViewTreeObserver basic_infoVto = basic_info.getViewTreeObserver();
		basic_infoVto
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						ULog.e("basicHeight", "" + basicHeight);
						basicHeight = basic_info.getMeasuredHeight();
					}
				});

		doctor_scrollview_layout = (CustomScrollView) findViewById(R.id.doctor_scrollview_layout);
		backImg = (RelativeLayout) findViewById(R.id.doctorpersonal_back_img);
		doctor_personal_bg = (RelativeLayout) findViewById(R.id.doctor_personal_rl);
		follow_layout = (LinearLayout) findViewById(R.id.doctorpersonal_follow_layout);
		follow_txt = (TextView) findViewById(R.id.doctorpersonal_follow_txt);
		follow_img = (ImageView) findViewById(R.id.doctorpersonal_follow_img);
		share_img = (ImageView) findViewById(R.id.doctorpersonal_share_img);
		share_txt = (TextView) findViewById(R.id.doctorpersonal_share_txt);
		share_layout = (LinearLayout) findViewById(R.id.doctorpersonal_share_layout);
		serviceTxt = (TextView) findViewById(R.id.doctorpersonal_selector_service_txt);
		serviceImg = (ImageView) findViewById(R.id.doctorpersonal_selector_service_img);
		infoTxt = (TextView) findViewById(R.id.doctorpersonal_selector_info_txt);
		infoImg = (ImageView) findViewById(R.id.doctorpersonal_selector_info_img);

		doctorService = (LinearLayout) findViewById(R.id.doctor_service);
		label_layout = (LinearLayout) findViewById(R.id.label_layout);
		goodat_layout = (LinearLayout) findViewById(R.id.doctor_info_goodat_layout);
		info_layout = (LinearLayout) findViewById(R.id.doctor_info_info_layout);
		goodatTxt = (TextView) findViewById(R.id.doctor_info_goodat);
		selfInfoTxt = (TextView) findViewById(R.id.doctor_info_info);
		goodatTxt.setMovementMethod(ScrollingMovementMethod.getInstance());
		selfInfoTxt.setMovementMethod(ScrollingMovementMethod.getInstance());

		// The did keys every request on this page: services, tags, follow state and the fallback
		// doctor lookup.
		currentDid = getIntent().getStringExtra("currentDid");
		DoctorRankInfo dri = (DoctorRankInfo) getIntent().getSerializableExtra(
				"doctor");

		// A doctor passed in the intent is shown at once; otherwise the page waits for the
		// GETDOCTORINFO response, which also sets doctor.
		if (dri != null) {

			doctor = dri;
			fillDoctorInfo(dri);
		} else {
			// 未传入医生信息时按did请求
			getDoctorInfo(currentDid);

		
		}
		// Issued whether or not doctor info was passed, since that object carries neither services
		// nor tags.
		getDoctorServicesList(currentDid); // 服务项目
		getDoctorTags(currentDid); // 医生标签
		back.setOnClickListener(this);

		doctor_scrollview_layout
				.setScrollViewListener(new CustomScrollView.ScrollViewListener() {
					@Override
					public void onScrollChanged(ScrollView scrollView, int x,
							int y, int oldx, int oldy) {
						// Above the point where the header's bottom meets the title bar, the
						// header is still visible, so white icons and text are used; below it, the
						// dark back arrow and red text are used over the now-opaque bar.
						if (y < (basicHeight - titleHeight)) {
							isShowFollowImg = false;
							backImg.setBackgroundResource(R.drawable.back_white);
							if (isFollowed) {
								follow_img
										.setImageResource(R.drawable.u_personal_follow_sel_white);
							} else {
								follow_img
										.setImageResource(R.drawable.u_personal_follow_nor);
							}
							share_img
									.setImageResource(R.drawable.u_personal_share_nor);

							follow_txt.setTextColor(res
									.getColor(R.color.white));
							share_txt.setTextColor(res
									.getColor(R.color.white));
						} else {
							isShowFollowImg = true;
							backImg.setBackgroundResource(R.drawable.back);
							if (isFollowed) {
								follow_img
										.setImageResource(R.drawable.u_personal_follow_sel);
							} else {
								follow_img
										.setImageResource(R.drawable.u_personal_follow_scrool);
							}
							share_img
									.setImageResource(R.drawable.u_personal_share_sel);
							follow_txt.setTextColor(res.getColor(R.color.red));
							share_txt.setTextColor(res.getColor(R.color.red));
						}

						// 标题栏随滚动逐渐变为不透明
						int alpha = (int) (y < basicHeight - titleHeight ? (255.0 * ((y) / ((basicHeight - titleHeight) + 0.1)))
								: (255.0));
						// Alpha rises linearly over the fade distance, e.g. basicHeight 600 and
						// titleHeight 100 with y 250 gives 255 * 250 / 500.1, which truncates to
						// 127; from y 500 on it is 255. The 0.1 keeps the divisor nonzero before
						// layout.
						doctor_title_layout.setBackgroundColor(Color.argb(alpha,
								255, 255, 255));
					}
				  });

		// Both clicks land in pressEvent through the base activity's listener.
		follow_layout.setOnClickListener(this);
		share_layout.setOnClickListener(this);
	}

	/**
	 * 获取服务项目
	 */
	private void getDoctorServicesList(String did) {

		// Sent with an entity class, so the parsed DoctorServiceResultEntity arrives in the entity
		// overload of onSuccessResponse.
		Map<String, String> map = new HashMap<>();
		map.put("did", did);
		request(Common.DOCTORSERVICELIST,
				PUtils.requestMapParam4Http(map),
				DoctorServiceResultEntity.class, GETSERVICEINFO);
	}

	/**
	 * 医生标签
	 */
	private void getDoctorTags(String did) {

		// The key here is doctorId, while the service list uses did.
		Map<String, String> map = new HashMap<>();
		map.put("doctorId", did);
		request(Common.DOCTOTLABEL, PUtils.requestMapParam4Http(map),
				DoctorInfoLabelEntity.class, GETDOCTORLABEL);
	}

	/**
	 * 获取医生信息
	 */
	private void getDoctorInfo(String did) {
		// Sent without an entity class; the raw JSON is parsed by hand in the string overload of
		// onSuccessResponse.
		Map<String, String> map = new HashMap<>();
		map.put("doctorId", did);
		requestNoProcessBar(Common.GETDOCTORINFOBYID,
				PUtils.requestMapParam4Http(map), GETDOCTORINFO);
	}

	/*******************************************
	 * 背景高斯模糊
	 ********************************************/

	private void bgBlur(final String headUrl) {
		// 头像加载
		ImageLoaderUtils.LoadImage(headUrl, personalHead, R.drawable.boy120,
				R.drawable.boy120);
		// loadImageSync blocks, so it runs off the main thread; if the image fails to load or
		// blurring returns null, the header keeps its layout background.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bt = ImageLoader.getInstance().loadImageSync(headUrl);
				if (bt != null) {
					headBg = blur(bt);
					if (headBg != null) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								doctor_personal_bg
										.setBackgroundDrawable(new BitmapDrawable(
												headBg));
							}
						});

					}

				}
			}
		}).start();
	}

	/**
	 * Each optional section is hidden when its text is empty, so the page does not show empty
	 * specialty or introduction blocks.
	 */
	private void fillDoctorInfo(DoctorRankInfo doctorRankInfo) {

		personalName.setText(doctorRankInfo.getName());
		personalDesc.setText(doctorRankInfo.getDoctorTitleName());
		bgBlur(doctorRankInfo.getHeadPicUrl());
		personalHospital.setText(doctorRankInfo.getHospitalName());
		personalDepartment.setText(doctorRankInfo.getDepartmentName());
		// The total assessment value is shown as a percentage, e.g. 98 becomes "98%".
		personalGoodat.setText(doctorRankInfo.getTotalAssess() + "%");

		if (!Utils.isEmpty(doctorRankInfo.getSpecialty())) {
			goodat_layout.setVisibility(View.VISIBLE);
			goodatTxt.setText(doctorRankInfo.getSpecialty());
		} else {
			goodat_layout.setVisibility(View.GONE);
		}
		if (!Utils.isEmpty(doctorRankInfo.getDoctorDesc())) {
			info_layout.setVisibility(View.VISIBLE);
			selfInfoTxt.setText(doctorRankInfo.getDoctorDesc());
		} else {
			info_layout.setVisibility(View.GONE);
		}

	}

	/**
	 * Downscales the bitmap by getScaleFactor before blurring, so FastBlur works on a small
	 * bitmap. The input bitmap is recycled afterwards and must not be used by the caller; null
	 * comes back if FastBlur throws.
	 */
	private Bitmap blur(Bitmap bkg) {
		float radius = 10;
		float scaleFactor = getScaleFactor(bkg);
		ULog.e("blur", "scaleFactor: " + scaleFactor);
		Bitmap overlay = null;
		// Integer division sizes the overlay, e.g. a 120x120 image with factor 13 yields a 9x9
		// bitmap.
		overlay = Bitmap.createBitmap((int) (bkg.getWidth() / scaleFactor),
				(int) (bkg.getHeight() / scaleFactor), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overlay);
		// Scaling the canvas by the same factor makes the full-size source fit the shrunken
		// overlay; FILTER_BITMAP_FLAG smooths that reduction.
		canvas.scale(1 / scaleFactor, 1 / scaleFactor);
		Paint paint = new Paint();
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(bkg, 0, 0, paint);
		try {
			overlay = FastBlur.doBlur(overlay, (int) radius, true);
		} catch (Exception e) {
			e.printStackTrace();
			overlay = null;
		}
		if (bkg != null && !bkg.isRecycled()) {
			bkg.recycle();
		}

		return overlay;
	}

	/**
	 * Grows with the bitmap's byte size, e.g. a 120x120 ARGB_8888 image has 480 row bytes * 120 =
	 * 57600, so 57600 / 10000 + 8 = 13. Anything under 10000 bytes gets 8, and a size of 0 or less
	 * gets 100.
	 */
	private int getScaleFactor(Bitmap bitmap) {
		int byteCountSize = bitmap.getRowBytes() * bitmap.getHeight();
		ULog.e("bt", "byte-Countsize:" + byteCountSize);
		int scaleFactory = 0;
		if (byteCountSize > 0) {
			if (byteCountSize < 10000) {
				scaleFactory = 8;
			} else {
				scaleFactory = byteCountSize / 10000 + 8;
			}
		} else {
			scaleFactory = 100;
		}
		return scaleFactory;
	}

	/**
	 * Handles the requests made without an entity class: doctor info, follow add, follow cancel
	 * and the follow check.
	 */
	@Override
	public void onSuccessResponse(String jsonString, int type) {
		switch (type) {
		case GETDOCTORINFO:

			try {
				// The doctor sits as a JSON string under "obj"; on a parse failure the exception
				// is only logged and the page stays unfilled.
				JSONObject jsonObject = new JSONObject(jsonString);
				DoctorRankInfo doctorRankInfo = new Gson().fromJson(
						jsonObject.getString("obj"), DoctorRankInfo.class);
				doctor = doctorRankInfo;
				fillDoctorInfo(doctorRankInfo);

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			break;
		case FOLLOWADD:
			// The icon variant follows the current scroll state, so the new follow state matches
			// the header's colour scheme.
			if (isShowFollowImg) {
				follow_img.setImageResource(R.drawable.u_personal_follow_sel);
			} else {
				follow_img
						.setImageResource(R.drawable.u_personal_follow_sel_white);
			}
			follow_txt.setText("已关注");
			isFollowed = true;
			JSONObject jso;
			try {
				// The add response's "obj" is the new follow id, needed later to cancel.
				jso = new JSONObject(jsonString);
				followId = jso.getString("obj");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Other screens listening for this action learn the follow change: flag 0 after
			// adding, 1 after cancelling, with the did as "doctor".
			Intent intent = new Intent();
			intent.setAction("focus_changed_action");
			intent.putExtra("flag", 0);
			intent.putExtra("doctor", currentDid);
			lbm.sendBroadcast(intent);
			break;
		case FOLLOWCANCEL:
			follow_txt.setText("未关注");
			if (isShowFollowImg) {
				follow_img
						.setImageResource(R.drawable.u_personal_follow_scrool);
			} else {
				follow_img.setImageResource(R.drawable.u_personal_follow_nor);
			}
			isFollowed = false;
			Intent intent1 = new Intent();
			intent1.setAction("focus_changed_action");
			intent1.putExtra("flag", 1);
			intent1.putExtra("doctor", currentDid);
			lbm.sendBroadcast(intent1);
			break;
		case ISFOLLOW:
			try {
				// An empty "obj" means no follow record exists; any non-empty value is kept as the
				// follow id for a later cancel.
				JSONObject json = new JSONObject(jsonString);
				followId = json.getString("obj");
				if (Utils.isEmpty(followId)) {
					follow_txt.setText("未关注");
					if (isShowFollowImg) {
						follow_img
								.setImageResource(R.drawable.u_personal_follow_scrool);
					} else {
						follow_img
								.setImageResource(R.drawable.u_personal_follow_nor);
					}
					isFollowed = false;
				} else {
					follow_txt.setText("已关注");
					if (isShowFollowImg) {
						follow_img
								.setImageResource(R.drawable.u_personal_follow_sel);
					} else {
						follow_img
								.setImageResource(R.drawable.u_personal_follow_sel_white);
					}

					isFollowed = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Handles the requests made with an entity class, tags and services. The base implementation
	 * runs first.
	 */
	@Override
	public void onSuccessResponse(JSONBaseEntity entity, int type) {
		super.onSuccessResponse(entity, type);

		switch (type) {
		case GETDOCTORLABEL:
			DoctorInfoLabelEntity labelEntity = (DoctorInfoLabelEntity) entity;
			// Clearing first keeps the list equal to the latest response, but rows already added
			// to label_layout stay.
			labelList.clear();
			labelList.addAll(labelEntity.getList());
			LinearLayout labelLayout = null;
			// Rows wrap at two thirds of the screen width. At density 3 with font scale 1,
			// layoutMargin is 33, margin 18, padding 9 and the 13sp text is 39px. A row starts at
			// 66, and each four-character tag adds 4 * 39 + 18 + 36 = 210. After three tags the
			// row is at 696, which on a 1080px screen is below the 720 limit, so a fourth tag
			// still joins that row; the fifth starts a new one.
			int layoutMargin = Utils.dip2px(this, 11);

			// 最大宽度
			int screenWidth = (int) (screenInfo.getWidth() / 1.5f);
			
			for (DoctorInfoLabelInfo info : labelList) {
				
				int margin = Utils.dip2px(this, 6);
				
				// 当前行已满时另起一行
				if(labelWidth==0 || labelWidth >= screenWidth){
					
					// Reached for the first tag and whenever the previous tag pushed the width to
					// the limit or past it. The check runs before adding, so a row can end wider
					// than the limit.
					labelWidth = 0;
					
					labelWidth = labelWidth + layoutMargin*2;
					int m = Utils.dip2px(this, 8);
					
					labelLayout = new LinearLayout(this);
					labelLayout.setOrientation(LinearLayout.HORIZONTAL);
					labelLayout.setGravity(Gravity.CENTER_HORIZONTAL);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(0, m, 0, m);
					labelLayout.setLayoutParams(lp);
					label_layout.addView(labelLayout);
					
				}

				TextView textView = new TextView(this);
				textView.setBackgroundResource(R.drawable.u_doctor_label);
				textView.setTextSize(13);
				int padding = Utils.dip2px(this, 3);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(margin, 0, margin, 0);
				textView.setLayoutParams(lp);
				
				textView.setPadding(padding, padding, padding, padding);
				textView.setTextColor(getResources().getColor(R.color.white));
				textView.setText(info.getTagName());
				textView.setGravity(Gravity.CENTER);
				// labelLayout is never null here, because labelWidth is 0 on the first pass and
				// that always creates a row. The width added below is an estimate, character count
				// times text size, not a measured width.
				labelLayout.addView(textView);
				/**
				 * 每一个item的宽度 = padding*2 + margin*2+标签名称的长度+每一个字的高度 求出每一行的宽度 然后和屏幕宽度进行检查
				 * 定义宽度然后和屏幕宽度进行比较
				 */
				labelWidth = (int) (labelWidth
						+ ((info.getTagName().length() * textView.getTextSize())
								+ padding * 2 + margin * 2));

			}

			break;
		case GETSERVICEINFO:
			// Each non-null service becomes an inflated 84dp row appended to doctorService.
			DoctorServiceResultEntity serviceEntity = (DoctorServiceResultEntity) entity;
			int index = 0;
			for (final DoctorServiceInfo doctorServiceInfo : serviceEntity
					.getList()) {
				if (doctorServiceInfo == null)
					continue;
				RelativeLayout serviceItem = (RelativeLayout) getLayoutInflater()
						.inflate(R.layout.activity_personal_services_item,
								null);
				ImageView doctor_personal_service_add_img = (ImageView) serviceItem
						.findViewById(R.id.doctor_personal_service_add_img);
				TextView doctor_personal_add_txt = (TextView) serviceItem
						.findViewById(R.id.doctor_personal_add_txt);
				TextView doctor_personal_add_desc_txt = (TextView) serviceItem
						.findViewById(R.id.doctor_personal_add_desc_txt);
				TextView doctor_personal_add_price_txt = (TextView) serviceItem
						.findViewById(R.id.doctor_personal_add_price_txt);
				ImageView rightArray = (ImageView) serviceItem
						.findViewById(R.id.right_arrow);

				View bottom_line = serviceItem.findViewById(R.id.bottom_line);
				// Hides the divider under the item whose position is the list's last.
				if (index == serviceEntity.getList().size() - 1) {
					bottom_line.setVisibility(View.GONE);
				}

				// The price is blank for type "3" and for services that are off; otherwise it is
				// formatted by Utils.getMoney, which requires getPrice to parse as a double.
				if (doctorServiceInfo.getServiceType().equals("3")
						|| "2".equals(doctorServiceInfo.getServiceOnOff())) {
					doctor_personal_add_price_txt.setText("");
				} else {
					doctor_personal_add_price_txt.setText("￥"
							+ Utils.getMoney(Double.valueOf(doctorServiceInfo
									.getPrice())));
				}

				// An "off" service shows a fixed notice instead of its description and loses its
				// arrow.
				if (doctorServiceInfo.getServiceOnOff().equals("2")) {
					doctor_personal_add_desc_txt.setText("服务暂未开启");
					rightArray.setVisibility(View.GONE);
				} else {
					doctor_personal_add_desc_txt.setText(doctorServiceInfo
							.getServiceDesc());
				}
				doctor_personal_add_txt.setText(doctorServiceInfo
						.getServiceTitle());

				// imgRes is used as both placeholder and failure image; when getIcon is null no
				// load happens and the layout's own image stays.
				int imgRes = R.drawable.service_add;
				if ("3".equals(doctorServiceInfo.getServiceType())) {// 聘用
					imgRes = R.drawable.service_add;
				} else if ("9".equals(doctorServiceInfo.getServiceType())) {// 复诊订单
					imgRes = R.drawable.service_subsequent;
				} else if ("2".equals(doctorServiceInfo.getServiceType())) {// 问诊
					imgRes = R.drawable.service_inquiry;
				} else if ("5".equals(doctorServiceInfo.getServiceType())) {// 在线复诊
					imgRes = R.drawable.service_subsequent;
				}

				if (doctorServiceInfo.getIcon() != null) {
					ImageLoaderUtils.LoadImage(doctorServiceInfo.getIcon(),
							doctor_personal_service_add_img, imgRes, imgRes);
				}
				// The same type code as the icon choice picks the target screen; other codes open
				// nothing. Only types "3", "5" and "9" pass the doctor object, and "5" and "2"
				// also pass price, type and title to OrderInfoActivity.
				serviceItem.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						String serviceType = doctorServiceInfo.getServiceType();

						if ("3".equals(serviceType)) {// 聘用
							Intent intent = new Intent();
							intent.putExtra("did", currentDid);
							intent.putExtra("doctor", doctor);
							intent.putExtra("serviceID",
									doctorServiceInfo.getServiceId());
							intent.setClass(DoctorPersonalActivity.this,
									PlusReservaActivity.class);
							startActivity(intent);
						} else if ("5".equals(serviceType)) {// 在线复诊
							Intent intent = new Intent();
							intent.putExtra("did", currentDid);
							intent.putExtra("doctor", doctor);
							intent.putExtra("serviceID",
									doctorServiceInfo.getServiceId());
							intent.putExtra("price",
									doctorServiceInfo.getPrice());
							intent.putExtra("type", "5");
							intent.putExtra("title", "在线复诊");
							intent.setClass(DoctorPersonalActivity.this,
									OrderInfoActivity.class);
							startActivity(intent);
						} else if ("9".equals(serviceType)) {// 复诊订单
							Intent intent = new Intent();
							intent.putExtra("did", currentDid);
							intent.putExtra("doctor", doctor);
							intent.putExtra("serviceID",
									doctorServiceInfo.getServiceId());
							intent.setClass(DoctorPersonalActivity.this,
									PlusFuzhenReservaActivity.class);
							startActivity(intent);
						} else if ("2".equals(serviceType)) {// 问诊
							Intent intent = new Intent();
							intent.putExtra("did", currentDid);
							intent.putExtra("serviceID",
									doctorServiceInfo.getServiceId());
							intent.putExtra("price",
									doctorServiceInfo.getPrice());
							intent.putExtra("type", "2");
							intent.putExtra(
									"title",
									getResources().getString(
											R.string.doctor_personal_inquiry));
							intent.setClass(DoctorPersonalActivity.this,
									OrderInfoActivity.class);
							startActivity(intent);
						}

					}
				});
				// Runs after setOnClickListener because that call makes the view clickable;
				// reversing the order would leave disabled services tappable.
				if ("2".equals(doctorServiceInfo.getServiceOnOff())) { // 服务暂未开启的不可点击
					serviceItem.setClickable(false);
				}
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						Utils.dip2px(this, 84));
				doctorService.addView(serviceItem, lp);
				index++;
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Follow failures are reported to the user; other failed requests only hide the loading
	 * dialog.
	 */
	@Override
	public void onMInvalidate(int errorCode, int type) {
		hideLoading();
		if (errorCode == -3) {
			ULog.e("onMInvalidate", "无数据");
		}
		switch (type) {
		case FOLLOWADD:
			Toast.makeText(this, "关注失败", Toast.LENGTH_SHORT).show();
			break;
		case FOLLOWCANCEL:
			Toast.makeText(this, "取消关注失败", Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}

	/**
	 * The follow click toggles: while followed it cancels using the stored followId, otherwise it
	 * adds. followToType is "1" in both cases.
	 */
	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		switch (id) {
		case R.id.doctorpersonal_back:
			DoctorPersonalActivity.this.finish();
			break;
		case R.id.doctorpersonal_follow_layout: // 关注
			Map<String, String> map1 = new HashMap<>();
			// The token comes from FileStorage; onStart queries the follow state only when a token
			// is stored.
			map1.put("token", FileStorage.getInstance().getValue("token"));
			map1.put("followToUid", currentDid);
			map1.put("followToType", "1");
			if (isFollowed) {
				map1.put("followId", followId);
			}

			// The URL and the response type code are both chosen by isFollowed, so the result
			// lands in the matching case of the string callback.
			request(isFollowed ? Constants.FOLLOWCANCEL : Constants.FOLLOWADD,
					PUtils.requestMapParam4Http(map1), isFollowed ? FOLLOWCANCEL
							: FOLLOWADD);

			break;
		case R.id.doctorpersonal_share_layout: // 分享
			shareDialog();
			break;
		default:
			break;
		}
	}

	private void clearSelector() {

		serviceTxt.setTextColor(getResources().getColor(R.color.deep_gray));

		serviceImg.setVisibility(View.GONE);
		infoTxt.setTextColor(getResources().getColor(R.color.deep_gray));

		infoImg.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the blurred header bitmap; the background drawable still refers to it, so this
		// happens only once the activity is being destroyed.
		if (headBg != null && !headBg.isRecycled()) {
			headBg.recycle();
		}
	}

	// 判断是否关注
	@Override
	protected void onStart() {

		super.onStart();
		// Runs on every start, so returning from another screen refreshes the follow state.
		// Without a token it falls back to the unfollowed white look. With a token it reads the
		// stored user object for followFromUid.
		String token = FileStorage.getInstance().getValue("token");
		if (!Utils.isEmpty(token)) {
			UserInfo currentUser = FileStorage.getInstance().getObjectValue(
					"current_userinfo", UserInfo.class);
			Map<String, String> map = new HashMap<>();
			map.put("followFromUid", currentUser.getUid());
			map.put("followToUid", currentDid);
			requestNoProcessBar(Constants.ISFOLLOW,
					PUtils.requestMapParam4Http(map), ISFOLLOW);
		} else {

			// 未登录未关注 默认情况下
			follow_img.setImageResource(R.drawable.u_personal_follow_nor);
			follow_txt.setTextColor(res.getColor(R.color.white));
		}

	}

	// 弹出分享框
	private void shareDialog() {
		// The dialog is built once and then reused, so its listeners read doctor at click time,
		// not at creation.
		if (shareDialog == null) {
			shareDialog = new Dialog(this, R.style.dialogstyle_width_full);
			View sview = View.inflate(this, R.layout.popuwindow_share, null);
			shareDialog.setContentView(sview);
			shareDialog.setCanceledOnTouchOutside(true);
			Window window = shareDialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			window.setWindowAnimations(R.style.dialogstyle);

			sview.findViewById(R.id.cancel).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							shareDialog.dismiss();
						}
					});
			// QQ 分享
			sview.findViewById(R.id.qq_friend).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							// The social share buttons build the same title, summary, image and
							// link and differ only in the channel number passed to ShareUtils.
							// They do nothing while doctor is still null.
							if (doctor != null) {
								ShareUtils
										.share(DoctorPersonalActivity.this, 1,
												"给你推荐： "
														+ doctor.getHospitalName()
														+ doctor.getDepartmentName()
														+ doctor.getName()
														+ doctor.getDoctorTitleName(),
												"擅长病种："
														+ doctor.getSpecialty(),
												doctor.getHeadPicUrl(),
												Constants.URL_HEAD_2
														+ "/mobile/doctorinfo.html?doctorId="
														+ doctor.getDid(),
												doctor.getDid(), "7");
							}
						}
					});
			// 新浪分享
			sview.findViewById(R.id.sina_share).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							if (doctor != null) {
								ShareUtils
										.share(DoctorPersonalActivity.this, 3,
												"给你推荐： "
														+ doctor.getHospitalName()
														+ doctor.getDepartmentName()
														+ doctor.getName()
														+ doctor.getDoctorTitleName(),
												"擅长病种："
														+ doctor.getSpecialty(),
												doctor.getHeadPicUrl(),
												Constants.URL_HEAD_2
														+ "/mobile/doctorinfo.html?doctorId="
														+ doctor.getDid(),
												doctor.getDid(), "7");
							}
						}
					});
			// 微信分享
			sview.findViewById(R.id.weixin).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							if (doctor != null) {
								ShareUtils
										.share(DoctorPersonalActivity.this, 4,
												"给你推荐： "
														+ doctor.getHospitalName()
														+ doctor.getDepartmentName()
														+ doctor.getName()
														+ doctor.getDoctorTitleName(),
												"擅长病种："
														+ doctor.getSpecialty(),
												doctor.getHeadPicUrl(),
												Constants.URL_HEAD_2
														+ "/mobile/doctorinfo.html?doctorId="
														+ doctor.getDid(),
												doctor.getDid(), "7");
							}
						}
					});
			// QQ空间分享
			sview.findViewById(R.id.qq_zone).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							if (doctor != null) {
								ShareUtils
										.share(DoctorPersonalActivity.this, 2,
												"给你推荐： "
														+ doctor.getHospitalName()
														+ doctor.getDepartmentName()
														+ doctor.getName()
														+ doctor.getDoctorTitleName(),
												"擅长病种："
														+ doctor.getSpecialty(),
												doctor.getHeadPicUrl(),
												Constants.URL_HEAD_2
														+ "/mobile/doctorinfo.html?doctorId="
														+ doctor.getDid(),
												doctor.getDid(), "7");
							}
						}
					});
			// 微信朋友圈分享
			sview.findViewById(R.id.winxin_friend).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							if (doctor != null) {
								ShareUtils
										.share(DoctorPersonalActivity.this, 5,
												"给你推荐： "
														+ doctor.getHospitalName()
														+ doctor.getDepartmentName()
														+ doctor.getName()
														+ doctor.getDoctorTitleName(),
												"擅长病种："
														+ doctor.getSpecialty(),
												doctor.getHeadPicUrl(),
												Constants.URL_HEAD_2
														+ "/mobile/doctorinfo.html?doctorId="
														+ doctor.getDid(),
												doctor.getDid(), "7");
							}
						}
					});
			// 浏览打开分享
			sview.findViewById(R.id.browser).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Unlike the other buttons, this one builds the link from currentDid,
							// so it works even before doctor has loaded.
							Uri uri = Uri.parse(Constants.URL_HEAD_2
									+ "/mobile/doctorinfo.html?doctorId="
									+ currentDid);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						}
					});
		}
		// Shown each time it is called, whether the dialog was just built or reused.
		shareDialog.show();
	}
}
