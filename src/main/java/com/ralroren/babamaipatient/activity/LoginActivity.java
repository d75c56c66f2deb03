/*
 * Signs the user in, either by phone number and password or through QQ, WeChat or Weibo, and then
 * loads the user's profile before moving on. Password login sends LOGIN and takes the reply's
 * "obj" as the token. Third-party replies (request types 4, 5, 6, 8, 9) or the "wx_login_action"
 * local broadcast supply a token too. Every path meets in updateLogin, which saves the token and
 * then requests the profile (GETUSERINFO). On success the profile is stored, handleLogin starts
 * the socket service and leaves the screen, and the push device id is registered. The passport and
 * passwd fields link pressEvent to updateLogin, so third-party logins save whatever was last typed
 * into the fields.
 */
package com.ralroren.babamaipatient.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.ralroren.babamaipatient.application.PatientApplication;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.entity.LoginStatusEntity;
import com.ralroren.babamaipatient.entity.UserInfoWapper;
import com.ralroren.babamaipatient.entity.loginEntity;
import com.ralroren.babamaipatient.utils.OpenAuthLogin;
import com.ralroren.babamaipatient.utils.PUtils;
import com.google.gson.Gson;
import com.umeng.message.UmengRegistrar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity<JSONBaseEntity> {
	private EditText username, password;
	private Button logintbtn, forgetpwdbtn, regbtn;
	private ImageView weixinbtn,weibobtn,qqbtn;
	private TextView cancel;
	/**
	 * Created in initView; it starts the third-party sign-ins and also receives every activity
	 * result from onActivityResult.
	 */
	private OpenAuthLogin oauth;
	/**
	 * Read from the text fields on each login-button press, before the empty checks. updateLogin
	 * saves them on every login path, so they stay null if the button was never pressed.
	 */
	private String passport;
	private String passwd;
	/**
	 * Time of the previous back press in milliseconds; 0 means no press yet.
	 */
	private long preTime;
	/**
	 * Request tags come back as requestType in onSuccessResponse. They share that space with the
	 * literal codes 4, 5, 6, 8 and 9, so a new tag must not reuse any of them.
	 */
	private static final int LOGIN = 1;
	private static final int GETUSERINFO = 2;
	private static final int REGMAPPING = 10;
	
	@Override
	public void initView() {
		// Must run before the findViewById calls, which look up views in this layout.
		setContentView(R.layout.activity_login_patient);

		initLoadProgressDialog();
		oauth = new OpenAuthLogin(this);
		username = (EditText) findViewById(R.id.login_phonenum);
		password = (EditText) findViewById(R.id.login_password);
		logintbtn = (Button) findViewById(R.id.login_log_btn);
		forgetpwdbtn = (Button) findViewById(R.id.login_forget_pwd);
		regbtn = (Button) findViewById(R.id.login_reg);
		weixinbtn = (ImageView) findViewById(R.id.login_weixin);
		weibobtn = (ImageView) findViewById(R.id.login_weibo);
		qqbtn = (ImageView) findViewById(R.id.login_qq);
		cancel = (TextView) findViewById(R.id.cancel);

		logintbtn.setOnClickListener(this);
		forgetpwdbtn.setOnClickListener(this);
		regbtn.setOnClickListener(this);
		weixinbtn.setOnClickListener(this);
		weibobtn.setOnClickListener(this);
		qqbtn.setOnClickListener(this);
		cancel.setOnClickListener(this);
		// The keyboard's Done action on the password field runs the same path as tapping the login
		// button.
		password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					logintbtn.performClick();
					handled = true;
				}
				return handled;
			}
		});
		// Registered through lbm here and unregistered in onDestroy.
		registerReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refills the fields from the values updateLogin saved. When both exist, password is
		// focused last, so the cursor ends in the password field.
		String uname = FileStorage.getInstance().getValue("username");
		if (!Utils.isEmpty(uname)) {
			username.setText(uname);
			username.requestFocus();
		}
		String pwd = FileStorage.getInstance().getValue("password");
		if (!Utils.isEmpty(pwd)) {
			password.setText(pwd);
			password.requestFocus();
		}
	}

	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("wx_login_action");
		// Only "wx_login_action" is listened for; its "token" and "openId" extras go straight to
		// updateLogin.
		lbm.registerReceiver(mWXLogin, intentFilter);
	}

	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);

		switch (id) {
		case R.id.cancel:
			// With the "ParamsUtils" extra false or absent, the tab screen is brought forward by
			// REORDER_TO_FRONT. With it true, this screen only finishes.
			if (!getIntent().getBooleanExtra("ParamsUtils", false)) {
				Intent mintent = new Intent();
				mintent.setClass(this, FragmentTabActivity.class);
				mintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(mintent);
			}
			// If the tab screen was left on index 2, it is reset to 0 before this screen closes.
			if (FragmentTabActivity.getInstance() != null && FragmentTabActivity.getInstance().currentIndex == 2)
				FragmentTabActivity.getInstance().currentIndex = 0;
			finish();
			break;
		case R.id.login_log_btn:// 登录
			passport = username.getText().toString();
			passwd = password.getText().toString();

			// An empty field only takes focus and no request is sent.
			if(Utils.isEmpty(passport)) {
				username.requestFocus();
				break;
			}
			if(Utils.isEmpty(passwd)) {
				password.requestFocus();
				break;
			}

			Map<String, String> params = new HashMap<String, String>();
			params.put("passport", passport);
			params.put("password", passwd);
			request(Common.LOGININ, PUtils.requestMapParamHttp(params), LOGIN);
			break;
		case R.id.login_forget_pwd:// 忘记密码
			Intent mintent = new Intent();
			mintent.setClass(this, FindPwdActivity.class);
			startActivity(mintent);
			break;
		case R.id.login_reg:// 注册
			Intent intent = new Intent();
			intent.setClass(this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.login_weixin:// 微信
			// The provider numbers used here (2 WeChat, 3 Weibo, 1 QQ) are the loginType values
			// that updateLogin maps to openId_wx, openId_wb and openId_qq.
			oauth.OpenIDOAuthLogin(2);
			break;
		case R.id.login_weibo:// 微博
			oauth.OpenIDOAuthLogin(3);
			break;
		case R.id.login_qq:// qq
			oauth.OpenIDOAuthLogin(1);
			break;

		default:
			break;
		}

	}


	
	private BroadcastReceiver mWXLogin = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			updateLogin(intent.getStringExtra("token"), intent.getStringExtra("openId"));
		}

	};
	
	/**
	 * The token and credentials are persisted before the profile request. A stored loginType such
	 * as "2" with openId "abc" saves openId_wx = abc, and values outside 1–3 save no openId. A
	 * non-numeric loginType throws in parseInt; the catch swallows it, which also skips the
	 * profile request.
	 */
	private void updateLogin(String token, String openId) {
		try {
			String loginType = FileStorage.getInstance().getValue("loginType");
			FileStorage.getInstance().saveValue("token", token);
			FileStorage.getInstance().saveValue("username", passport);
			FileStorage.getInstance().saveValue("password", passwd);

			if (!Utils.isEmpty(loginType)) {
				switch (Integer.parseInt(loginType)) {
				case 1:
					FileStorage.getInstance().saveValue("openId_qq", openId);
					break;
				case 2:
					FileStorage.getInstance().saveValue("openId_wx", openId);
					break;
				case 3:
					FileStorage.getInstance().saveValue("openId_wb", openId);
					break;
				}
			}

			Map<String, String> params = new HashMap<String, String>();
			params.put("token", token);
			// Uses requestMapParam4Http, unlike the login request, which uses requestMapParamHttp.
			request(Common.GET_USERINFO_BY_TOKEN, PUtils.requestMapParam4Http(params), GETUSERINFO);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onSuccessResponse(String jsonString, int requestType) {
		super.onSuccessResponse(jsonString, requestType);
		try {
			Gson gson = new Gson();
			switch (requestType) {
			case LOGIN:
				// The token is the string in "obj"; a password login has no openId, so "" is
				// passed.
				JSONObject jsonObject = new JSONObject(jsonString);
				String token = jsonObject.getString("obj");
				updateLogin(token, "");
				break;
			// For codes 6, 5 and 8, a bound account logs in at once with the returned token and
			// openId. Otherwise the flow goes on with that provider's oauth login: wx for 6, qq
			// for 5, wb for 8.
			case 6:
				LoginStatusEntity wxls = gson.fromJson(jsonString,
						LoginStatusEntity.class);
				if (wxls.getObj().isBinding())
					updateLogin(wxls.getObj().getToken(), wxls.getObj().getOpenId());
				else 
					oauth.wxLogin();
				break;
			case 5:
				LoginStatusEntity qls = gson.fromJson(jsonString,
						LoginStatusEntity.class);
				if (qls.getObj().isBinding())
					updateLogin(qls.getObj().getToken(), qls.getObj().getOpenId());
				else 
					oauth.qqLogin();
				break;
			case 8:
				LoginStatusEntity wbls = gson.fromJson(jsonString,
						LoginStatusEntity.class);
				if (wbls.getObj().isBinding())
					updateLogin(wbls.getObj().getToken(), wbls.getObj().getOpenId());
				else 
					oauth.wbLogin();
				break;
			// Codes 9 and 4 carry a loginEntity, whose openId getter is getOpenid.
			case 9:
				loginEntity wbInfo = gson.fromJson(jsonString, loginEntity.class);
				updateLogin(wbInfo.getObj().getToken(), wbInfo.getObj().getOpenid());
				break;
			case 4:
				loginEntity qqInfo = gson.fromJson(jsonString, loginEntity.class);
				updateLogin(qqInfo.getObj().getToken(), qqInfo.getObj().getOpenid());
				break;
			case GETUSERINFO:
				ULog.e("LoginActivity", "获取登录人员信息成功");
				UserInfoWapper userInfoWapper = gson.fromJson(jsonString, UserInfoWapper.class);
				// Stored as an object under "current_userinfo".
				FileStorage.getInstance().saveObjectValue(
						"current_userinfo", userInfoWapper.getObj());
				// 发送跳转
				handleLogin();

				// 推送注册到server
				Map<String, String> params2 = new HashMap<String, String>();
				// Read back from storage, where updateLogin wrote it earlier.
				params2.put("token", FileStorage.getInstance().getValue("token"));
				params2.put("deviceId", UmengRegistrar.getRegistrationId(RalroRenApplication.getInstance()));
				requestNoProcessBar(Constants.REGMAPPING, PUtils.requestMapParam4Http(params2), REGMAPPING);
				break;
			case REGMAPPING:
				ULog.e("LoginActivity", "推送注册到server成功");
				break;

			}
		} catch (Exception e) {
			// Any failure, such as a missing "obj" or a null getObj(), is printed and dropped
			// here.
			e.printStackTrace();
		}
	}

	private void handleLogin() {
		tryToConnection();

		// When "ParamsUtils" is true, a "loginagain" local broadcast goes out instead of opening
		// the tab screen.
		if (!getIntent().getBooleanExtra("ParamsUtils", false)) {
			Intent mintent = new Intent();
			mintent.setClass(this, FragmentTabActivity.class);
			mintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(mintent);
		} else {
			Intent mintent = new Intent();
			mintent.setAction("loginagain");
			lbm.sendBroadcast(mintent);
		}
		finish();
	}
	
	@Override
	public void onMInvalidate(int requestCode, int statusCode) {
		// Only -61 (wrong password) and -60 (unknown account) get a dialog here and focus the
		// matching field; other codes go to the base class.
		if (requestCode == -61 || requestCode == -60) {
			hideLoading();
			String message = "";
			switch (requestCode) {
			case -61:
				message = "密码错误，请重新输入";
				password.requestFocus();
				break;
			case -60:
				message = "账号不存在，请先注册";
				username.requestFocus();
				break;
			}
			// The dialog cannot be dismissed with back; only its OK button closes it.
			new AlertDialog.Builder(this)
					.setTitle("登录错误")
					.setMessage(message)
					.setCancelable(false)
					.setPositiveButton("确定", null)
					.show();
		} else {
			super.onMInvalidate(requestCode, statusCode);
		
			
		}
		
	}

	@Override
	public void onBackPressed() {
		long currentTimeStamp = System.currentTimeMillis();
		// Two presses less than 2000 ms apart exit the app. For example, presses at 1000 and 2500
		// differ by 1500 and exit. The preTime != 0 check keeps the first press from exiting.
		if (preTime !=0 && currentTimeStamp - preTime < 2000) {
			PatientApplication.getInstance().exit();
		}
		preTime = currentTimeStamp;
		Toast.makeText(this, "再按一次退出把把脉", 0).show();
	}

	/**
	 * Started once the profile has loaded, from handleLogin.
	 */
	private void tryToConnection() {
		Intent intent = new Intent();
		intent.setClass(this, SocketService.class);
		startService(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		lbm.unregisterReceiver(mWXLogin);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to OpenAuthLogin once initView has created it.
		if (oauth != null)
			oauth.onActivityResult(requestCode, resultCode, data);
	}
}
