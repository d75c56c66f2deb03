/*
 * Edits an existing family member received as the "member" MemberInfo intent extra. initView binds
 * the views and fillInfo prefills them. Commit runs paramsValidate, then commitImgs, which uploads
 * an avatar only if one was picked, and then commitToServer posts Common.UPDPATIENT with the form
 * values. onSuccessResponse turns the reply's "obj" into a MemberInfo, broadcasts it with action
 * "familyupdate" through lbm, and finishes. The intent's member is re-read from the extra in
 * fillInfo, commitToServer and paramsValidate rather than kept in a field.
 */
package com.ralroren.babamaipatient.me.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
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
import com.ralroren.ralroren.util.ImageLoaderUtils;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改家庭成员
 * 
 */
public class UpdateMemberActivity extends BaseActivity<JSONBaseEntity> {

	private LinearLayout back;
	private Button commitBtn;
	private RelativeLayout headLayout;
	private RelativeLayout dateLayout;
	private CircleImageView headImg;
	private EditText nickName;
	private EditText cardNum;
	private EditText add_familymember_mobile;
	private RadioButton man;
	private RadioButton woman;
	private TextView dateTxt;

	private Dialog dialog;
	private WheelMain wheelMain;
	private TextView mSelectComplete;

	/**
	 * Bitmaps decoded for the avatar preview, recycled in onDestroy.
	 */
	private List<Bitmap> bitmapList = new ArrayList<Bitmap>();
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Stays empty until the picker returns, and commitImgs uses that emptiness to decide whether
	 * to upload.
	 */
	private ArrayList<String> selectedPicture = new ArrayList<String>();

