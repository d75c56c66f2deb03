/*
 * Collects a new family member's name, sex, id card, phone, birthday and head picture, then
 * submits them in two steps. First the chosen picture is uploaded, and the upload result string
 * becomes the patientHeadPic field of the form request. The birthday comes from a bottom wheel
 * dialog, and the picture from SelectPictureActivity limited to one image. On success the created
 * member is parsed from the reply and sent as a local "familyadd" broadcast, then the screen
 * closes. Decoded preview bitmaps are collected and recycled on destroy.
 */
package com.ralroren.babamaipatient.me.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.base.SelectPictureActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.BitmapUtils;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.CircleImageView;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.entity.MemberInfo;
import com.ralroren.babamaipatient.utils.PUtils;
import com.ralroren.babamaipatient.utils.WheelMain;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 添加家庭成员
 */
public class AddMemberActivity extends BaseActivity<JSONBaseEntity> {

	/*--------------------widget---------------------*/

	private LinearLayout back;
	private RelativeLayout headLayout;
	private CircleImageView headImg;
	private EditText nickName;
	private EditText cardNum;
	private RadioButton man;
	private RadioButton woman;
	private RelativeLayout dateLayout;
	private TextView dateTxt;
	private Button commitBtn;
	private EditText add_familymember_mobile;
	/*--------------------variable---------------------*/

