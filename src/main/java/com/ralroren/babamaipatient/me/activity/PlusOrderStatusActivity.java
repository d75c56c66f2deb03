/*
 * Shows one order's status screen: the doctor's summary card on top and the order details below,
 * laid out according to the "status" extra. initView binds the views and starts the doctor-info
 * request. Its success response fills the doctor card and only then requests the order. The order
 * response stores orderInfo and calls fillData, which chooses titles, icons, labels and button
 * actions for the status. A cancel request broadcasts the order as status "72" and closes the
 * screen. The launching intent field and orderInfo are shared by every step, so fillData can run
 * only after the order response has arrived.
 */
package com.ralroren.babamaipatient.me.activity;

import android.content.Intent;
import android.graphics.Color;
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
import com.ralroren.babamaipatient.activity.EvaluateActivity;
import com.ralroren.babamaipatient.activity.FragmentTabActivity;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.doctor.activity.DoctorPersonalActivity;
import com.ralroren.babamaipatient.entity.DoctorRankInfo;
import com.ralroren.babamaipatient.entity.OrderInfo4show;
import com.ralroren.babamaipatient.utils.PUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插号订单状态
 */
public class PlusOrderStatusActivity  extends  BaseActivity<JSONBaseEntity>{
	
	
	/**
	 * Request type codes passed to request and requestNoProcessBar and switched on in
	 * onSuccessResponse; the three values must stay distinct.
	 */
	private final static int DOCTORINFO  = 1;
	private final static int ORDERINFO   = 2;
	private final static int ORDERCANCEL = 3;
	
	
	/**
	 * Tapping the whole doctor card opens the doctor's page through pressEvent.
	 */
	private RelativeLayout  doctorInfoLayout;
	
	private ImageView doctorpersonal_info_head;
	
	//医生名称信息
	private TextView doctorpersonal_info_name;
	//医生描述信息
	private TextView doctorpersonal_info_desc;
	//医院名称
	private TextView doctorpersonal_info_hospital;
	//科室名称
	private TextView doctorpersonal_info_department;
	
	private TextView doctorpersonal_info_goodat;
	
	
	private ImageView status_img;

	private TextView title;
	
	private TextView time;
	
	private TextView place;
	
	private TextView no;
	
	private TextView price;
	
	private TextView consigneePhone;
	
	private TextView confirm;
	
	private TextView label0;
	
	private TextView label1;
	
	private TextView label2;
	
	private TextView label3;
	
	private TextView cancel_orderor_comment;
	
	private TextView docotorinfo_line;
	
	
	private LinearLayout  backBtn;
	
	/**
	 * The launching intent, read for the did, orderId, status, from and preturnShow extras.
	 */
	private Intent intent;
	
