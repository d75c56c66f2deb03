/*
 * Shows the order-confirmation screen for a doctor service and submits the order before payment.
 * It reads the price, service id, order type, doctor and price rows from the launching intent. If
 * no serialized doctor was passed, it fetches the doctor by id. Picking a coupon opens
 * MyCouponActivity, and the result recomputes the payable total. Pressing commit posts one of four
 * order requests, chosen by the type string. The matching success callback then retargets the
 * launch intent to BillsActivity with the total and the returned ids, and closes this screen.
 */
package com.ralroren.babamaipatient.doctor.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.RoundImageView;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.activity.BillsActivity;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.entity.CouponsInfo;
import com.ralroren.babamaipatient.entity.DoctorRankInfo;
import com.ralroren.babamaipatient.entity.InquiryEntity;
import com.ralroren.babamaipatient.entity.PlusOrderInfoEntity;
import com.ralroren.babamaipatient.entity.SubOrderInfoEntity;
import com.ralroren.babamaipatient.me.activity.MyCouponActivity;
import com.ralroren.babamaipatient.utils.PUtils;
import com.ralroren.babamaipatient.webview.WebViewActivity;
import com.google.gson.Gson;
import com.google.gson.internal.StringMap;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单确认
 */
public class OrderCommitActivity extends BaseActivity<JSONBaseEntity> {
	private TextView textView1, remark, line, instructions;
	private LinearLayout backBtn;
	private RoundImageView personalHead;
	private TextView personalName;
	private TextView personalDesc;
	private TextView personalHospital;
	private TextView personalDepartment;
	private LinearLayout label_list;
	private RelativeLayout coupon;
	private TextView couponMoney;
	private AlertDialog couponsAlert;
	private AlertDialog noCouponAlert;
	private TextView totalMoney; // 应付
	private RelativeLayout verification; // 复诊须验证码
	private EditText verification_value; // 输入框

	private String serviceId;
	private CouponsInfo couponsInfo;
	/**
	 * Reward amount, added on top of the discounted price in every total and sent as rewardPrice.
	 * Nothing in this class assigns it after construction, so it stays zero and every request
	 * carries "0.0".
	 */
	private BigDecimal daShangPriceB = new BigDecimal(0);
	/**
	 * Discount of the selected coupon. It is zero until a coupon comes back in onActivityResult,
	 * and it is reset to zero when a result comes back without one.
	 */
	private BigDecimal couponPriceB = new BigDecimal(0);
	/**
	 * Base service price from the "price" extra. The coupon discount is subtracted from it, and
	 * the result is never allowed below zero.
	 */
	private BigDecimal priceB = new BigDecimal(0);
	/**
	 * The launch intent, kept so the success callbacks can retarget it to BillsActivity. Every
	 * extra passed in is therefore forwarded to the bills screen along with the new ones.
	 */
	private Intent intent;

	/**
	 * Request code for the coupon picker. onActivityResult does not compare against it or against
	 * the result code; it acts on any returned data.
	 */
	private static final int FREE_COUPON = 1;// 选择优惠券

	/**
	 * Tags passed to request() and matched in the response callbacks. They differ from the
	 * order-type strings: type "3" uses PLUS, "2" uses INQUIRY, "5" uses SUB and "9" uses
	 * FUZHEN_PLUS.
	 */
	private static final int PLUS = 2;// 加号
	private static final int INQUIRY = 3;// 问诊
	private static final int SUB = 4;// 复诊
	private static final int GETDOCTORINFO = 5;// 医生详情
	private static final int FUZHEN_PLUS = 6;// 复诊加号

	private TextView commit;

	/**
	 * Order type string from the "type" extra. It selects the commit endpoint, and "9" also shows
	 * the verification-code row and blocks coupons.
	 */
	private String currentType;

