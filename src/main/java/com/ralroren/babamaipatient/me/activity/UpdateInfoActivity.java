/*
 * Lets the signed-in user edit their own profile: nickname, sex, birthday, ID card, mobile and
 * avatar. initView reads the stored "current_userinfo" UserInfo and fills the form from it, and
 * pressEvent handles the back, avatar, birthday-wheel and save clicks. Save copies the form into
 * sexStr, nameStr and birthdayStr, then uploads selectedPicture through Utils.uploadImage. The
 * upload's success result is handed to commitToServer, which posts Common.UPDATEUSERINFO.
 * onSuccessResponse then writes those same captured fields back onto userInfo and persists it, so
 * the fields set at save time are state shared between the two steps.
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
import com.ralroren.ralroren.view.RoundImageView;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.entity.UserInfo;
import com.ralroren.babamaipatient.utils.PUtils;
import com.ralroren.babamaipatient.utils.WheelMain;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateInfoActivity extends BaseActivity<JSONBaseEntity> {
	private LinearLayout back;
	private RelativeLayout headLayout;
	private RoundImageView headImg;
	private EditText nameEdt;
	private RadioButton sexman, sexwoman;
	private TextView ageEdt;
	private EditText cardNum;

	private Button saveBtn;

	/**
	 * Set when save is pressed and read again in onSuccessResponse, so they must still hold the
	 * submitted values when the response arrives.
	 */
	private String sexStr;
	private String nameStr;
	private String birthdayStr;
	private String headUrl;
	private String userIconStr;
	private UserInfo userInfo;
	/**
	 * Converts between the "yyyy-MM-dd" text shown in ageEdt and a Date, both to seed the wheel
	 * and to turn the birthday into epoch milliseconds before storing it.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private RelativeLayout birthdayLayout;
	private Dialog birthdayDialog;
	private WheelMain wheelMain;
	private TextView mSelectComplete;
	/**
	 * Holds the picture path chosen in SelectPictureActivity; onActivityResult replaces its
	 * contents, and save passes it to the upload.
	 */
	private ArrayList<String> selectedPicture = new ArrayList<String>();
	/**
	 * Keeps every avatar bitmap decoded on this screen so onDestroy can recycle them.
	 */
	private List<Bitmap> bitmapList = new ArrayList<Bitmap>();

	private EditText updateinfo_phone_edt;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_updateinfo);
		// 用户绑定信息
		userInfo = FileStorage.getInstance().getObjectValue(
				"current_userinfo", UserInfo.class);
		initLoadProgressDialog();
		back = (LinearLayout) findViewById(R.id.login_return);
		headLayout = (RelativeLayout) findViewById(R.id.updateinfo_head);
		headImg = (RoundImageView) findViewById(R.id.updateinfo_head_img);
		nameEdt = (EditText) findViewById(R.id.updateinfo_name_edt);
		sexman = (RadioButton) findViewById(R.id.updateinfo_sex_man);
		sexwoman = (RadioButton) findViewById(R.id.updateinfo_sex_woman);
		ageEdt = (TextView) findViewById(R.id.updateinfo_age_edt);
		cardNum = (EditText) findViewById(R.id.updateinfo_cardnum_edt);
		updateinfo_phone_edt = (EditText) findViewById(R.id.updateinfo_phone_edt);
		saveBtn = (Button) findViewById(R.id.updateinfo_save_btn);
		birthdayLayout = (RelativeLayout) findViewById(R.id.updateinfo_birth_layout);

		if (!Utils.isEmpty(userInfo.getNickname())) {
			nameEdt.setText(userInfo.getNickname());
			// Moves the cursor to the end of the prefilled nickname.
			nameEdt.setSelection(nameEdt.getText().toString().length());
		}

		// "1" checks the man button and "0" checks the woman button; any other value leaves both
		// unchecked, so sexStr stays null until the user picks one.
		if (!Utils.isEmpty(userInfo.getSex())
				&& userInfo.getSex().equals("1")) {
			sexman.setChecked(true);
		} else if (!Utils.isEmpty(userInfo.getSex())
				&& userInfo.getSex().equals("0")) {
			sexwoman.setChecked(true);
		}

		if (!Utils.isEmpty(userInfo.getUserIcon())) {
			ImageLoaderUtils.LoadImage(userInfo.getUserIcon(), headImg,
					R.drawable.boy120, R.drawable.boy120);
		} else {
			headImg.setImageResource(R.drawable.boy120);
		}
		// The stored birthday is an epoch-millisecond string, the same form onSuccessResponse
		// writes, and it is shown as yyyy-MM-dd.
		if (!Utils.isEmpty(userInfo.getBirthday())) {
			ageEdt.setText(Utils.getYTDTime(
					Long.parseLong(userInfo.getBirthday()), "yyyy-MM-dd"));
		}

		if (!Utils.isEmpty(userInfo.getIdCard())) {
			cardNum.setText(userInfo.getIdCard());
		}

		if (!Utils.isEmpty(userInfo.getMobile())) {
			updateinfo_phone_edt.setText(userInfo.getMobile());
		}

		back.setOnClickListener(this);
		headLayout.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		birthdayLayout.setOnClickListener(this);
	}

	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		switch (id) {
		case R.id.login_return:
			finish();
			break;
		case R.id.updateinfo_head:
			Intent intent = new Intent(this, SelectPictureActivity.class);
			// Limits the picker to one image; onActivityResult does not check request code 1.
			intent.putExtra("intent_max_num", 1);
			startActivityForResult(intent, 1);
			break;
		case R.id.updateinfo_birth_layout:
			birthdayDialog = new Dialog(this, R.style.dialogstyle_width_full);
			View sview = View.inflate(this, R.layout.view_add_family_datescroll,
					null);
			mSelectComplete = (TextView) sview
					.findViewById(R.id.id_select_complete);
			mSelectComplete.setOnClickListener(this);
			wheelMain = new WheelMain(this, sview, false);
			Calendar calendar = Calendar.getInstance();
			String time = ageEdt.getText().toString();
			// A valid date already in ageEdt becomes the wheel's start; otherwise the wheel opens
			// on today's date.
			if (Utils.isDate(time, "yyyy-MM-dd")) {
				try {
					calendar.setTime(dateFormat.parse(time));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			int year = calendar.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, so May arrives here as 4.
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			wheelMain.initDateTimePicker(year, month, day);
			birthdayDialog.setContentView(sview);
			birthdayDialog.setCanceledOnTouchOutside(true);
			Window window = birthdayDialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			window.setWindowAnimations(R.style.dialogstyle);
			birthdayDialog.show();
			break;
		case R.id.updateinfo_save_btn:

			// When neither button is checked, sexStr keeps its previous value, which is null on
			// the first save.
			if (sexman.isChecked()) {
				sexStr = "1";
			}
			if (sexwoman.isChecked()) {
				sexStr = "0";
			}

			nameStr = nameEdt.getText().toString().trim();
			birthdayStr = ageEdt.getText().toString().trim();
			// The profile is posted only from onSuccess, so the uploaded image result becomes the
			// userIcon value; onStart shows the loading dialog that commitToServer hides on a bad
			// phone number.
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

			break;
		case R.id.id_select_complete:
			birthdayDialog.dismiss();
			// The picked date only updates the label; it is submitted when save is pressed.
			ageEdt.setText(wheelMain.getTime());
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			selectedPicture.clear();
			// Clears the old selection first, so only the newest pick is uploaded and the first
			// path becomes the avatar preview.
			ArrayList<String> selectedPictureTemp = (ArrayList<String>) data
					.getSerializableExtra("intent_selected_picture");
			selectedPicture.addAll(selectedPictureTemp);

			Bitmap head = BitmapUtils.getBitmap(selectedPicture.get(0), 400);
			bitmapList.add(head);
			headImg.setImageBitmap(head);
		}
	}

	@Override
	public void onSuccessResponse(String jsonString, int type) {
		try {
			// The toast is shown before the local copy is updated.
			Toast.makeText(UpdateInfoActivity.this, "修改成功", Toast.LENGTH_SHORT)
					.show();
			
			if (!Utils.isEmpty(nameStr)) {
				userInfo.setNickname(nameStr);
			}

			if (!Utils.isEmpty(userIconStr)) {
				userInfo.setUserIcon(userIconStr);
			}
			if (!Utils.isEmpty(sexStr)) {
				userInfo.setSex(sexStr);
			}
			if (!Utils.isEmpty(birthdayStr)) {
				// Stores the birthday as epoch millis, the form initView parses. For example,
				// "1990-05-01" becomes the millisecond value of local midnight on that day.
				userInfo.setBirthday(String.valueOf(dateFormat
						.parse(birthdayStr).getTime()));
			}

			// Runs after the userIconStr branch, so an uploaded image URL wins.
			if (!Utils.isEmpty(headUrl)) {
				userInfo.setUserIcon(headUrl);
			}
			
			if (!Utils.isEmpty(cardNum.getText().toString().trim())) {
				userInfo.setIdCard(cardNum.getText().toString().trim());
			}
			
			if (!Utils.isEmpty(updateinfo_phone_edt.getText().toString().trim())) {
				userInfo.setMobile(updateinfo_phone_edt.getText().toString().trim());
			}
			// Persisting here is what makes the next initView show the edited values.
			FileStorage.getInstance().saveObjectValue("current_userinfo",
					userInfo);

		} catch (Exception e) {
			// A parse failure of birthdayStr lands here, which skips the setters after it and the
			// save.
			e.printStackTrace();
		}
	}

	private void commitToServer(String imgPath) {
		// An empty phone passes this check; any other entry must be exactly 11 characters, for
		// example "1380013800" with 10 characters is rejected.
		if(updateinfo_phone_edt.getText().toString().length() > 0 && updateinfo_phone_edt.getText().toString().length() != 11){
			Toast.makeText(this, "请正确的输入手机号", Toast.LENGTH_SHORT).show();
			hideLoading();
			return;
		}
		// Remembered so onSuccessResponse can store the uploaded image as the user icon.
		headUrl = imgPath;
		Map<String, String> map = new HashMap<String, String>();
		if (!Utils.isEmpty(nameStr)) {
			map.put("nickname", nameStr);
		}
		// The icon is always put, while the other profile fields are only sent when they are
		// non-empty.
		map.put("userIcon", imgPath);

		if (!Utils.isEmpty(sexStr)) {
			map.put("sex", sexStr);
		}
		if (!Utils.isEmpty(birthdayStr)) {
			map.put("birthday", birthdayStr);
		}
		if (!Utils.isEmpty(cardNum.getText().toString().trim())) {
			map.put("idCard", cardNum.getText().toString().trim());
		}
		if (!Utils.isEmpty(updateinfo_phone_edt.getText().toString().trim())) {
			map.put("mobile", updateinfo_phone_edt.getText().toString().trim());
		}
		map.put("token", FileStorage.getInstance().getValue("token"));

		// Request type 0; the reply is handled in onSuccessResponse.
		request(Common.UPDATEUSERINFO, PUtils.requestMapParam4Http(map),
				0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (Bitmap b : bitmapList) {
			if (null != b && !b.isRecycled()) {
				b.recycle();
			}
		}
	}

}