	private List<Bitmap> bitmapList = new ArrayList<Bitmap>();
	/**
	 * Uses the same pattern that isDate checks in showDialog and paramsValidate, so text that
	 * passes that check can be parsed here.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	private Dialog dialog;
	private TextView mSelectComplete;
	private WheelMain wheelMain;
	/**
	 * Holds the paths returned by the picker. Each result replaces its contents, and this list is
	 * what commitImgs uploads.
	 */
	private ArrayList<String> selectedPicture=new ArrayList();
	@Override
	public void initView() {
		super.initView();

		initLoadProgressDialog();

		/*--------------------finding view---------------------*/

		setContentView(R.layout.activity_addfamilyme);
		back = (LinearLayout) findViewById(R.id.add_familymember_return);
		headLayout = (RelativeLayout) findViewById(R.id.add_familymember_head_layout);
		headImg = (CircleImageView) findViewById(R.id.add_familymember_head_img);
		nickName = (EditText) findViewById(R.id.add_familymember_nickname_et);
		add_familymember_mobile = (EditText) findViewById(R.id.add_familymember_mobile);
		man = (RadioButton) findViewById(R.id.add_familymember_sex_man);
		woman = (RadioButton) findViewById(R.id.add_familymember_sex_woman);
		cardNum = (EditText) findViewById(R.id.add_familymember_cardnum_et);
		dateLayout = (RelativeLayout) findViewById(R.id.add_familymember_date_layout);
		dateTxt = (TextView) findViewById(R.id.add_familymember_date_txt);
		commitBtn = (Button) findViewById(R.id.add_familymember_bt_commit);

		/*--------------------Event monitoring---------------------*/
		headLayout.setOnClickListener(this);
		dateLayout.setOnClickListener(this);
		back.setOnClickListener(this);
		commitBtn.setOnClickListener(this);
	}

	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);

		switch (id) {
		case R.id.add_familymember_return:
			finish();
			break;
		case R.id.add_familymember_head_layout:
			Intent intent=new Intent(AddMemberActivity.this,SelectPictureActivity.class);
			// Request code 1 is sent; onActivityResult checks only the result code.
			intent.putExtra("intent_max_num", 1);
			startActivityForResult(intent,1);
			break;
		case R.id.add_familymember_date_layout:
			showDialog();
			break;
		case R.id.add_familymember_bt_commit:
			if (paramsValidate()) {
				commitImgs();
			}
			break;
		// The done label inside the date dialog is registered with this activity, so its click
		// arrives here and copies the wheel's time into the date text.
		case R.id.id_select_complete:
			dialog.dismiss();
			dateTxt.setText(wheelMain.getTime());
			break;	
		default:
			break;
		}
	}
	
	/**
	 * uploadImage shows the loading dialog through onStart and passes the upload result to
	 * commitToServer on success. The add request is sent only after the upload succeeds.
	 */
	private void commitImgs(){
		Utils.uploadImage(selectedPicture, new Utils.ImageUploadCallBack(){

			@Override
			public void onSuccess(String result) {
				ULog.e("uploadImage", result);
			    commitToServer(result);
			}

			@Override
			public void onStart() {
				showLoading();
			}});
	}
	
	/**
	 * Each call builds a new dialog and wheel and replaces the fields that hold them.
	 */
	private void showDialog(){
		dialog = new Dialog(AddMemberActivity.this, R.style.dialogstyle_width_full);
		View sview = View.inflate(this,R.layout.view_add_family_datescroll, null);
		mSelectComplete = (TextView) sview.findViewById(R.id.id_select_complete);
		mSelectComplete.setOnClickListener(this);
		wheelMain = new WheelMain(this, sview, false);
		Calendar calendar = Calendar.getInstance();
		
		// The end year is read before the calendar moves to a saved date, so it is always the
		// current year.
		wheelMain.setEND_YEAR(calendar.get(Calendar.YEAR));
		
		String time=dateTxt.getText().toString();
		// Reopening keeps the last choice. With "1990-05-20" in the text, the wheel starts at year
		// 1990, month 4 (Calendar months count from 0) and day 20; otherwise it starts at today.
		if(Utils.isDate(time, "yyyy-MM-dd")){
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
	    wheelMain.initDateTimePicker(year,month, day);
		
		dialog.setContentView(sview);
		dialog.setCanceledOnTouchOutside(true);
		// Shows the dialog as a full-width sheet pinned to the bottom of the screen.
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.dialogstyle);
		dialog.show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful pick is handled; a cancelled picker leaves the current picture and
		// list as they were.
		if (resultCode == SelectPictureActivity.RESULT_OK) {
		    selectedPicture.clear();
		    ArrayList<String> selectedPictureTemp = (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");
		    selectedPicture.addAll(selectedPictureTemp);
		    Bitmap bitmap = BitmapUtils.getBitmap(selectedPicture.get(0), 400);
		    // Every decoded preview is kept, not only the latest, so onDestroy can recycle all of
		    // them.
		    bitmapList.add(bitmap);
			headImg.setImageBitmap(bitmap);
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onSuccessResponse(String jsonString, int type) {
		// Any parse error, such as a missing "obj" field, is printed and the screen stays open
		// without a broadcast.
		try {
			String obj = new JSONObject(jsonString).getString("obj");
			Gson gson=new Gson();
			MemberInfo member=gson.fromJson(obj, MemberInfo.class);
			Intent intent=new Intent();
			intent.setAction("familyadd");
			intent.putExtra("member", member);
			lbm.sendBroadcast(intent);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void commitToServer(String imgs){
		Map<String, String> map = new HashMap<String, String>();
		String patientName= nickName.getText().toString().trim();
		map.put("patientName",patientName);
		// Sex is "1" for man and "0" for woman, and stays "1" when neither button is checked.
		String s="1";
		if(man.isChecked()){
			s="1";
		}else if(woman.isChecked()){
			s="0";
		}
		map.put("patientSex",s);
		String id= cardNum.getText().toString().trim();
		map.put("idCard", id);
		// The fallback date is never used, because paramsValidate rejects an unconfirmed date
		// first.
		String birthday="1980-01-01";
		if(wheelMain!=null){
			birthday=dateTxt.getText().toString();
		}
		map.put("patientBirthday", birthday);
		map.put("patientHeadPic", imgs);
		String mobile=add_familymember_mobile.getText().toString().trim();
		map.put("patientMobile", mobile);
		map.put("token", FileStorage.getInstance().getValue("token"));
		// Type 0 is passed; onSuccessResponse handles the reply without looking at the type.
		request(Common.ADDURL,PUtils.requestMapParam4Http(map), 0);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (Bitmap bitmap:bitmapList) {
			// Null and already recycled bitmaps are skipped.
			if (null!=bitmap&&!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}
	
	 /**
	  * Checks name, then birthday, then phone; the first failure shows its toast and stops the
	  * checks, and only the name check moves focus. The birthday passes only if the dialog has
	  * been opened and the text matches yyyy-MM-dd.
	  */
	 private boolean paramsValidate(){
		   boolean valeFlag=false;
		   if(Utils.isEmpty(nickName.getText().toString().trim())){
			 Toast.makeText(AddMemberActivity.this, "请填写姓名", Toast.LENGTH_SHORT).show();
			 nickName.requestFocus();
		   }else if(wheelMain==null||!Utils.isDate(dateTxt.getText().toString(), "yyyy-MM-dd")){
			   Toast.makeText(AddMemberActivity.this, "请选择出生日期", Toast.LENGTH_SHORT).show();  
		   }
		   else if(!Utils.isPhoneNumberValid(add_familymember_mobile.getText().toString().trim())){
			   Toast.makeText(AddMemberActivity.this, "请正确的填写手机号", Toast.LENGTH_SHORT).show();
		   }else{
			 valeFlag=true; 
		   }
		   return valeFlag;
	}
}