	@Override
	public void initView() {
		super.initView();
		this.setContentView(R.layout.activity_order_commit);

		intent = getIntent();
		if (intent != null) {
			serviceId = intent.getStringExtra("serviceID");
			// Converting the double through String.valueOf keeps its short decimal form. For
			// example, 0.1 becomes exactly 0.1 rather than the long binary expansion new
			// BigDecimal(double) would give.
			priceB = new BigDecimal(String.valueOf(intent.getDoubleExtra(
					"price", 0.00D)));
			currentType = intent.getStringExtra("type");
		}

		textView1 = (TextView) findViewById(R.id.textView1);
		textView1.setText(intent.getStringExtra("title"));

		initLoadProgressDialog();

		backBtn = (LinearLayout) findViewById(R.id.inquiry_online_return);
		backBtn.setOnClickListener(OrderCommitActivity.this);
		coupon = (RelativeLayout) findViewById(R.id.free_coupon);
		couponMoney = (TextView) findViewById(R.id.coupon_money);
		totalMoney = (TextView) findViewById(R.id.total_money);

		line = (TextView) findViewById(R.id.doctorpersonal_info_line);

		verification_value = (EditText) findViewById(R.id.verification_value);
		verification = (RelativeLayout) findViewById(R.id.verification);

		totalMoney.setText(Utils.getMoney(priceB.doubleValue()) + "元");

		personalHead = (RoundImageView) findViewById(R.id.doctorpersonal_info_head);
		personalName = (TextView) findViewById(R.id.doctorpersonal_info_name);
		personalDesc = (TextView) findViewById(R.id.doctorpersonal_info_desc);
		personalHospital = (TextView) findViewById(R.id.doctorpersonal_info_hospital);
		personalDepartment = (TextView) findViewById(R.id.doctorpersonal_info_department);

		label_list = (LinearLayout) findViewById(R.id.label_list);
		commit = (TextView) findViewById(R.id.commit);
		remark = (TextView) findViewById(R.id.remark);
		instructions = (TextView) findViewById(R.id.instructions);
		instructions.setOnClickListener(this);

		coupon.setOnClickListener(OrderCommitActivity.this);
		commit.setOnClickListener(OrderCommitActivity.this);

		// A serialized DoctorRankInfo fills the header at once. Otherwise the doctor is fetched by
		// "did", and the header is filled later in onSuccessResponse(String, int).
		String did = getIntent().getStringExtra("did");
		DoctorRankInfo dri = (DoctorRankInfo) getIntent().getSerializableExtra(
				"doctor");
		if (dri != null)
			fillDoctorInfo(dri);
		else
			getDoctorInfo(did);

		fillServiceInfo();
		handleDifference();

		// The hint is shown only when the extra is non-empty. Otherwise the remark view keeps its
		// layout text.
		String cycleDesc = intent.getStringExtra("cycleDesc");
		if (!Utils.isEmpty(cycleDesc)) {
			cycleDesc = "就医提示: " + cycleDesc;
			SpannableStringBuilder style = new SpannableStringBuilder(cycleDesc);
			// The prefix "就医提示: " is six characters. Red covers indices 0 to 5, the label up to
			// and including the colon, and index 5, the space, gets no colour.
			style.setSpan(new ForegroundColorSpan(Color.rgb(218, 45, 47)), 0,
					5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			// Grey starts after the space and ends at length - 1, an exclusive end. For "就医提示:
			// 每周一" (length 9), grey covers indices 6 and 7, and the final character takes the
			// view's default colour.
			style.setSpan(new ForegroundColorSpan(Color.rgb(102, 102, 102)), 6,
					cycleDesc.length() - 1,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			remark.setText(style);
		}
	}

	private void fillDoctorInfo(DoctorRankInfo dri) {
		if (dri.getHeadPicUrl() != null)
			ImageLoaderUtils.LoadImage(dri.getHeadPicUrl(), personalHead,
					R.drawable.boy120, R.drawable.boy120);
		else
			personalHead.setImageResource(R.drawable.boy120);

		personalName.setText(dri.getName());
		// The separator between title and department appears only when both are non-empty, so a
		// lone value is never followed or preceded by "|".
		if (Utils.isEmpty(dri.getDoctorTitleName())
				|| Utils.isEmpty(dri.getDepartmentName()))
			line.setText("");
		else
			line.setText("|");

		personalDesc.setText(dri.getDoctorTitleName());
		personalHospital.setText(dri.getHospitalName());
		personalDepartment.setText(dri.getDepartmentName());
	}

	private void handleDifference() {
		String type = getIntent().getStringExtra("type");
		// Only the "9" (follow-up appointment) type asks for a verification code; every other type
		// hides that row.
		if ("9".equals(type)) {
			verification.setVisibility(View.VISIBLE);
		} else {
			verification.setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("unchecked")
	private void fillServiceInfo() {
		String labelStr = getIntent().getStringExtra("labelList");
		if (!Utils.isEmpty(labelStr)) {
			Gson gson = new Gson();
			// With a raw List.class, Gson turns each JSON object into its own string-keyed map.
			// Each element must have "label" and "price" keys, or toString() on the missing value
			// fails.
			List<StringMap<String>> list = gson.fromJson(labelStr,
					List.class);
			// An empty array leaves label_list at the visibility set in the layout.
			if (list.size() > 0) {
				label_list.setVisibility(View.VISIBLE);
			}
			for (int i = 0; i < list.size(); i++) {
				StringMap<String> labelItem = list.get(i);
				RelativeLayout price_item = (RelativeLayout) getLayoutInflater()
						.inflate(R.layout.service_price_item, null);
				TextView key = (TextView) price_item.findViewById(R.id.key);
				TextView value = (TextView) price_item.findViewById(R.id.value);
				key.setText(labelItem.get("label").toString());
				String price = labelItem.get("price").toString();
				// The "元" suffix is added only for numeric prices, so a text price such as a note
				// is shown as is.
				value.setText(Utils.getMoney(price)
						+ (Utils.isNumber(price) ? "元" : ""));
				label_list.addView(price_item);
			}
		}
	}

	private void getDoctorInfo(String did) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("doctorId", did);

		// The response is delivered as raw JSON to onSuccessResponse(String, int) under the
		// GETDOCTORINFO tag.
		requestNoProcessBar(Common.GETDOCTORINFOBYID,
				PUtils.requestMapParam4Http(map), GETDOCTORINFO);
	}

	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		switch (id) {
		case R.id.inquiry_online_return:
			finish();
			break;
		case R.id.instructions: { // 说明
			Intent intent = new Intent();
			intent.setClass(this, WebViewActivity.class);
			intent.putExtra("url", Common.INSTRUCTIONS);
			startActivity(intent);
			break;
		}
		case R.id.free_coupon: // 优惠券
			// Type "9" shows the no-coupon dialog instead of opening the picker, so couponsInfo
			// stays null and no couponId is sent for it.
			if ("9".equals(currentType)) {
				// 无法使用优惠券对话框
				noCouponAlert();
			} else {
				Intent intent_coupon = new Intent(this, MyCouponActivity.class);
				intent_coupon.putExtra("title", "选择优惠券");
				// Type "1" plus the doctor id and goodsType let the coupon screen act as a
				// selector. The choice comes back as the "couponInfo" extra.
				intent_coupon.putExtra("type", "1");
				intent_coupon.putExtra("did", getIntent()
						.getStringExtra("did"));
				intent_coupon.putExtra("goodsType", currentType);
				startActivityForResult(intent_coupon, FREE_COUPON);
			}
			break;
		case R.id.commit: // 立即购买
			// Each branch sends the same patient fields, with token and rewardPrice. The plus
			// branch adds serviceCycleId; couponId is added only when a coupon was chosen. Types
			// other than "3", "9", "2" and "5" do nothing.
			if (currentType.equals("3")) { // 加号
				Map<String, String> map = new HashMap<String, String>();

				Intent intent = getIntent();
				map.put("medicalId", intent.getStringExtra("medicalId"));
				map.put("patientId", intent.getStringExtra("patientId"));
				map.put("mobile", intent.getStringExtra("mobile"));
				map.put("serviceId", serviceId);
				map.put("token", FileStorage.getInstance().getValue("token"));
				map.put("rewardPrice", "" + daShangPriceB.doubleValue());
				map.put("serviceCycleId",
						intent.getStringExtra("serviceCycleId"));
				if (couponsInfo != null)
					map.put("couponId", couponsInfo.getCouponId());

				request(Common.PLUSORDERFORM,
						PUtils.requestMapParam4Http(map),
						PlusOrderInfoEntity.class, PLUS);
			} else if (currentType.equals("9")) { // 复诊预约加号
				// The follow-up appointment order is sent only after the typed code passes a
				// non-empty check. A wrong code is reported through onMInvalidate.
				fuzhenInValidate();
			} else if (currentType.equals("2")) { // 问诊
				Map<String, String> map = new HashMap<String, String>();

				Intent intent = getIntent();
				map.put("medicalId", intent.getStringExtra("medicalId"));
				map.put("patientId", intent.getStringExtra("patientId"));
				map.put("mobile", intent.getStringExtra("mobile"));
				map.put("serviceId", serviceId);
				map.put("token", FileStorage.getInstance().getValue("token"));
				map.put("rewardPrice", "" + daShangPriceB.doubleValue());
				if (couponsInfo != null)
					map.put("couponId", couponsInfo.getCouponId());

				request(Common.INQUIRYORDERFORM,
						PUtils.requestMapParam4Http(map), InquiryEntity.class,
						INQUIRY);
			} else if (currentType.equals("5")) { // 复诊
				Map<String, String> map = new HashMap<String, String>();

				Intent intent = getIntent();
				map.put("medicalId", intent.getStringExtra("medicalId"));
				map.put("patientId", intent.getStringExtra("patientId"));
				map.put("mobile", intent.getStringExtra("mobile"));
				map.put("serviceId", serviceId);
				map.put("token", FileStorage.getInstance().getValue("token"));
				map.put("rewardPrice", "" + daShangPriceB.doubleValue());
				if (couponsInfo != null)
					map.put("couponId", couponsInfo.getCouponId());

				request(Common.SUBORDERFORM, PUtils.requestMapParam4Http(map),
						SubOrderInfoEntity.class, SUB);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccessResponse(JSONBaseEntity t, int type) {
		super.onSuccessResponse(t, type);
		// Payable amount: reward plus max(price - coupon, 0). For price 30 and coupon 50, the
		// difference of -20 is clamped to 0, giving a total of 0.
		double totalMoney = daShangPriceB.add(
				new BigDecimal(
						priceB.subtract(couponPriceB).doubleValue() < 0.00D ? 0.00D
								: priceB.subtract(couponPriceB).doubleValue()))
				.doubleValue();
		// A zero total is charged as 0.01. This matches the dialog shown in onActivityResult, so
		// the bills screen never receives 0.
		if (totalMoney == 0.00D) {
			totalMoney = 0.01D;
		}

		switch (type) {
		case INQUIRY:
			// The same launch intent is reused, so "type" and the other keys overwrite earlier
			// values. finish() removes this screen from the back stack after the bills screen
			// starts.
			intent.setClass(this, BillsActivity.class);
			intent.putExtra("totalMoney", totalMoney + "");
			intent.putExtra("orderId",
					((InquiryEntity) t).getObj().getOrderId());
			intent.putExtra("type", currentType);
			intent.putExtra("wenzhenId", ((InquiryEntity) t).getObj()
					.getWenzhenId());
			startActivity(intent);
			finish();
			break;
		case SUB:
			intent.setClass(this, BillsActivity.class);
			intent.putExtra("totalMoney", totalMoney + "");
			intent.putExtra("orderId", ((SubOrderInfoEntity) t).getObj()
					.getOrderId());
			intent.putExtra("type", currentType);
			intent.putExtra("fuzhenId", ((SubOrderInfoEntity) t).getObj()
					.getFuzhenId());
			startActivity(intent);
			finish();
			break;
		case PLUS:
			intent.setClass(this, BillsActivity.class);
			intent.putExtra("totalMoney", totalMoney + "");
			intent.putExtra("orderId",
					((PlusOrderInfoEntity) t).getObj().getOrderId());
			intent.putExtra("serviceId", serviceId);
			intent.putExtra("type", currentType);
			intent.putExtra("jiahaoId",
					((PlusOrderInfoEntity) t).getObj().getJiahaoId());
			startActivity(intent);
			finish();
			break;
		// The follow-up appointment order returns the same entity type as the plus order, so it
		// forwards the same extras.
		case FUZHEN_PLUS:
			intent.setClass(this, BillsActivity.class);
			intent.putExtra("totalMoney", totalMoney + "");
			intent.putExtra("orderId",
					((PlusOrderInfoEntity) t).getObj().getOrderId());
			intent.putExtra("serviceId", serviceId);
			intent.putExtra("type", currentType);
			intent.putExtra("jiahaoId",
					((PlusOrderInfoEntity) t).getObj().getJiahaoId());
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccessResponse(String jsonString, int type) {
		switch (type) {
		case GETDOCTORINFO:
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(jsonString);
				// The doctor sits under the "obj" key of the response. A malformed body is only
				// logged, and the header stays empty.
				DoctorRankInfo doctor = new Gson().fromJson(
						jsonObject.getString("obj"), DoctorRankInfo.class);
				fillDoctorInfo(doctor);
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
		// The loading indicator is hidden for every failed tag. Code -5 on the follow-up order is
		// the only case given a message here.
		hideLoading();
		switch (type) {
		case FUZHEN_PLUS:
			if (m == -5)
				Toast.makeText(OrderCommitActivity.this, "验证码输入错误",
						Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Backing out of the picker with no data leaves the current coupon and total unchanged.
		if (data != null) {
			couponsInfo = (CouponsInfo) data
					.getSerializableExtra("couponInfo");

			if (couponsInfo != null) {
				// After the coupon is taken from the result, the stored "couponInfo" entry is
				// cleared.
				FileStorage.getInstance().saveObjectValue("couponInfo", null);
				couponMoney.setText(Utils.getMoney(couponsInfo
						.getDiscountAmount()) + "元");
				couponPriceB = new BigDecimal(String.valueOf(couponsInfo
						.getDiscountAmount()));

				// The same clamped total as in onSuccessResponse. For price 20 and discount 20 it
				// is 0, so it shows 0.01 and explains the one-fen charge in a dialog.
				double total = daShangPriceB.add(
						new BigDecimal(
								priceB.subtract(couponPriceB).doubleValue() < 0.00D ? 0.00D
										: priceB.subtract(couponPriceB)
												.doubleValue())).doubleValue();
				if (total == 0.00D) {
					total = 0.01D;
					couponsAlert();
				}

				totalMoney.setText(Utils.getMoney(total) + "元");
			} else {
				// A result with no coupon clears the coupon field and shows 0. couponPriceB is
				// reset and the total goes back to the price without a coupon.
				couponMoney.setText("0元");
				couponPriceB = new BigDecimal(0);
				totalMoney.setText(Utils.getMoney(daShangPriceB.add(priceB)
						.doubleValue()) + "元");
			}
		}
	}

	// 复诊预约验证码验证
	private void fuzhenInValidate() {
		// Spaces are trimmed, so a code of only spaces is rejected locally, and the trimmed value
		// is what is sent.
		if (Utils.isEmpty(verification_value.getText().toString().trim())) {
			Toast.makeText(OrderCommitActivity.this, "请输入复诊预约验证码",
					Toast.LENGTH_SHORT).show();
		} else {
			Map<String, String> map = new HashMap<String, String>();

			Intent intent = getIntent();
			map.put("medicalId", intent.getStringExtra("medicalId"));
			map.put("patientId", intent.getStringExtra("patientId"));
			map.put("mobile", intent.getStringExtra("mobile"));
			// lastMedicalId is sent only when present. Otherwise the key is left out of the
			// request entirely.
			if (!Utils.isEmpty(intent.getStringExtra("lastMedicalId")))
				map.put("lastMedicalId",
						intent.getStringExtra("lastMedicalId"));
			map.put("serviceId", serviceId);
			map.put("token", FileStorage.getInstance().getValue("token"));
			map.put("rewardPrice", "" + daShangPriceB.doubleValue());
			map.put("serviceCycleId",
					intent.getStringExtra("serviceCycleId"));
			map.put("code", verification_value.getText().toString().trim());

			if (couponsInfo != null)
				map.put("couponId", couponsInfo.getCouponId());

			request(Common.PLUSFUZHENORDERFORM,
					PUtils.requestMapParam4Http(map),
					PlusOrderInfoEntity.class, FUZHEN_PLUS);
		}
	}

	private void couponsAlert() {
		// The dialog is built on first use and reused afterwards. Its confirm button dismisses the
		// field's own instance.
		if (couponsAlert == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(OrderCommitActivity.this);
			View view = getLayoutInflater()
					.inflate(R.layout.coupons_alert, null);
			TextView words = (TextView) view.findViewById(R.id.words);
			TextView confirm = (TextView) view.findViewById(R.id.confirm);

			words.setText("优惠券金额大于等于支付金额时，需要支付1分钱");
			confirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					couponsAlert.dismiss();
				}
			});

			builder.setView(view);
			couponsAlert = builder.create();
		}
		couponsAlert.show();
	}

	/**
	 * Built lazily and reused like couponsAlert, from the same layout with different text. It is
	 * shown only for the "9" type.
	 */
	private void noCouponAlert() {
		if (noCouponAlert == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(OrderCommitActivity.this);
			View view = getLayoutInflater()
					.inflate(R.layout.coupons_alert, null);
			TextView words = (TextView) view.findViewById(R.id.words);
			TextView confirm = (TextView) view.findViewById(R.id.confirm);

			words.setText("复诊预约服务不提供优惠券");
			confirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					noCouponAlert.dismiss();
				}
			});

			builder.setView(view);
			noCouponAlert = builder.create();
		}
		noCouponAlert.show();
	}
}
