/*
 * Runs password recovery as two screens inside one activity by swapping the content view. The
 * first screen takes a phone number and code: the code button checks the number and requests a
 * code, and a success starts the button's countdown. The next button submits phone and code, and a
 * success inflates the new-password layout and binds its fields. The confirm button checks the
 * passwords and sends them with phoneNum and checkcode, which earlier steps stored, so the steps
 * must run in that order. Each request's action id routes the reply to the matching case in
 * onSuccessResponse or onMInvalidate.
 */
package com.ralroren.babamaipatient.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.TimeCount;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.utils.PUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FindPwdActivity extends BaseActivity<JSONBaseEntity> {
	private TimeCount tc;
	private View pwd_view_1, pwd_view_find;
	private EditText pwd_view_1_phoneNum, pwd_view_2_code, pwd_find_newpwd,
			pwd_find_confirmpwd;
	private LayoutInflater inflater;
	private Button pwd_view_1_netxBtn, pwd_view_2_codeBtn, pwd_find_sureBtn;
	private LinearLayout pwd_view_1_back, find_pwd_back;

	private static final int SEND = 1;
	private static final int CHECK = 2;
	private static final int UPDATE = 3;
	private static final int verifyPhoneNum = 4;
	private static final int verifyPhoneNumAndCode = 5;
	private String password;
	private String checkcode;
	private String phoneNum;
	private String code;
	private AlertDialog alertDialog;
	@Override
	public void initView() {
		super.initView();
		inflater = LayoutInflater.from(this);
		initLoadProgressDialog();
		setPwd1View();
		// Built after setPwd1View because it needs pwd_view_2_codeBtn, which is still null before
		// then; the arguments are 40000 ms and 1000 ms.
		tc = new TimeCount(40000, 1000, pwd_view_2_codeBtn,this);
	}

	private void setPwd1View() {
		pwd_view_1 = inflater.inflate(R.layout.activity_change_pwd_1_u, null);
		setContentView(pwd_view_1);
		pwd_view_1_phoneNum = (EditText) pwd_view_1
				.findViewById(R.id.chang_pwd_1_phonenum_u);
		pwd_view_1_netxBtn = (Button) pwd_view_1
				.findViewById(R.id.chang_pwd_1_next_btn_u);
		pwd_view_1_back = (LinearLayout) pwd_view_1
				.findViewById(R.id.change_pwd_1_return_u);
		pwd_view_2_code = (EditText) pwd_view_1
				.findViewById(R.id.chang_pwd_2_identify_code_u);
		// Fills in the stored username as the phone number and moves focus to the code field, so a
		// returning user only enters the code.
		if (!Utils.isEmpty(FileStorage.getInstance().getValue("username"))) {
			pwd_view_1_phoneNum.setText(FileStorage.getInstance().getValue(
					"username"));
			pwd_view_2_code.requestFocus();
		}
		pwd_view_2_codeBtn = (Button) pwd_view_1
				.findViewById(R.id.chang_pwd_2_icode_btn_u);
		pwd_view_1_netxBtn.setOnClickListener(this);
		pwd_view_1_back.setOnClickListener(this);
		pwd_view_2_codeBtn.setOnClickListener(this);
	}

	/**
	 * Checks only the character count, so "1380013800" (10 characters) fails and any 11 characters
	 * pass. The dialog is kept in alertDialog so its button listener can dismiss it.
	 */
	private boolean verifyPhoneNum() {
		boolean b = true;
		// This local shadows the phoneNum field, so this check leaves the field unchanged.
		String phoneNum = pwd_view_1_phoneNum.getText().toString();
		if (phoneNum.length() != 11) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("手机号码输入错误,请重试！");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							alertDialog.dismiss();
						}
					});
			alertDialog = builder.create();
			alertDialog.show();
			b = false;
		}
		return b;
	}

	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		Map<String, String> map;
		switch (id) {
		case R.id.change_pwd_1_return_u:
			finish();
			break;
		// 发送验证码
		case R.id.chang_pwd_2_icode_btn_u:
			if (verifyPhoneNum()) {
				map = new HashMap<String, String>();
				map.put("phone", pwd_view_1_phoneNum.getText().toString());
				// The verifyPhoneNum action id sends the reply to the countdown case on success
				// and to the unknown-account check on failure.
				request(Common.VERIFYPHONEURL,
						PUtils.requestMapParam4Http(map), verifyPhoneNum);
			}

			break;
		// 下一步
		case R.id.chang_pwd_1_next_btn_u:
			// The field keeps the trimmed number at the moment next is pressed; the update request
			// later sends it as "passport".
			phoneNum = pwd_view_1_phoneNum.getText().toString().trim();
			code = pwd_view_2_code.getText().toString().trim();
			if (Utils.isEmpty(phoneNum)) {
				Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();

			} else if (Utils.isEmpty(code)) {
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			} else {
				map = new HashMap<String, String>();
				map.put("phone", phoneNum);
				map.put("code",code);
				request(Common.VERIFYURL, PUtils.requestMapParam4Http(map),
						verifyPhoneNumAndCode);
			}
			break;
		// 下一步返回
		case R.id.find_pwd_return_u:
			finish();
			break;
		// 输入全部完成点击确定
		case R.id.find_pwd_sure_btn_u:
			// Length is tested after trimming, so "  abc12 " counts as 5 and is rejected, leaving
			// the user on the password screen.
			if (pwd_find_newpwd.getText().toString().trim().length() < 6) {
				Toast.makeText(this, "密码长度至少6位", Toast.LENGTH_SHORT).show();
				return;
			}
			// This comparison is untrimmed, so "abcdef " and "abcdef" mismatch and both fields are
			// cleared, while the value sent is the trimmed confirmation.
			if (!(pwd_find_newpwd.getText().toString()
					.equals(pwd_find_confirmpwd.getText().toString()))) {
				Toast.makeText(this, "两次密码输入不一致，请重试！", Toast.LENGTH_SHORT)
						.show();
				pwd_find_newpwd.setText("");
				pwd_find_confirmpwd.setText("");
				pwd_find_newpwd.requestFocus();
				return;
			} else {
				password = pwd_find_confirmpwd.getText().toString().trim();
			}
			// checkcode here is the code read from the first screen when verification succeeded.
			map = new HashMap<String, String>();
			map.put("passport", phoneNum);
			map.put("newpass", password);
			map.put("checkcode", checkcode);
			request(Common.UPDATEPASSWORD, PUtils.requestMapParamHttp(map),
					UPDATE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccessResponse(String result, int actionId) {
		super.onSuccessResponse(result, actionId);
		switch (actionId) {
		// 验证码已发送
		case SEND:
			try {
				JSONObject j = new JSONObject(result);
				j = j.getJSONObject("d");
				checkcode = j.getString("checkcode");
				pwd_view_2_code.setText(checkcode);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// 判断验证码是否相符
		case CHECK:
			try {
				checkcode = pwd_view_2_code.getText().toString().trim();
				pwd_view_find = inflater.inflate(
						R.layout.activity_find_pwd_u, null);
				setContentView(pwd_view_find);
				pwd_find_newpwd = (EditText) pwd_view_find
						.findViewById(R.id.find_pwd_new_u);
				pwd_find_confirmpwd = (EditText) pwd_view_find
						.findViewById(R.id.find_pwd_renew_u);
				pwd_find_sureBtn = (Button) pwd_view_find
						.findViewById(R.id.find_pwd_sure_btn_u);
				find_pwd_back = (LinearLayout) pwd_view_find
						.findViewById(R.id.find_pwd_return_u);
				pwd_find_sureBtn.setOnClickListener(this);
				find_pwd_back.setOnClickListener(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// 修改成功
		case UPDATE:
			try {
				Toast.makeText(this, "密码修改成功，请重新登录！", Toast.LENGTH_SHORT).show();
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case verifyPhoneNum:
			try {
				// The countdown starts only after the server accepts the phone number, not when
				// the button is pressed.
				tc.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case verifyPhoneNumAndCode:
			try {
				// The code is saved before the view swap so the final update request can send it
				// as "checkcode".
				checkcode = pwd_view_2_code.getText().toString().trim();
				pwd_view_find = inflater.inflate(
						R.layout.activity_find_pwd_u, null);
				// This replaces the whole first screen; the second screen's return button finishes
				// the activity rather than going back to the first screen.
				setContentView(pwd_view_find);
				pwd_find_newpwd = (EditText) pwd_view_find
						.findViewById(R.id.find_pwd_new_u);
				pwd_find_confirmpwd = (EditText) pwd_view_find
						.findViewById(R.id.find_pwd_renew_u);
				pwd_find_sureBtn = (Button) pwd_view_find
						.findViewById(R.id.find_pwd_sure_btn_u);
				find_pwd_back = (LinearLayout) pwd_view_find
						.findViewById(R.id.find_pwd_return_u);
				pwd_find_sureBtn.setOnClickListener(this);
				find_pwd_back.setOnClickListener(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onMInvalidate(int inResult, int actionId) {
		hideLoading();
		switch (actionId) {
		case verifyPhoneNum:
			if (inResult == -60) {
				Toast.makeText(this, "账号不存在，请先注册", Toast.LENGTH_SHORT).show();
			}
			break;
		case verifyPhoneNumAndCode:
			if(inResult == -5){
				Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
