/*
 * Shows a plus-appointment order's status screen by chaining two server requests. initView binds
 * the views and asks for the doctor named by the "did" extra. The doctor response fills the doctor
 * card and then requests the order by "orderId" with the stored token. The order response is
 * parsed into orderInfo and rendered by fillData. Each request is tagged with a code that
 * onSuccessResponse switches on. The confirm and back buttons both call exit, whose target depends
 * on the "from" extra.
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
import com.ralroren.babamaipatient.activity.FragmentTabActivity;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.doctor.activity.DoctorPersonalActivity;
import com.ralroren.babamaipatient.entity.DoctorRankInfo;
import com.ralroren.babamaipatient.utils.PUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加号订单信息
 *
 */
public class PlusOrderFinishedActivity extends BaseActivity<JSONBaseEntity> {
	/**
	 * Request codes passed to request or requestNoProcessBar; each comes back as `what` in
	 * onSuccessResponse to pick the parsing branch.
	 */
	private static final int DOCTORINFO = 1;
	private static final int ORDERINFO = 2;
	private static final int ORDERCANCEL = 3;
	private RelativeLayout doctorInfoLayout;
	private ImageView doctorpersonal_info_head;
	private TextView doctorpersonal_info_name;
	private TextView doctorpersonal_info_desc;
	private TextView doctorpersonal_info_hospital;
	private TextView doctorpersonal_info_department;
	private TextView doctorpersonal_info_goodat;
	private TextView cancel_orderor_comment;
	private ImageView status_img;
	private TextView title;
	private TextView time;
	private TextView place;
	private TextView no;
	private TextView price;
	private TextView consigneePhone;
	private TextView confirm; //确定按钮
	private TextView label3;
	/**
	 * Launching intent whose extras ("did", "orderId", "status", "showBack") drive requests and
	 * rendering; it must be set before getDoctorInfo runs.
	 */
	private Intent intent;
	private LinearLayout backBtn;
	/**
	 * Set only by the ORDERINFO response, so fillData may run only after that parse.
	 */
	private OrderInfo orderInfo;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_plusorder_status);
		initLoadProgressDialog();
		intent = getIntent();

		doctorInfoLayout = (RelativeLayout) findViewById(R.id.doctorpersonal_info);
		doctorpersonal_info_head = (ImageView) findViewById(R.id.doctorpersonal_info_head);
		doctorpersonal_info_name = (TextView) findViewById(R.id.doctorpersonal_info_name);
		doctorpersonal_info_desc = (TextView) findViewById(R.id.doctorpersonal_info_desc);
		doctorpersonal_info_hospital = (TextView) findViewById(R.id.doctorpersonal_info_hospital);
		doctorpersonal_info_department = (TextView) findViewById(R.id.doctorpersonal_info_department);
		doctorpersonal_info_goodat = (TextView) findViewById(R.id.doctorpersonal_info_goodat);

		cancel_orderor_comment = (TextView) findViewById(R.id.cancel_orderor_comment);
		cancel_orderor_comment.setVisibility(View.INVISIBLE);
		status_img = (ImageView) findViewById(R.id.status_img);
		title = (TextView) findViewById(R.id.title);
		time = (TextView) findViewById(R.id.time);
		place = (TextView) findViewById(R.id.place);
		no = (TextView) findViewById(R.id.no);
		price = (TextView) findViewById(R.id.price);
		consigneePhone = (TextView) findViewById(R.id.consigneePhone);
		confirm = (TextView) findViewById(R.id.confirm);
		label3 = (TextView) findViewById(R.id.label3);
		backBtn = (LinearLayout) findViewById(R.id.plus_status_back);
		backBtn.setVisibility(View.GONE);
		
		doctorInfoLayout.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		
		// The back button starts hidden and is shown unless the caller passes showBack=false; an
		// absent extra defaults to true.
		if (intent != null) {
			boolean showBack = intent.getBooleanExtra("showBack", true);
			backBtn.setVisibility(showBack?View.VISIBLE:View.GONE);
		}
		// Starts the chain; order details are requested only after doctor info arrives.
		getDoctorInfo();
	}

	private void fillData() {
		// Fields are filled only for status "3", the waiting-for-confirmation state; for other
		// statuses the layout keeps its defaults.
		if (intent.getStringExtra("status").equals("3")) {
			if(!Utils.isEmpty(orderInfo.getDate())){
				// The date is split on "/" and needs at least two parts. For example, "05/12" with
				// timeType "1" and hours 9 and 11 shows "预约时间:  05月12日  上午 9-11". Any other
				// timeType shows 下午.
				String[] dateStr = orderInfo.getDate().split("\\/");
				time.setText("预约时间:  "+dateStr[0]+"月"+dateStr[1]+"日"+"  "+(orderInfo.getTimeType().equals("1")?"上午":"下午")+" "+orderInfo.getStartHour()+"-"+orderInfo.getEndHour());    //时间
			}else{
				time.setVisibility(View.GONE);
			}
			status_img.setImageResource(R.drawable.plus_order_wait);
			label3.setVisibility(View.VISIBLE);
			title.setText("等待确认");
			place.setText("预约地点:  "+orderInfo.getServiceAddress());
			no.setText("订  单  号:  "+orderInfo.getOrderCode());
			price.setText("预约价格:  "+orderInfo.getCashPrice()+"元");
			// A null phone is shown as an empty value rather than the text "null".
			consigneePhone.setText("联系电话:  "+(orderInfo.getConsigneePhone()==null?"":orderInfo.getConsigneePhone()));
			confirm.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					exit();
				}
			});
		}

	}

	@Override
	public void onSuccessResponse(String data, int what) {
		super.onSuccessResponse(data, what);
		switch (what) {
		case DOCTORINFO: // 获取个人信息
			try {
				JSONObject jsonObject = new JSONObject(data);
				Gson gson = new Gson();
				DoctorRankInfo doctorRankInfo = gson.fromJson(jsonObject.getString("obj"), DoctorRankInfo.class);
				if(doctorRankInfo.getHeadPicUrl() != null) {
					ImageLoaderUtils.LoadImage(doctorRankInfo.getHeadPicUrl(),doctorpersonal_info_head,R.drawable.boy120,R.drawable.boy120);
				}
				doctorpersonal_info_name.setText(doctorRankInfo.getName());
				doctorpersonal_info_desc.setText(doctorRankInfo.getDoctorTitleName());
				doctorpersonal_info_hospital.setText(doctorRankInfo.getHospitalName());
				doctorpersonal_info_department.setText(doctorRankInfo.getDepartmentName());
				// The total assessment is shown as a percentage, so 98 displays as "98%".
				doctorpersonal_info_goodat.setText(doctorRankInfo.getTotalAssess()+"%");
				// If parsing above throws JSONException, this line is skipped, so the order is
				// never fetched and the order section stays unfilled.
				getOrderInfo();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case ORDERINFO:
			try {
				JSONObject jsonObject = new JSONObject(data);
				Gson gson = new Gson();
				// fillData runs only once orderInfo has parsed.
				orderInfo = gson.fromJson(jsonObject.getString("obj"), OrderInfo.class);
				fillData();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case ORDERCANCEL:
			// On a cancel response the user is told the order was cancelled and the screen closes.
			Toast.makeText(this, "订单取消成功", Toast.LENGTH_SHORT).show();
			finish();
			break;
		}
	}

	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		switch (id) {
		case R.id.doctorpersonal_info:
			Intent intent = new Intent();
			intent.setClass(this, DoctorPersonalActivity.class);
			// Uses getIntent() because the local `intent` shadows the field; the doctor id goes on
			// as "currentDid".
			intent.putExtra("currentDid", getIntent().getStringExtra("did"));
			startActivity(intent);
			break;
		case R.id.plus_status_back:
			exit();
			break;
		}
	}
	
	private void exit() {
		// When opened from "MyOrderActivity", finishing returns there. Otherwise the tab activity
		// is brought forward with REORDER_TO_FRONT, which reuses an existing instance instead of
		// stacking a new one, and this screen is not finished.
		if("MyOrderActivity".equals(getIntent().getStringExtra("from"))) {
			finish();
		} else {
			Intent intent = new Intent();
			intent.setClass(this, FragmentTabActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
	}

	@Override
	public void onMInvalidate(int ret, int flag) {
		// Code -9 only dismisses the loading indicator and skips the base class handling; every
		// other code goes to the base.
		if(ret==-9){
			hideLoading();
		}else{
			super.onMInvalidate(ret, flag);
		}
	}

	private void getDoctorInfo() {
		Map<String, String> bizParams = new HashMap<String, String>();
		Map<String, String> params = new HashMap<String, String>();
		params.put("doctorId", intent.getStringExtra("did"));
		// The raw parameters are converted by PUtils.requestMapParam4Http into the map actually
		// sent.
		bizParams = PUtils.requestMapParam4Http(params);
		request(Common.GETDOCTORINFOBYID, bizParams, DOCTORINFO);
	}

	private void getOrderInfo() {
		Map<String, String> bizParams = new HashMap<String, String>();
		Map<String, String> params = new HashMap<String, String>();
		// The order query is authorised with the token saved in FileStorage.
		params.put("token", FileStorage.getInstance().getValue("token"));
		params.put("orderId", intent.getStringExtra("orderId"));
		bizParams = PUtils.requestMapParam4Http(params);
		// The second request goes through requestNoProcessBar instead of request.
		requestNoProcessBar(Common.ORDERINFO, bizParams, ORDERINFO);
	}

}
