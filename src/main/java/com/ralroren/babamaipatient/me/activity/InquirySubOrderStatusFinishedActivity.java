/*
 * Shows the result screen for an inquiry order. Data arrives in a fixed chain: initView requests
 * the doctor, the doctor reply fills the doctor card and then requests the order, and the order
 * reply fills the order lines and calls fillData. fillData reads the status extra from the
 * launching intent and sets the icon, the title and the status button's action from it. Button
 * listeners read the shared orderInfo field when clicked. A cancel request, when sent, is answered
 * by closing the screen.
 */
package com.ralroren.babamaipatient.me.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.entity.OrderInfo;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.activity.BillsActivity;
import com.ralroren.babamaipatient.activity.FragmentTabActivity;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.doctor.activity.DoctorPersonalActivity;
import com.ralroren.babamaipatient.doctor.activity.InquiryActivity;
import com.ralroren.babamaipatient.entity.DoctorRankInfo;
import com.ralroren.babamaipatient.utils.PUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InquirySubOrderStatusFinishedActivity extends BaseActivity<JSONBaseEntity> {
	private LinearLayout backBtn;
	private RelativeLayout doctorInfoLayout;
	private ImageView doctorpersonal_info_head;// 头像
	private TextView doctorpersonal_info_name;// 姓名
	private TextView doctorservice_text;
	private TextView doctorpersonal_info_desc;// 职位
	private TextView doctorpersonal_info_hospital;
	private TextView doctorpersonal_info_department;
	private TextView doctorpersonal_info_goodat;

	/**
	 * Launching intent, stored in initView. fillData and both request builders read its did,
	 * orderId, type and status extras.
	 */
	private Intent intent;
	/**
	 * Request codes passed to request(). They come back as the type argument of onSuccessResponse,
	 * which switches on them to route each reply.
	 */
	private final static int DOCTORINFO = 1;
	private final static int ORDERINFO = 2;
	private final static int ORDERCANCEL = 3;
	private OrderInfo orderInfo;
	private ImageView status_icon;// 图标
	private TextView status_btn;
	private TextView status_name;// 名字
	private TextView status_time;
	private TextView status_no;
	private TextView status_price;
	private TextView status_tips;
	private TextView consigneePhone;

	/**
	 * Hidden in initView. Only status "1" shows it, and it then serves as the cancel-order button.
	 */
	private TextView cancel_orderor_comment;/* 取消订单 */

	/**
	 * Separator between the title and the department. It is shown only when both are non-empty.
	 */
	private TextView docotorinfo_line;

	@Override
	public void initView() {
		super.initView();
		initLoadProgressDialog();
		setContentView(R.layout.activity_subsorder_status);
		intent = this.getIntent();
		backBtn = (LinearLayout) findViewById(R.id.sub_status_back);
		// Hidden at first, then set again below from the showBack extra. A missing extra defaults
		// to true, so the button is shown unless the caller passes false.
		backBtn.setVisibility(View.GONE);
		backBtn.setOnClickListener(this);
		doctorInfoLayout = (RelativeLayout) findViewById(R.id.doctorpersonal_info);
		doctorpersonal_info_head = (ImageView) findViewById(R.id.doctorpersonal_info_head);// 头像
		status_icon = (ImageView) findViewById(R.id.status_icon);// 图标
		status_btn = (TextView) findViewById(R.id.status_btn);
		doctorpersonal_info_name = (TextView) findViewById(R.id.doctorpersonal_info_name);// 姓名
		doctorpersonal_info_desc = (TextView) findViewById(R.id.doctorpersonal_info_desc);// 职位
		doctorpersonal_info_hospital = (TextView) findViewById(R.id.doctorpersonal_info_hospital);
		doctorpersonal_info_department = (TextView) findViewById(R.id.doctorpersonal_info_department);
		doctorpersonal_info_goodat = (TextView) findViewById(R.id.doctorpersonal_info_goodat);
		doctorservice_text = (TextView) findViewById(R.id.doctorservice_text);
		cancel_orderor_comment = (TextView) findViewById(R.id.cancel_orderor_comment);
		cancel_orderor_comment.setVisibility(View.GONE);
		docotorinfo_line = (TextView) findViewById(R.id.doctorpersonal_info_line);

		status_name = (TextView) findViewById(R.id.status_name);// 名字
		status_time = (TextView) findViewById(R.id.status_time);
		status_no = (TextView) findViewById(R.id.status_no);
		status_price = (TextView) findViewById(R.id.status_price);
		consigneePhone = (TextView) findViewById(R.id.consigneePhone);
		status_tips = (TextView) findViewById(R.id.status_tips);
		status_tips.setVisibility(View.VISIBLE);
		status_tips.setText("友情提示,您可以在我的订单里面查看订单状态");
		doctorInfoLayout.setOnClickListener(this);
		if (intent != null) {
			if (intent != null) {
				boolean showBack = intent.getBooleanExtra("showBack", true);
				backBtn.setVisibility(showBack ? View.VISIBLE : View.GONE);
			}
		}

		// Starts the load chain. The order request and fillData run only from the success handlers
		// that follow, so a failed doctor request leaves the order section unfilled.
		getDoctorInfo();
	}

	private void fillData() {
		// Type "5" and type "2" each pick a service label. Any other value, including a missing
		// extra, leaves the label blank.
		final String type = intent.getStringExtra("type");
		if ("5".equals(type)) {
			doctorservice_text.setText("在线复诊");
		} else if ("2".equals(type)) {
			doctorservice_text.setText("诊前咨询");
		} else {
			doctorservice_text.setText("");
		}
		// The status code picks the icon, the title and the button action. A code that matches
		// none of the branches keeps the layout defaults and sets no listener on the button.
		final String status = intent.getStringExtra("status");
		if (status.equals("72")) {
			status_icon.setImageResource(R.drawable.order_status_small_red_x);
			status_name.setText("订单已取消");
			// Final states 72, 7, 71, 62, 6 and 61 all make the button just close this screen.
			status_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} else if (status.equals("7")) {
			status_icon.setImageResource(R.drawable.order_status_small_red_x);
			status_name.setText("订单已关闭");
			status_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} else if (status.equals("2")) {
			status_icon.setImageResource(R.drawable.order_status_small_green_right);
			status_name.setText("订单已确认");
			status_btn.setText("医生确认了，快去咨询吧");
			status_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This local intent shadows the field. It opens the consultation with the
					// order's goodsRelId as sessionId and the order type as subjectType.
					Intent intent = new Intent();
					intent.setClass(InquirySubOrderStatusFinishedActivity.this, InquiryActivity.class);

					intent.putExtra("commentStatus", "2");

					// orderInfo is read when the button is clicked, not when the listener is made.
					intent.putExtra("sessionId", orderInfo.getGoodsRelId());
					intent.putExtra("subjectType", orderInfo.getOrderType());
					startActivity(intent);
					finish();
				}
			});
		} else if (status.equals("71")) {
			status_icon.setImageResource(R.drawable.order_status_small_gray_x);
			status_name.setText("订单被拒绝");
			status_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} else if (status.equals("62")) {
			status_icon.setImageResource(R.drawable.order_status_small_gray_x);
			status_name.setText("订单退款失败");
			status_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} else if (status.equals("6")) {
			status_icon.setImageResource(R.drawable.order_status_small_green_right);
			status_name.setText("订单退款中");
			status_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} else if (status.equals("61")) {
			status_icon.setImageResource(R.drawable.order_status_small_green_right);
			status_name.setText("订单退款成功");
			status_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} else if (status.equals("1")) {
			status_icon.setImageResource(R.drawable.order_status_small_red_x);
			status_name.setText("订单未支付");

			// For an unpaid order, the button hands off to payment and the cancel button is also
			// shown. The hand-off carries the total price, the order id, the order type and the
			// did extra from the launching intent.
			status_btn.setText("快去支付吧");
			status_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(InquirySubOrderStatusFinishedActivity.this, BillsActivity.class);
					intent.putExtra("totalMoney", orderInfo.getTotalPrice());
					intent.putExtra("orderId", orderInfo.getOrderId());
					intent.putExtra("type", orderInfo.getOrderType());
					intent.putExtra("did", getIntent().getStringExtra("did"));
					startActivity(intent);
					finish();
				}
			});
			cancel_orderor_comment.setVisibility(View.VISIBLE);
			cancel_orderor_comment.setText("取消订单");
			cancel_orderor_comment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel sends the stored token and this order's id. The ORDERCANCEL reply
					// shows a toast and closes the screen.
					Map<String, String> requestParams = new HashMap<String, String>();
					requestParams.put("token", FileStorage.getInstance().getValue("token"));
					requestParams.put("orderId", orderInfo.getOrderId());
					request(Common.ORDERCANCEL, PUtils.requestMapParam4Http(requestParams), ORDERCANCEL);
				}
			});
		} else if (status.equals("4")) {
			status_icon.setImageResource(R.drawable.order_status_small_red_x);
			status_name.setText("订单支付失败");
			status_btn.setText("重新支付");
			status_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same payment hand-off as status "1", but without the did extra.
					Intent intent = new Intent();
					intent.setClass(InquirySubOrderStatusFinishedActivity.this, BillsActivity.class);
					intent.putExtra("totalMoney", orderInfo.getTotalPrice());
					intent.putExtra("orderId", orderInfo.getOrderId());
					intent.putExtra("type", orderInfo.getOrderType());
					startActivity(intent);
					finish();
				}
			});
		} else if (status.equals("3")) {
			status_icon.setImageResource(R.drawable.plus_order_wait);
			status_name.setText("订单等待确认");
			status_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// For an order waiting for confirmation, the button leaves through exit()
					// rather than a plain finish().
					exit();
				}
			});
		}

	}

	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		switch (id) {
		case R.id.sub_status_back:
			exit();
			break;

		// The doctor card opens the doctor profile, passing the did extra as currentDid.
		case R.id.doctorpersonal_info:
			Intent intent = new Intent();
			intent.setClass(this, DoctorPersonalActivity.class);
			intent.putExtra("currentDid", this.getIntent().getStringExtra("did"));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccessResponse(String jsonString, int type) {
		super.onSuccessResponse(jsonString, type);
		JSONObject jsonObject;
		switch (type) {

		case ORDERCANCEL:
			Toast.makeText(InquirySubOrderStatusFinishedActivity.this, "订单取消成功", Toast.LENGTH_SHORT).show();
			// The screen closes only after the server reports the cancel succeeded.
			finish();
			break;
		case DOCTORINFO:
			try {
				jsonObject = new JSONObject(jsonString);
				Gson gson1 = new Gson();
				// The doctor payload sits under the "obj" key and is mapped by Gson. A missing key
				// throws JSONException, which is caught below and stops the chain before
				// getOrderInfo.
				DoctorRankInfo doctorRankInfo = gson1.fromJson(jsonObject.getString("obj"),
						DoctorRankInfo.class);
				// The head image loads only when a URL is present. boy120 is passed for both
				// remaining arguments.
				if (doctorRankInfo.getHeadPicUrl() != null) {
					ImageLoaderUtils.LoadImage(doctorRankInfo.getHeadPicUrl(), doctorpersonal_info_head,
							R.drawable.boy120, R.drawable.boy120);

				}
				doctorpersonal_info_name.setText(doctorRankInfo.getName());
				if (!Utils.isEmpty(doctorRankInfo.getDoctorTitleName())
						&& !Utils.isEmpty(doctorRankInfo.getDepartmentName())) {
					docotorinfo_line.setVisibility(View.VISIBLE);
				} else {
					docotorinfo_line.setVisibility(View.GONE);
				}
				doctorpersonal_info_desc.setText(doctorRankInfo.getDoctorTitleName());
				doctorpersonal_info_hospital.setText(doctorRankInfo.getHospitalName());
				doctorpersonal_info_department.setText(doctorRankInfo.getDepartmentName());
				// Shows totalAssess with a percent sign appended. For example, 98 becomes "98%".
				doctorpersonal_info_goodat.setText(doctorRankInfo.getTotalAssess() + "%");
				// The order is requested only after the doctor card has been filled.
				getOrderInfo();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case ORDERINFO:
			try {
				jsonObject = new JSONObject(jsonString);
				Gson gson1 = new Gson();
				// fillData runs only once orderInfo has parsed, so the buttons never see a null one.
				orderInfo = gson1.fromJson(jsonObject.getString("obj"), OrderInfo.class);
				// The order time is formatted with the pattern yyyy年MM月dd日 HH:mm.
				status_time.setText("下单时间:  " + Utils.getYTDTime(orderInfo.getXiadanTime(), "yyyy年MM月dd日 HH:mm"));
				status_no.setText("订  单  号:  " + orderInfo.getOrderCode());
				status_price.setText("支付金额:  ￥" + orderInfo.getCashPrice() + "元");
				// A null phone is shown as an empty value rather than the text "null".
				consigneePhone.setText(
						"联系电话:  " + (orderInfo.getConsigneePhone() == null ? "" : orderInfo.getConsigneePhone()));
				// fillData is called last, so the status buttons are wired only after every order
				// line is set.
				fillData();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onMInvalidate(int m, int type) {
		// Code -9 only hides the loading indicator. Every other code goes to the base handler.
		if (m == -9) {
			hideLoading();
		} else {
			super.onMInvalidate(m, type);
		}
	}

	/**
	 * exit
	 */
	private void exit() {
		// When opened from MyOrderActivity, the screen just closes. Otherwise FragmentTabActivity
		// is brought forward, and REORDER_TO_FRONT moves an existing instance in the task to the
		// top instead of creating a new one. In that branch this screen is not finished.
		if ("MyOrderActivity".equals(getIntent().getStringExtra("from"))) {
			finish();
		} else {
			Intent intent = new Intent();
			intent.setClass(this, FragmentTabActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			this.startActivity(intent);
		}

	}

	private void getDoctorInfo() {
		Map<String, String> queryParams1 = new HashMap<String, String>();
		Map<String, String> requestParams = new HashMap<String, String>();
		// Only doctorId is sent, without a token.
		requestParams.put("doctorId", this.intent.getStringExtra("did"));
		request(Common.GETDOCTORINFOBYID, PUtils.requestMapParam4Http(requestParams), DOCTORINFO);
	}

	private void getOrderInfo() {
		Map<String, String> queryParams1 = new HashMap<String, String>();
		Map<String, String> requestParams = new HashMap<String, String>();
		// Sends the stored token with the order id. This request goes through requestNoProcessBar,
		// while the doctor request used request().
		requestParams.put("token", FileStorage.getInstance().getValue("token"));
		requestParams.put("orderId", this.intent.getStringExtra("orderId"));
		requestNoProcessBar(Common.ORDERINFO, PUtils.requestMapParam4Http(requestParams), ORDERINFO);
	}
}