	@Override
	public void initView() {
		super.initView();
		initLoadProgressDialog();
		setContentView(R.layout.activity_member_update);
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

		headLayout.setOnClickListener(this);
		dateLayout.setOnClickListener(this);
		back.setOnClickListener(this);
		commitBtn.setOnClickListener(this);

		// Must run after the findViewById calls above, because it writes into those views.
		fillInfo();
	}

	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		switch (id) {
		case R.id.add_familymember_return:
			finish();
			break;
		case R.id.add_familymember_head_layout:
			Intent intent = new Intent(this, SelectPictureActivity.class);
			intent.putExtra("intent_max_num", 1);
			startActivityForResult(intent, 1);
			break;
		case R.id.add_familymember_date_layout:
			showDialog();
			break;
		case R.id.add_familymember_bt_commit:
			// Nothing is uploaded or sent unless validation passes.
			if (paramsValidate()) {
				commitImgs();
			}
			break;
		case R.id.id_select_complete:
			dialog.dismiss();
			dateTxt.setText(wheelMain.getTime());
			break;
		default:
			break;
		}
	}

	private void fillInfo() {
		MemberInfo member = (MemberInfo) getIntent()
				.getSerializableExtra("member");
		ImageLoaderUtils.LoadImage(member.getPatientHeadPic(), headImg,
				R.drawable.boy60, R.drawable.boy60);
		nickName.setText(member.getPatientName());
		// Any sex other than "1", including null, checks the woman button, so one of the two is
		// always checked.
		if ("1".equals(member.getPatientSex())) {
			man.setChecked(true);
		} else {
			woman.setChecked(true);
		}
		// The stored birthday is epoch millis; a value of 0, which paramsValidate treats as unset,
		// still shows as the epoch date.
		Date birthDay = new Date(member.getPatientBirthday());
		dateTxt.setText(dateFormat.format(birthDay));
		add_familymember_mobile.setText(member.getPatientMobile());
		cardNum.setText(member.getIdCard());
	}

	private void commitImgs() {
		// With a picked picture, the upload comes first and its result becomes patientHeadPic;
		// without one, the member is posted directly and no loading dialog is shown.
		if (selectedPicture.size() > 0) {
			Utils.uploadImage(selectedPicture, new Utils.ImageUploadCallBack() {

				@Override
				public void onSuccess(String result) {
					ULog.e("uploadImage", result);
					commitToServer(result);
				}

				@Override
				public void onStart() {
					showLoading();
				}
			});
		} else {
			commitToServer(null);
		}

	}

	private void showDialog() {
		dialog = new Dialog(this, R.style.dialogstyle_width_full);
		View sview = View.inflate(this, R.layout.view_add_family_datescroll,
				null);
		mSelectComplete = (TextView) sview.findViewById(R.id.id_select_complete);
		mSelectComplete.setOnClickListener(this);
		wheelMain = new WheelMain(this, sview, false);
		Calendar calendar = Calendar.getInstance();
		// Hands the current year to WheelMain before initDateTimePicker builds the wheels.
		WheelMain.setEND_YEAR(calendar.get(Calendar.YEAR));
		String time = dateTxt.getText().toString();
		// Starts the wheel on the date already shown, falling back to today when dateTxt is not a
		// valid yyyy-MM-dd date.
		if (Utils.isDate(time, "yyyy-MM-dd")) {
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		wheelMain.initDateTimePicker(year, month, day);
		dialog.setContentView(sview);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.dialogstyle);
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The super call is made only for RESULT_OK results.
		if (resultCode == Activity.RESULT_OK) {
			selectedPicture.clear();
			ArrayList<String> selectedPictureTemp = (ArrayList<String>) data
					.getSerializableExtra("intent_selected_picture");
			selectedPicture.addAll(selectedPictureTemp);

			Bitmap bitmap = BitmapUtils.getBitmap(selectedPicture.get(0), 400);
			bitmapList.add(bitmap);
			headImg.setImageBitmap(bitmap);
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onSuccessResponse(String jsonString, int type) {
		try {
			// The reply must carry an "obj" JSON field; if parsing fails, the catch swallows it
			// and the screen stays open without broadcasting.
			String obj = new JSONObject(jsonString).getString("obj");
			Gson gson = new Gson();
			MemberInfo member = gson.fromJson(obj, MemberInfo.class);
			Intent intent = new Intent();
			intent.setAction("familyupdate");
			intent.putExtra("member", member);
			// Receivers of "familyupdate" get the server's copy of the member, not the form
			// values.
			lbm.sendBroadcast(intent);
			UpdateMemberActivity.this.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void commitToServer(String result) {
		MemberInfo member = (MemberInfo) getIntent()
				.getSerializableExtra("member");
		Map<String, String> map = new HashMap<String, String>();
		// patientId comes from the passed-in member, which identifies the record to update.
		map.put("patientId", member.getPatientId());
		String patientName = nickName.getText().toString().trim();
		map.put("patientName", patientName);
		// Defaults to "1", but fillInfo always checks one button, so the checks below decide the
		// value.
		String patientSex = "1";
		if (man.isChecked()) {
			patientSex = "1";
		} else if (woman.isChecked()) {
			patientSex = "0";
		}
		map.put("patientSex", patientSex);// 病人性别(0：女，1：男)
		String idCard = cardNum.getText().toString().trim();
		map.put("idCard", idCard);// 身份证号码
		// The birthday shown in dateTxt: the stored one, or the one picked on the wheel.
		String patientBirthday = dateTxt.getText().toString();
		map.put("patientBirthday", patientBirthday);// 病人生日 例：1980-1-1
		// The head picture is sent only when an upload returned a non-empty result, so the server
		// keeps the old picture otherwise.
		if (!Utils.isEmpty(result)) {
			map.put("patientHeadPic", result);
		}
		String patientMobile = add_familymember_mobile.getText().toString().trim();
		map.put("patientMobile", patientMobile);
		// The session token is read from FileStorage on each request.
		map.put("token", FileStorage.getInstance().getValue("token"));
		request(Common.UPDPATIENT, PUtils.requestMapParam4Http(map), 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles each bitmap kept for the preview, skipping nulls and any already recycled.
		for (Bitmap b : bitmapList) {
			if (null != b && !b.isRecycled()) {
				b.recycle();
			}
		}
	}

	/**
	 * Returns false after showing a toast for the first failing check: an empty name, a missing
	 * birthday, or a phone that Utils.isPhoneNumberValid rejects.
	 */
	private boolean paramsValidate() {
		if (Utils.isEmpty(nickName.getText().toString().trim())) {
			Toast.makeText(this, "请填写姓名", Toast.LENGTH_SHORT).show();
			nickName.requestFocus();
			return false;
		}
		MemberInfo member = (MemberInfo) getIntent()
				.getSerializableExtra("member");
		// A stored birthday of 0 counts as unset. In that case wheelMain is non-null only after
		// showDialog has run, so the user must have opened the date wheel at least once.
		if (member.getPatientBirthday() == 0) {
			if (wheelMain == null || Utils.isEmpty(wheelMain.getTime())) {
				Toast.makeText(this, "请选择出生日期", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		if (!Utils.isPhoneNumberValid(add_familymember_mobile.getText().toString().trim())) {
			Toast.makeText(this, "请正确的填写手机号", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

}
