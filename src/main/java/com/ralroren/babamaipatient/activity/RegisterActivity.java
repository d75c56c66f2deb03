/*
 * Registers a patient account from a phone number, a password, an SMS verification code and an
 * agreement checkbox. The code button checks that the trimmed number has 11 characters and sends
 * VERIFYPHONENUM. Only a successful reply starts the 40-second countdown on the button. The
 * register button validates all fields and sends REGUSER. On success it stores the token taken
 * from "obj", starts SocketService, and hands the phone number and password to
 * RegPatientInfoActivity. Server codes -62 and -63 are handled here, and any other code goes to
 * BaseActivity.
 */
package com.ralroren.babamaipatient.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.base.Constants;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.service.SocketService;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.TimeCount;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.utils.PUtils;
import com.ralroren.babamaipatient.webview.PulseHallWebViewActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity<JSONBaseEntity> {
    private static final String TAG = "RegisterActivity";
    /**
     * Request-type codes routed by onSuccessResponse and onMInvalidate; the verify code is the
     * only type that gets its own error toasts.
     */
    private static final int verifyPhoneNumFlag = 5;
    private static final int REG = 4;

    private EditText passportet;
    private EditText passwdet;
    private EditText checkcodeet;
    private String passport;
    private String passwd;

    private ImageView potocal_img;
    private Button regbtn;
    private LinearLayout backbtn;
    private Button checkcodebtn;
    private String codeNum;
    /**
     * Both flags start true, so the touch listeners below do nothing while these stay true.
     */
    private boolean isStopTime = true;
    private boolean ispassStopTime = true;

    private String token;
    /**
     * tc drives the countdown shown on the code button: 40000 ms in total, ticking every 1000 ms,
     * or 40 ticks.
     */
    private TimeCount tc;
    private TimeCount time;
    private LinearLayout regPrompt;

    private TextView potocal;
    /**
     * The agreement starts accepted; the image click toggles this flag and its icon, and
     * registration is refused while it is false.
     */
    private boolean isPotocalCheck = true;
    private LinearLayout potocal_layout;

    @Override
    public void initView() {
        super.initView();
        initLoadProgressDialog();
        setContentView(R.layout.activity_register);
        //        定义了隐藏的图标
        regPrompt = (LinearLayout) findViewById(R.id.reg_prompt);
        regPrompt.setVisibility(View.GONE);
        passportet = (EditText) findViewById(R.id.reg_phonenum);
        passwdet = (EditText) findViewById(R.id.reg_password);
        checkcodeet = (EditText) findViewById(R.id.reg_identifying_code);
        regbtn = (Button) findViewById(R.id.reg_sure_btn);
        backbtn = (LinearLayout) findViewById(R.id.reg_return);
        checkcodebtn = (Button) findViewById(R.id.reg_icode_btn);

        tc = new TimeCount(40000, 1000, checkcodebtn, this);

        potocal = (TextView) findViewById(R.id.reg_patien_potocal_txt);
        potocal_layout = (LinearLayout) findViewById(R.id.reg_patien_potocal_layout);
        potocal_img = (ImageView) findViewById(R.id.reg_patien_potocal_img);
        potocal_layout.setVisibility(View.VISIBLE);

        potocal_img.setOnClickListener(this);
        potocal.setOnClickListener(this);

        potocal.setOnClickListener(this);
        regbtn.setOnClickListener(this);
        backbtn.setOnClickListener(this);
        checkcodebtn.setOnClickListener(this);
        // On ACTION_DOWN with a running timer, the countdown is cancelled and onFinish is called
        // directly to restore the button. Returning false lets the EditText still take focus and
        // place the cursor.
        passportet.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!isStopTime) {
                        ULog.d(TAG, "onTouch");
                        time.cancel();// 停止计时
                        time.onFinish();// 回复初始状态

                        isStopTime = true;
                    }
                }
                return false;
            }
        });
        // Same reset behaviour for the password field, gated on ispassStopTime; returning false
        // keeps normal touch handling.
        passwdet.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!ispassStopTime) {
                        ULog.d(TAG, "onTouch");
                        time.cancel();// 停止计时
                        time.onFinish();// 回复初始状态

                        isStopTime = true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void pressEvent(int id) {
        super.pressEvent(id);
        switch (id) {
            case R.id.reg_return:
                finish();
                break;
            // Sends the verification request only if the number passes the length check; the
            // countdown itself starts later in onSuccessResponse.
            case R.id.reg_icode_btn:
                countDown();
                break;

            case R.id.reg_patien_potocal_img:
                if (isPotocalCheck) {
                    isPotocalCheck = false;
                    potocal_img.setImageResource(R.drawable.uncheck);
                } else if (!isPotocalCheck) {
                    isPotocalCheck = true;
                    potocal_img.setImageResource(R.drawable.check);
                }
                break;
            // Opens the agreement text in a web view, using the path under Constants.URL_HEAD_2
            // passed in the "url" extra.
            case R.id.reg_patien_potocal_txt:
                Intent intent1 = new Intent();
                intent1.putExtra("url", Constants.URL_HEAD_2 + "/mobile/serviceitem.html");
                intent1.setClass(this, PulseHallWebViewActivity.class);
                startActivity(intent1);
                break;
            case R.id.reg_sure_btn:
                passport = passportet.getText().toString().trim();
                passwd = passwdet.getText().toString().trim();
                codeNum = checkcodeet.getText().toString().trim();

                // Checks run in this order and stop at the first failure: phone, password,
                // password length, agreement, then code. For example, password "abc12" has length
                // 5 and fails the length check before the agreement is looked at.
                if (Utils.isEmpty(passport)) {
                    passportet.setText("");
                    passportet.requestFocus();
                    Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (Utils.isEmpty(passwd)) {
                    passwdet.setText("");
                    passwdet.requestFocus();
                    Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (passwdet.getText().toString().trim().length() < 6) {
                    passwdet.requestFocus();
                    Toast.makeText(this, "密码长度至少6位", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (!isPotocalCheck) {
                    Toast.makeText(this, "请同意把把脉协议", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (Utils.isEmpty(codeNum)) {
                    checkcodeet.setText("");
                    checkcodeet.requestFocus();
                    Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }

                Map<String, String> map = new HashMap<String, String>();
                map.put("passport", passport);
                map.put("password", passwd);
                map.put("checkcode", codeNum);
                // Sent only after every check passes; the reply arrives in onSuccessResponse with
                // type REG.
                request(Common.REGUSER, PUtils.requestMapParamHttp(map), REG);
                break;
            default:
                break;
        }
    }


    @Override
    public void onSuccessResponse(String jsonString, int type) {
        // Any parse error or missing "obj" key is caught and printed, leaving the user on this
        // screen with nothing navigated.
        try {
            switch (type) {
                case REG:
                    JSONObject json = new JSONObject(jsonString);
                    token = json.getString("obj");
                    // Saved under "token", which RegPatientInfoActivity reads for its profile and
                    // user-info requests, so it must be stored before that screen starts.
                    FileStorage.getInstance().saveValue("token", token);
                    tryToConnectToSocket();
                    Intent intent = new Intent();
                    intent.setClass(this, RegPatientInfoActivity.class);
                    // RegPatientInfoActivity sends "username" as the mobile number and later
                    // persists both extras.
                    intent.putExtra("username", passport);
                    intent.putExtra("password", passwd);
                    startActivity(intent);
                    finish();
                    break;
                // The countdown starts only after the server accepts the number; a rejected number
                // goes to onMInvalidate instead and the button stays usable.
                case verifyPhoneNumFlag:
                    tc.start();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void countDown() {
        if (verifyPhoneNum()) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("phone", passportet.getText().toString().trim());
            request(Common.VERIFYPHONENUM,
                    PUtils.requestMapParam4Http(map),
                    verifyPhoneNumFlag);
        }
    }

    /**
     * 验证手机号合法性
     *
     * @return 验证 通过 返回为true
     */
    private boolean verifyPhoneNum() {
        // Only the trimmed length is checked, not that the characters are digits. For example,
        // "1380013800" (10 characters) shows the error dialog and returns false.
        boolean flag = false;
        String phoneNum = passportet.getText().toString().trim();
        if (phoneNum.length() != 11) {
            new AlertDialog.Builder(this)
                    .setTitle("手机号输入错误").setCancelable(false)
                    .setPositiveButton("确定", null).show();
        } else {
            flag = true;
        }
        return flag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onMInvalidate(int m, int type) {
        // Codes -62 and -63 hide the loading indicator for every request type, but the toasts
        // appear only for the verify request; for REG these codes end silently.
        if (m == -62 || m == -63) {
            hideLoading();
            //账号已经注册过
            switch (type) {
                case verifyPhoneNumFlag:
                    if (m == -62)
                        Toast.makeText(this, "帐号已经注册过", Toast.LENGTH_SHORT).show();
                    if (m == -63)
                        Toast.makeText(this, "帐号不可用", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        } else {
            super.onMInvalidate(m, type);
        }
    }

    /**
     * 尝试进入socket.....
     */
    private void tryToConnectToSocket() {
        // Started right after the token is saved.
        Intent intent = new Intent();
        intent.setClass(this, SocketService.class);
        startService(intent);
    }
}
