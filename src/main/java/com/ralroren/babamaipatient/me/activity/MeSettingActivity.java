/*
 * Settings screen that opens the update-info and about pages, checks the version and logs the user
 * out. Logout takes two steps: a LOGINOUT request, then logOut() on either success or failure of
 * that request. logOut() sends a push-mapping cancel, wipes the stored session values, opens
 * LoginActivity and restarts SocketService. Replies are routed by request code in
 * onSuccessResponse and onMInvalidate.
 */
package com.ralroren.babamaipatient.me.activity;

import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.base.Constants;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.service.SocketService;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.activity.FragmentTabActivity;
import com.ralroren.babamaipatient.activity.LoginActivity;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.entity.UserInfo;
import com.ralroren.babamaipatient.utils.PUtils;
import com.umeng.message.UmengRegistrar;
import com.umeng.update.UmengUpdateAgent;

import java.util.HashMap;
import java.util.Map;

public class MeSettingActivity extends BaseActivity<JSONBaseEntity> {
	private LinearLayout backBtn;
	private Button logOut;
	private Intent intent;
	private RelativeLayout version;
	private RelativeLayout about;
	/**
	 * Request codes for routing replies. The three values differ, so each reply lands in its own
	 * case of both handlers.
	 */
	private static final int VERSION = 2;
	private static final int CANCELMAPPING = 0xFFFFFC;
	private static final int LOGOUT = 0xFFFFFD;
	private TextView versions_txt;
	private RelativeLayout rl;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_me_settings);

		logOut = (Button) findViewById(R.id.setting_exit);
		logOut.setOnClickListener(this);
		backBtn = (LinearLayout) findViewById(R.id.me_setting_return);
		version = (RelativeLayout) findViewById(R.id.setting_version);
		version.setOnClickListener(this);
		about = (RelativeLayout) findViewById(R.id.setting_about);
		backBtn.setOnClickListener(this);
		rl = (RelativeLayout) findViewById(R.id.setting_updateInfo);
		rl.setOnClickListener(this);
		about.setOnClickListener(this);
		versions_txt = (TextView) findViewById(R.id.versions_txt);
		// The version label is set once, when the view is built.
		versions_txt.setText("当前版本：" + PUtils.getVersion());
		initLoadProgressDialog();

	}

	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		Map<String, String> requestParams = new HashMap<String, String>();
		switch (id) {
		case R.id.me_setting_return:
			finish();
			break;
		case R.id.setting_updateInfo:
			intent = new Intent(MeSettingActivity.this, UpdateInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_about:
			intent = new Intent(MeSettingActivity.this, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_version:
			// The version check sends no parameters. Success means no newer version exists and
			// only shows a toast.
			request(Common.VERSION, PUtils.requestMapParam4Http(null), VERSION);
			break;
		case R.id.setting_exit:
			requestParams.put("token", FileStorage.getInstance().getValue("token"));

			// Sends the stored token. Local cleanup happens in the reply handlers, not here.
			request(Common.LOGINOUT, PUtils.requestMapParamHttp(requestParams), LOGOUT);
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccessResponse(String jsonString, int type) {
		super.onSuccessResponse(jsonString, type);
		switch (type) {
		case CANCELMAPPING:
			ULog.e("MeSettingActiviy", "推送注销成功！");
			break;
		case LOGOUT:
			ULog.e("MeSettingActiviy", "常规注销成功！");
			logOut();
			break;
		case VERSION:
			// A duration of 0 equals Toast.LENGTH_SHORT.
			Toast.makeText(this, "当前已是最新版本 ", 0).show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onMInvalidate(int m, int type) {
		// The loading indicator is hidden for every failure type before branching.
		hideLoading();
		switch (type) {
		case CANCELMAPPING:
			ULog.e("MeSettingActiviy", "推送注销失败！m = " + m);
			break;
		case LOGOUT:
			ULog.e("MeSettingActiviy", "常规注销失败！m = " + m);
			// A logout failure still runs logOut(), so the local session is cleared even when the
			// server call fails.
			logOut();
			break;
		case VERSION:
			// On a failed version check, only code -9997 triggers the Umeng update check.
			if (m == -9997) {
				UmengUpdateAgent.update(RalroRenApplication.getInstance());
			}
			break;

		}
	}

	private void logOut() {
		Map<String, String> requestMapParam4Http = new HashMap<String, String>();

		// User info must be read before current_userinfo is blanked below, because its uid goes
		// into the cancel-mapping request.
		UserInfo userinfo = FileStorage.getInstance().getObjectValue("current_userinfo", UserInfo.class);
		requestMapParam4Http.put("userId", userinfo.getUid());
		// The push registration id is sent as deviceId, so the mapping is cancelled for this
		// device.
		String registrationId = UmengRegistrar.getRegistrationId(RalroRenApplication.getInstance());

		requestMapParam4Http.put("deviceId", registrationId);
		request(Constants.CANCELMAPPING, PUtils.requestMapParam4Http(requestMapParam4Http), CANCELMAPPING);

		// Clears the session values. The unread counters are reset to "0" rather than blank.
		FileStorage.getInstance().saveValue("current_userinfo", "");
		FileStorage.getInstance().saveValue("token", "");
		FileStorage.getInstance().saveValue("askAnswerUnread", "0");
		FileStorage.getInstance().saveValue("orderUnread", "0");
		FileStorage.getInstance().saveValue("voucherUnread", "0");
		String loginType = FileStorage.getInstance().getValue("loginType");
		// loginType 1, 2 and 3 clear openId_qq, openId_wx and openId_wb respectively. Any other
		// non-empty value only clears loginType itself.
		if (!Utils.isEmpty(loginType)) {
			if (loginType.equals("1")) {
				FileStorage.getInstance().saveValue("openId_qq", "");
			} else if (loginType.equals("2")) {
				FileStorage.getInstance().saveValue("openId_wx", "");
			} else if (loginType.equals("3")) {
				FileStorage.getInstance().saveValue("openId_wb", "");
			}
			FileStorage.getInstance().saveValue("loginType", "");
		}

		Intent intent = new Intent();
		intent.putExtra("type", 2);

		intent.setClass(MeSettingActivity.this, LoginActivity.class);
		this.startActivity(intent);
		// The tab activity instance is finished, so leaving the login screen does not return to
		// the signed-in tabs.
		FragmentTabActivity.getInstance().finish();
		// 重启socket
		Intent intentSocketLogin = new Intent();
		intentSocketLogin.setClass(this, SocketService.class);
		intentSocketLogin.putExtra("isReg", false);
		// The socket service is restarted with isReg set to false.
		startService(intentSocketLogin);
		finish();
	}
}
