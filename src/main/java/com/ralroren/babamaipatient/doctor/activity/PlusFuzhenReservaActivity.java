/*
 * Shows a doctor's header card and a pull-to-refresh list of upcoming return-visit slots from
 * FUTURE_7_CYCLELIST_FUZHEN, and opens OrderInfoActivity for a tapped slot that is not full.
 * initView fills the header from the "doctor" extra or, when that extra is absent, looks the
 * doctor up by did with a GETDOCTORINFO request whose JSON reply is parsed in
 * onSuccessResponse(String, int). The slot list loads once at start and again on every pull; both
 * entity reply handlers replace the shared list and notify PlusListAdapter, which renders each
 * slot's date, price and label breakdown. The click handler later reads that list, the doctor
 * field and the launching intent.
 */
package com.ralroren.babamaipatient.doctor.activity;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.RoundImageView;
import com.ralroren.ralroren.view.xlistview.XListView;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.entity.DoctorRankInfo;
import com.ralroren.babamaipatient.entity.LabelItem;
import com.ralroren.babamaipatient.entity.PlusReservaEntity;
import com.ralroren.babamaipatient.entity.PlusReservaInfo;
import com.ralroren.babamaipatient.utils.PUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Typed with PlusReservaEntity, the class passed to both slot-list requests and received by the
 * two entity reply handlers.
 */
public class PlusFuzhenReservaActivity extends BaseActivity<PlusReservaEntity>{