	/**
	 * Set only by a successfully parsed ORDERINFO response, then read by fillData and its click
	 * handlers.
	 */
	private OrderInfo orderInfo;
	
	
	
	
	
	
	@Override
	public void initView() {
		super.initView();
		// The layout must be set before any findViewById call below, or every lookup returns null.
		setContentView(R.layout.activity_plusorder_status); 
		initLoadProgressDialog();
		intent = this.getIntent();
		doctorInfoLayout = (RelativeLayout)this.findViewById(R.id.doctorpersonal_info);
		doctorpersonal_info_head = (ImageView)this.findViewById(R.id.doctorpersonal_info_head);
		doctorpersonal_info_name = (TextView)this.findViewById(R.id.doctorpersonal_info_name);
		doctorpersonal_info_desc = (TextView)this.findViewById(R.id.doctorpersonal_info_desc);
		doctorpersonal_info_hospital = (TextView)this.findViewById(R.id.doctorpersonal_info_hospital);
		doctorpersonal_info_department = (TextView)this.findViewById(R.id.doctorpersonal_info_department);
		doctorpersonal_info_goodat = (TextView)this.findViewById(R.id.doctorpersonal_info_goodat);
		
		cancel_orderor_comment  = (TextView)this.findViewById(R.id.cancel_orderor_comment);
		
		
		status_img = (ImageView)this.findViewById(R.id.status_img);
		title      = (TextView)this.findViewById(R.id.title);
		time       = (TextView)this.findViewById(R.id.time);
		place      = (TextView)this.findViewById(R.id.place);
		no         = (TextView)this.findViewById(R.id.no);
		price      = (TextView)this.findViewById(R.id.price);
		consigneePhone   = (TextView)this.findViewById(R.id.consigneePhone);
		confirm    = (TextView)this.findViewById(R.id.confirm);
		docotorinfo_line = (TextView)this.findViewById(R.id.doctorpersonal_info_line);
		
		label0     = (TextView)this.findViewById(R.id.label0);
		label1     = (TextView)this.findViewById(R.id.label1);
		label2     = (TextView)this.findViewById(R.id.label2);
		label3     = (TextView)this.findViewById(R.id.label3);
		backBtn    = (LinearLayout)this.findViewById(R.id.plus_status_back);
		
		// Both views use the activity as their click listener; pressEvent switches on their ids.
		doctorInfoLayout.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		
		// Only the exact value "0" hides the back button; a missing extra or any other value
		// leaves it visible.
		if(intent != null){
			String returnShow = intent.getStringExtra("preturnShow");
			
			if(!Utils.isEmpty(returnShow)
					&& returnShow.equals("0")){
				backBtn.setVisibility(View.GONE);
			}else{
				backBtn.setVisibility(View.VISIBLE);
			}
		}
		
		
		// Only the doctor request starts here; the order request is chained from its response, so
		// if the doctor data fails the order details never load.
		getDoctorInfo();
	}
	
	
	/**
	 * Each status branch below is independent; a status outside 1, 3, 4, 7, 71 and 72 leaves the
	 * status views with their layout defaults. The comment-status check is skipped in status
	 * 1, 3 or 4, where the same view is used by the cancel branch.
	 */
	private void fillData(){
		// The status extra must be present, since equals is called on it directly below and a
		// missing extra throws.
		String status = intent.getStringExtra("status");
		if(orderInfo.getCommentStatus().equals("0")
				&& !"1".equals(status) && !"3".equals(status) && !"4".equals(status)){
			cancel_orderor_comment.setVisibility(View.VISIBLE);
			cancel_orderor_comment.setTextColor(Color.rgb(255, 119, 0));
			cancel_orderor_comment.setText("去评价");
			cancel_orderor_comment.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					
					// Opens the evaluation screen for this doctor and order, then closes this
					// screen so returning skips the stale status page.
					Intent intent = new Intent();
					intent.putExtra("doctorId", PlusOrderStatusActivity.this.intent.getStringExtra("did"));
					intent.putExtra("orderId", PlusOrderStatusActivity.this.intent.getStringExtra("orderId"));
					intent.setClass(PlusOrderStatusActivity.this, EvaluateActivity.class);
					PlusOrderStatusActivity.this.startActivity(intent);
					PlusOrderStatusActivity.this.finish();
					
					
				}
				
			});
			
		}
		
		
		// Waiting-for-confirmation branch. The date must hold at least two "/"-separated parts;
		// for example date "05/12", timeType "2", startHour "14", endHour "15" gives "预约时间:
		// 05月12日  下午 14-15". Any timeType other than "1" shows the afternoon label.
		if(status.equals("3")){
			String[] dateStr = orderInfo.getDate().split("\\/");
			status_img.setImageResource(R.drawable.plus_order_wait);
			label3.setVisibility(View.VISIBLE);
			title.setText("等待确认");
			time.setText("预约时间:  " + dateStr[0] + "月" + dateStr[1] + "日" + "  " + (orderInfo.getTimeType().equals("1")?"上午":"下午") +" " + orderInfo.getStartHour() + "-"+ orderInfo.getEndHour());			
			place.setText("预约地点:  " +orderInfo.getServiceAddress());
			no.setText("订  单  号:  " + orderInfo.getOrderCode());
			price.setText("预约价格:  " +orderInfo.getCashPrice()+"元");
			// A null phone is shown as an empty string rather than the text "null".
			consigneePhone.setText("联系电话:  " +(orderInfo.getConsigneePhone()== null?"":orderInfo.getConsigneePhone()));
			confirm.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Leaves the way the screen was entered, as decided in exit.
					exit();			
				}				
			});	
			cancel_orderor_comment.setVisibility(View.VISIBLE);
			// Sends the stored token and the orderId extra; the reply arrives as ORDERCANCEL in
			// onSuccessResponse.
			cancel_orderor_comment.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					Map<String,String> map = new HashMap<String,String>();
					map.put("token", FileStorage.getInstance().getValue("token"));
					map.put("orderId", PlusOrderStatusActivity.this.intent.getStringExtra("orderId"));
					request(Common.ORDERCANCEL, PUtils.requestMapParam4Http(map), ORDERCANCEL);
				}	
			});
		}
		
		// Unpaid branch; apart from the title, icon and button texts it fills the same detail
		// lines as status 3.
		if(status.equals("1")){
			label3.setVisibility(View.VISIBLE);
			status_img.setImageResource(R.drawable.plus_order_wait);
			title.setText("订单未支付");
			String[] dateStr = orderInfo.getDate().split("\\/");			
			time.setText("预约时间:  " + dateStr[0] + "月" + dateStr[1] + "日" + "  " + (orderInfo.getTimeType().equals("1")?"上午":"下午") +" " + orderInfo.getStartHour() + "-"+ orderInfo.getEndHour());			
			place.setText("预约地点:  " +orderInfo.getServiceAddress());
			no.setText("订  单  号:  " + orderInfo.getOrderCode());
			price.setText("预约价格:  " +orderInfo.getCashPrice()+"元");
			consigneePhone.setText("联系电话:  " +   (orderInfo.getConsigneePhone()== null?"":orderInfo.getConsigneePhone()));
			confirm.setText("还未支付，快去支付吧");
			confirm.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {				
				    // Reuses this activity's own launching intent, with all of its extras, and
				    // only retargets it at BillsActivity, so the bill screen receives whatever
				    // extras started this one.
				    Intent intent = PlusOrderStatusActivity.this.getIntent();
				    intent.setClass(PlusOrderStatusActivity.this, BillsActivity.class);
				    startActivity(intent);
				    finish();
				} 
			});
			
			cancel_orderor_comment.setVisibility(View.VISIBLE);
			cancel_orderor_comment.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					Map<String,String> map = new HashMap<String,String>();
					map.put("token", FileStorage.getInstance().getValue("token"));
					map.put("orderId", PlusOrderStatusActivity.this.intent.getStringExtra("orderId"));
					request(Common.ORDERCANCEL, PUtils.requestMapParam4Http(map), ORDERCANCEL);
				}	
			});	
		}
		
		if (status.equals("4")) {
			label3.setVisibility(View.VISIBLE);
			status_img.setImageResource(R.drawable.order_status_small_red_x);
			title.setText("订单支付失败");
			String[] dateStr = orderInfo.getDate().split("\\/");			
			time.setText("预约时间:  " + dateStr[0] + "月" + dateStr[1] + "日" + "  " + (orderInfo.getTimeType().equals("1")?"上午":"下午") +" " + orderInfo.getStartHour() + "-"+ orderInfo.getEndHour());			
			place.setText("预约地点:  " +orderInfo.getServiceAddress());
			no.setText("订  单  号:  " + orderInfo.getOrderCode());
			price.setText("预约价格:  " +orderInfo.getCashPrice()+"元");
			consigneePhone.setText("联系电话:  " +(orderInfo.getConsigneePhone()== null?"":orderInfo.getConsigneePhone()));
			confirm.setText("重新支付");
			confirm.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {				
					// Unlike the unpaid branch, payment is retried with a fresh intent carrying
					// only the total price, order id and order type from the loaded order.
					Intent intent = new Intent();			
					intent.setClass(PlusOrderStatusActivity.this, BillsActivity.class);
					intent.putExtra("totalMoney", orderInfo.getTotalPrice());
					intent.putExtra("orderId", orderInfo.getOrderId());
					intent.putExtra("type", orderInfo.getOrderType());		
					startActivity(intent);	
					finish();

				}
				
			});
			
			cancel_orderor_comment.setVisibility(View.VISIBLE);
			cancel_orderor_comment.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					Map<String,String> map = new HashMap<String,String>();
					map.put("token", FileStorage.getInstance().getValue("token"));
					map.put("orderId", PlusOrderStatusActivity.this.intent.getStringExtra("orderId"));
					request(Common.ORDERCANCEL, PUtils.requestMapParam4Http(map), ORDERCANCEL);
				}	
			});
			
		}
		
		// Cancelled branch: label1 is shown and label2 hidden, and the confirm button only closes
		// the screen. No cancel action is wired here; the comment button can still appear from the
		// check above.
		if(status.equals("72")){
			label1.setVisibility(View.VISIBLE);
			label2.setVisibility(View.GONE);
			status_img.setImageResource(R.drawable.order_status_small_gray_x);
			String[] dateStr = orderInfo.getDate().split("\\/");
			title.setText("订单已取消");
			time.setText("预约时间:  " + dateStr[0] + "月" + dateStr[1] + "日" + "  " + (orderInfo.getTimeType().equals("1")?"上午":"下午") +" " + orderInfo.getStartHour() + "-"+ orderInfo.getEndHour());			
			place.setText("预约地点:  " +orderInfo.getServiceAddress());
			no.setText("订  单  号:  " + orderInfo.getOrderCode());
			price.setText("预约价格:  " +orderInfo.getCashPrice()+"元");
			consigneePhone.setText("联系电话:  " +   (orderInfo.getConsigneePhone()== null?"":orderInfo.getConsigneePhone()));
			confirm.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {				
					PlusOrderStatusActivity.this.finish();
				} 
			});	
		}
		
		// Rejected branch: label0 repeats the month, day and half-day from the same date split in
		// its message to the patient.
		if(status.equals("71")){
			label0.setVisibility(View.VISIBLE);
			label1.setVisibility(View.VISIBLE);
			label2.setVisibility(View.GONE);
			status_img.setImageResource(R.drawable.order_status_small_red_x);
			String[] dateStr = orderInfo.getDate().split("\\/");
			title.setText("拒绝接单");
			time.setText("预约时间:  " + dateStr[0] + "月" + dateStr[1] + "日" + "  " + (orderInfo.getTimeType().equals("1")?"上午":"下午") +" " + orderInfo.getStartHour() + "-"+ orderInfo.getEndHour());
			label0.setText("尊敬的患者，由于"+ dateStr[0] + "月" + dateStr[1] + "日" + "  " + (orderInfo.getTimeType().equals("1")?"上午":"下午")+"预约已满，您可选择其他时段就诊，感谢您对我的信赖");	
			place.setText("预约地点:  " +orderInfo.getServiceAddress());
			no.setText("订  单  号:  " + orderInfo.getOrderCode());
			price.setText("预约价格:  " +orderInfo.getCashPrice()+"元");
			consigneePhone.setText("联系电话:  " +   (orderInfo.getConsigneePhone()== null?"":orderInfo.getConsigneePhone()));
			confirm.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {				
					PlusOrderStatusActivity.this.finish();
				} 
			});	
		}
		
		// Confirmed branch; the time label here carries two extra spaces after the colon compared
		// with the other branches.
		if(status.equals("7")){
			label3.setVisibility(View.VISIBLE);
			status_img.setImageResource(R.drawable.order_status_small_green_right);
			title.setText("预约成功");
			String[] dateStr = orderInfo.getDate().split("\\/");
			time.setText("预约时间:    " + dateStr[0] + "月" + dateStr[1] + "日" + "  " + (orderInfo.getTimeType().equals("1")?"上午":"下午") +" " + orderInfo.getStartHour() + "-"+ orderInfo.getEndHour());			
			place.setText("预约地点:  " +orderInfo.getServiceAddress());
			no.setText("订  单  号:  " + orderInfo.getOrderCode());
			price.setText("预约价格:  " +orderInfo.getCashPrice()+"元");
			consigneePhone.setText("联系电话:  " +(orderInfo.getConsigneePhone()== null?"":orderInfo.getConsigneePhone()));
			confirm.setText("确定");
			confirm.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {				
					PlusOrderStatusActivity.this.finish();
				} 
			});	
		}
		
		
		
	}
	
	
	
	@Override
	public void onSuccessResponse(final String jsonString, final int type) {
		// The base handling runs first, before the per-type work below.
		super.onSuccessResponse(jsonString, type);
		switch (type) {
		case DOCTORINFO:
		    try {
				JSONObject jsonObject = new JSONObject(jsonString);
			    Gson gson             = new Gson();
		        // The "obj" field is read as a string and parsed again by Gson into the doctor
		        // summary.
		        DoctorRankInfo doctorRankInfo = gson.fromJson(jsonObject.getString("obj"), DoctorRankInfo.class);
		        
		        // With no head picture URL no image load is started, and the view keeps its layout
		        // image; boy120 is passed for both of the other image arguments.
		        if(doctorRankInfo.getHeadPicUrl() != null){
		        	ImageLoaderUtils.LoadImage(doctorRankInfo.getHeadPicUrl(),
			        		doctorpersonal_info_head, 
			        		R.drawable.boy120, 
			        		R.drawable.boy120);
		        }
		        
		        doctorpersonal_info_name.setText(doctorRankInfo.getName());
		        
		        // Title and department are written only when non-empty, so otherwise the views
		        // keep their layout text.
		        if(!Utils.isEmpty(doctorRankInfo.getDoctorTitleName()))
		           doctorpersonal_info_desc.setText(doctorRankInfo.getDoctorTitleName());
		      
		        doctorpersonal_info_hospital.setText(doctorRankInfo.getHospitalName());
		        
		        if(!Utils.isEmpty(doctorRankInfo.getDepartmentName()))
		           doctorpersonal_info_department.setText(doctorRankInfo.getDepartmentName()); 
		        
		        // For example, a totalAssess of 98 shows as "98%".
		        doctorpersonal_info_goodat.setText(doctorRankInfo.getTotalAssess()+"%");
		        
		        // The divider between title and department shows only when both are non-empty.
		        if(Utils.isEmpty(doctorRankInfo.getDoctorTitleName()) || Utils.isEmpty(doctorRankInfo.getDepartmentName()))
		           docotorinfo_line.setVisibility(View.GONE);
		        else{
		        	docotorinfo_line.setVisibility(View.VISIBLE); 
		        }
		        // Chaining here ensures orderInfo is loaded after the doctor card; a JSONException
		        // above skips it.
		        getOrderInfo();
			} catch (JSONException e) {
				e.printStackTrace();
			}  
			break;
		case ORDERINFO:
			 try {
				JSONObject jsonObject = new JSONObject(jsonString);
				Gson gson = new Gson();
				// If the JSON parse fails, orderInfo keeps its previous value (null on first load)
				// and fillData is skipped.
				orderInfo = gson.fromJson(jsonObject.getString("obj"), OrderInfo.class);
				

			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}
			// Reached only when parsing succeeded.
			fillData();
			break;
		case ORDERCANCEL:
			 // The reply body is not inspected; any response routed to this type shows the success
			 // toast.
			 Toast.makeText(this, "订单取消成功", Toast.LENGTH_SHORT).show();
			 // This still reads the intent field, because the local intent below is not yet
			 // declared.
			 String orderId = intent.getStringExtra("orderId");
			 // This local shadows the orderInfo field; it carries only the id and status "72", the
			 // cancelled status that fillData handles.
			 OrderInfo4show orderInfo = new OrderInfo4show();
			 orderInfo.setOrderId(orderId);
			 orderInfo.setOrderStatus("72");
			 Intent intent = new Intent();
			 intent.setAction("order_changed_action");
			 intent.putExtra("orderInfo", orderInfo);
			 // Listeners for "order_changed_action" receive the changed order before this screen
			 // closes.
			 lbm.sendBroadcast(intent);
			 finish();		
			break;	
		default:
			break;
		}
		
	}
	
	
	
	
	@Override
	public void pressEvent(int id) {
		// The base handling runs before the two ids below.
		super.pressEvent(id);
		
		switch(id){
		case R.id.plus_status_back:
			     exit();
		         break;
		// Opens the doctor page with the same did used for the doctor request; this screen stays
		// open underneath.
		case R.id.doctorpersonal_info:
			     Intent intent = new Intent();
		         intent.setClass(this, DoctorPersonalActivity.class);
		         intent.putExtra("currentDid", getIntent().getStringExtra("did"));
		         this.startActivity(intent);
		         break;
		default:;
		  
		}
	}
	
	

	
	
	/**
	 * Entered from MyOrderActivity, the screen just closes. Otherwise FragmentTabActivity is
	 * brought to the front with FLAG_ACTIVITY_REORDER_TO_FRONT, and this activity is not finished.
	 */
	private void exit(){
		if("MyOrderActivity".equals(getIntent().getStringExtra("from"))){
			finish();
		}else{
			Intent intent = new Intent();
			intent.setClass(this, FragmentTabActivity.class);
			  intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}	
	}
	
	 @Override
		public void onMInvalidate(int m,int type) {
			// For m equal to -9 only the loading indicator is hidden and the base handling is
			// skipped; every other value goes to the base class.
			if (m == -9) {
				hideLoading();
			} else
				super.onMInvalidate(m,type);
		}
	 
	 @Override
		protected void onPause() {
			super.onPause();
			// Resets "orderUnread" to "0" on every pause, not only when the screen closes.
			FileStorage.getInstance().saveValue("orderUnread", "0");
		}
	 
	 /**
	  * Sends the did extra as doctorId; the reply comes back as DOCTORINFO.
	  */
	 private void getDoctorInfo(){
			Map<String, String> paramaterMap = new HashMap<String,String>();
			Map<String,String> map = new HashMap<String,String>();
			map.put("doctorId", this.intent.getStringExtra("did"));
			request(Common.GETDOCTORINFOBYID, PUtils.requestMapParam4Http(map), DOCTORINFO);
	 
	}
	 
	/**
	 * Sends the stored token and the orderId extra through requestNoProcessBar rather than
	 * request; the reply comes back as ORDERINFO.
	 */
	private void getOrderInfo(){
		Map<String,String> paramaterMap = new HashMap<String,String>();
		Map<String,String> map = new HashMap<String,String>();
		map.put("token", FileStorage.getInstance().getValue("token"));
		map.put("orderId", this.intent.getStringExtra("orderId"));
		requestNoProcessBar(Common.ORDERINFO, PUtils.requestMapParam4Http(map), ORDERINFO);
	}

}