	private LinearLayout backBtn;
	private XListView listView;
	private PlusListAdapter adapter;
	/**
	 * Backs the adapter; it is created empty before the adapter is set, so getCount returns 0
	 * until the first reply, and each REQUEST_REFRESH reply replaces its contents wholesale.
	 */
	private List<PlusReservaInfo> list;
	/**
	 * Type tag shared by the initial and pull-refresh slot requests; the reply handlers and
	 * onMInvalidate branch on it.
	 */
	private static final int REQUEST_REFRESH = 1;
	/**
	 * Type tag for the doctor lookup; it routes that reply to the GETDOCTORINFO case of
	 * onSuccessResponse(String, int).
	 */
	private static final int GETDOCTORINFO = 3;
	private RoundImageView head;
	private TextView doctorName,doctorDesc,doctorHospital,
	doctorDepartment,doctorGoodat,title;
	/**
	 * Doctor id from the "did" extra; it is sent as "did" for slot lists, as "doctorId" for the
	 * lookup, and forwarded to the order screen.
	 */
	private String did;
	private TextView line;
	private DoctorRankInfo doctor;
	/**
	 * Launching intent, kept so the click handler can copy its "serviceID" extra at tap time.
	 */
	private Intent gIntent;
	
	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_plus_reserva);
		gIntent = getIntent();
		list = new ArrayList<PlusReservaInfo>();
		head = (RoundImageView) findViewById(R.id.plus_doctor_info_head);
		doctorName = (TextView) findViewById(R.id.plus_doctor_info_name);
		doctorDesc = (TextView) findViewById(R.id.plus_doctor_info_desc);
		doctorHospital = (TextView) findViewById(R.id.plus_doctor_info_hospital);
		doctorDepartment = (TextView) findViewById(R.id.plus_doctor_info_department);
		doctorGoodat = (TextView) findViewById(R.id.plus_goodat_txt);
		title = (TextView) findViewById(R.id.textView1);
		title.setText("复诊预约");
		backBtn = (LinearLayout) findViewById(R.id.plus_return);
		line = (TextView) findViewById(R.id.plus_doctor_info_line);
		backBtn.setOnClickListener(this);
		
		listView = (XListView) findViewById(R.id.plus_listview);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		did = getIntent().getStringExtra("did");
		DoctorRankInfo dri = (DoctorRankInfo) getIntent().getSerializableExtra("doctor");
		// A doctor record passed in the extras skips the network lookup; otherwise the header
		// stays empty until the GETDOCTORINFO reply arrives.
		if(dri!=null){
			doctor = dri;
			fillDoctorInfo(dri);
		}else{
			getDoctorInfo(did);
		}
		listView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// Pull-to-refresh repeats the slot request with the same did but without a
				// progress dialog; the spinner is stopped by the reply handler or by
				// onMInvalidate.
				Map<String, String> map = new HashMap<String, String>();
				map.put("did", did);
				requestNoProcessBar(Common.FUTURE_7_CYCLELIST_FUZHEN, PUtils.requestMapParam4Http(map), PlusReservaEntity.class, REQUEST_REFRESH);
			}
			
			// Load-more is disabled above, so this callback does nothing.
			@Override
			public void onLoadMore() {
			}
		});
		adapter = new PlusListAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//位置0为列表头部
				if(position!=0){
					// Offset by one for the header row: tapping position 3 reads list index 2.
					PlusReservaInfo plusReservaInfo = list.get(position-1);
					// onhand is compared as text, so a slot whose onhand is 0 ignores the tap;
					// getView shows such rows with the 已满 button.
					String onhand = plusReservaInfo.getOnhand()+"";
					if(!"0".equals(onhand)){
						Intent intent = new Intent(PlusFuzhenReservaActivity.this, OrderInfoActivity.class);
						intent.putExtra("did", did);
						// This holds the record from the "doctor" extra, or the one from the
						// GETDOCTORINFO reply once it has arrived.
						intent.putExtra("doctor", doctor);
						intent.putExtra("serviceID", gIntent.getStringExtra("serviceID"));
						intent.putExtra("price", plusReservaInfo.getPrice());
						// Order type string for bookings made from this screen, passed unchanged
						// to OrderInfoActivity.
						intent.putExtra("type", "9");
						intent.putExtra("title", "复诊预约");
						intent.putExtra("serviceCycleId", plusReservaInfo.getCycleId());
						intent.putExtra("cycleDesc", plusReservaInfo.getCycleDesc());
						Gson gson = new Gson();
						// Label price items travel as a Gson JSON string rather than as a
						// serialized object.
						intent.putExtra("labelList", gson.toJson(plusReservaInfo.getLabelPriceList()));
						startActivity(intent);
					}
				}
			}
		});
		
		// Dialog prepared just before the initial request(), the only slot load here that is not a
		// NoProcessBar call.
		initLoadProgressDialog();
		Map<String, String> map = new HashMap<String, String>();
		map.put("did", did);
		request(Common.FUTURE_7_CYCLELIST_FUZHEN, PUtils.requestMapParam4Http(map), PlusReservaEntity.class, REQUEST_REFRESH);
	}

	/**
	 * Copies a doctor record into the header views; the avatar load is skipped when the URL is
	 * null.
	 */
	private void fillDoctorInfo(DoctorRankInfo doctorRankInfo) {
		if(doctorRankInfo.getHeadPicUrl()!=null){
			ImageLoaderUtils.LoadImage(doctorRankInfo.getHeadPicUrl(), head, R.drawable.doctor120, R.drawable.doctor120);
		}
		doctorName.setText(doctorRankInfo.getName());
		// The separator between title and department shows only when both are non-empty; if either
		// is empty it is set to GONE.
		if(Utils.isEmpty(doctorRankInfo.getDoctorTitleName())||Utils.isEmpty(doctorRankInfo.getDepartmentName())){
			line.setVisibility(View.GONE);
		}else{
			line.setVisibility(View.VISIBLE);
		}
		doctorDesc.setText(doctorRankInfo.getDoctorTitleName());
		doctorHospital.setText(doctorRankInfo.getHospitalName());
		doctorDepartment.setText(doctorRankInfo.getDepartmentName());
		// The rating gets a percent sign, e.g. 98 becomes "98%".
		doctorGoodat.setText(doctorRankInfo.getTotalAssess()+"%");
	}

	/**
	 * Looks the doctor up by id without a progress dialog, tagging the request GETDOCTORINFO so
	 * its reply reaches the raw-JSON handler.
	 */
	private void getDoctorInfo(String did) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("doctorId", did);
		requestNoProcessBar(Common.GETDOCTORINFOBYID, PUtils.requestMapParam4Http(map), GETDOCTORINFO);
	}
	
	/**
	 * Only the back area is handled here; it finishes the activity.
	 */
	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		switch (id) {
		case R.id.plus_return:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Binds slots to rows; getItem returns the position itself rather than the record, so the
	 * click handler reads list directly.
	 */
	class PlusListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled through a ViewHolder tag; each bind sets every field and both
			// visibility states, so a reused row keeps none of the previous slot's values.
			if(convertView==null){
				holder = new ViewHolder();
				convertView = View.inflate(PlusFuzhenReservaActivity.this, R.layout.view_plus_reserva_listview_item, null);
				holder.btn = (TextView) convertView.findViewById(R.id.p_btn);
				holder.pay = (TextView) convertView.findViewById(R.id.p_pay);
				holder.hospital = (TextView) convertView.findViewById(R.id.p_hospital);
				holder.time = (TextView) convertView.findViewById(R.id.p_time);
				holder.payMoney = (LinearLayout) convertView.findViewById(R.id.pay_money);
				holder.price_detail = (TextView) convertView.findViewById(R.id.price_detail);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			PlusReservaInfo plusReservaInfo = list.get(position);
			// Whole prices print without decimals: 120.0 truncates to 120, leaving remainder 0, so
			// "120" is shown; 120.5 leaves 0.5, so the double's own text "120.5" is used.
			int price = (int) plusReservaInfo.getPrice();
			String priceStr = null;
			double c = plusReservaInfo.getPrice()-price;
			if(c>0){
				priceStr  = plusReservaInfo.getPrice()+"";
			}else{
				priceStr = price+"";
			}
			holder.pay.setText(""+priceStr);
			holder.hospital.setText(plusReservaInfo.getServiceAddress());
			// The date is split on "/" and read as month then day, so "3/15" becomes 3月15日; a
			// timeType of "1" gives 上午 and any other value gives 下午.
			String[] date = plusReservaInfo.getDate().split("\\/");
			holder.time.setText(date[0]+"月"+date[1]+"日"+"  "+plusReservaInfo.getDayOfWeek()+"  "+(plusReservaInfo.getTimeType().equals("1")?"上午":"下午"));
			buildPricedetail(holder.price_detail,plusReservaInfo);
			String onhand = plusReservaInfo.getOnhand()+"";
			// Full slots show the 已满 button in place of the price area; open slots hide the button
			// and show the price.
			if("0".equals(onhand)){
				holder.btn.setVisibility(View.VISIBLE);
				holder.payMoney.setVisibility(View.GONE);
				holder.btn.setBackgroundResource(R.drawable.plus_full_btn_bg);
				holder.btn.setText("已满");
			}else{
				holder.btn.setVisibility(View.GONE);
				holder.payMoney.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
		
		/**
		 * Builds an HTML line from at most the first two label items; items from the third on are
		 * ignored.
		 */
		private void buildPricedetail(TextView price_detail,
				PlusReservaInfo plusReservaInfo) {
			List<LabelItem> labelList = plusReservaInfo.getLabelPriceList();
			StringBuilder stringBuilder = new StringBuilder();
			for (int i = 0; i < labelList.size(); i++) {
				LabelItem labelItem = labelList.get(i);
				// The first item shows its label followed by its formatted price in red.
				if(i==0){
					stringBuilder.append(labelItem.getLabel()+"<font color=#da2d2f>￥"+Utils.getMoney(labelItem.getPrice())+"</font>");
				}else if(i==1){
					// When isEscort is "0", the second item adds only its unformatted price in
					// parentheses; any other value adds " + " with its label and red formatted
					// price.
					if("0".equals(plusReservaInfo.getIsEscort())){
						stringBuilder.append("("+labelItem.getPrice()+")");
					}else{
						stringBuilder.append(" + "+labelItem.getLabel()+"<font color=#da2d2f>￥"+Utils.getMoney(labelItem.getPrice())+"</font>");
					}
				}
			}
			String labelListStr = stringBuilder.toString();
			// An empty label list yields an empty string; the view is hidden and cleared so a
			// recycled row does not show the previous slot's detail.
			if(Utils.isEmpty(labelListStr)){
				price_detail.setVisibility(View.GONE);
				price_detail.setText("");
			}else{
				price_detail.setVisibility(View.VISIBLE);
				price_detail.setText(Html.fromHtml(labelListStr));
			}
		}

		class ViewHolder{
			TextView btn,pay,hospital,time,price_detail;
			LinearLayout payMoney;
		}
	}
	
	/**
	 * Slot-list reply: the list is cleared and then refilled, so repeated loads replace rather
	 * than append; the list view is made visible only when at least one slot came back.
	 */
	@Override
	public void onSuccessResponse(PlusReservaEntity t, int type) {
		super.onSuccessResponse(t, type);
		if(type==REQUEST_REFRESH){
			list.clear();
			list.addAll(t.getList());
			if(list.size()>0){
				listView.setVisibility(View.VISIBLE);
			}
			listView.stopRefresh();
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Handles the same slot reply as the method above, but shows the list view whenever it was
	 * GONE, even if no slots came back.
	 */
	@Override
	public void onSuccessResponseNoProcessBar(PlusReservaEntity t, int type) {
		super.onSuccessResponseNoProcessBar(t, type);
		if(type==REQUEST_REFRESH){
			list.clear();
			list.addAll(t.getList());
			if(listView.getVisibility()==View.GONE){
				listView.setVisibility(View.VISIBLE);
			}
			listView.stopRefresh();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Raw-JSON replies; only GETDOCTORINFO is handled, reading the record from the "obj" field and
	 * keeping it in doctor for later order intents. On a JSONException the header stays unfilled
	 * and doctor keeps its earlier value.
	 */
	@Override
	public void onSuccessResponse(String jsonString, int type) {
		switch (type) {
		case GETDOCTORINFO:
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				Gson gson = new Gson();
				doctor = gson.fromJson(jsonObject.getString("obj"), DoctorRankInfo.class);
				fillDoctorInfo(doctor);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * For a slot-list request the pull-refresh spinner is stopped here as well, so it does not
	 * keep spinning when this callback arrives in place of a success reply.
	 */
	@Override
	public void onMInvalidate(int m, int type) {
		super.onMInvalidate(m, type);
		if (type == REQUEST_REFRESH) {
			listView.stopRefresh();
		}
	}

}
