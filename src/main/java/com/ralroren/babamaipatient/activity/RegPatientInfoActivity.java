/*
 * Collects a newly registered patient's nickname, sex, birthday and an optional head picture, then
 * saves them to the server. Tapping the commit button uploads the picked picture. The upload
 * callback passes the returned string to commitToServer, which sends the profile as request FILL.
 * A FILL response saves the login extras and requests USERINFO. A USERINFO response stores the
 * parsed user object and opens FragmentTabActivity. selectedPicture is filled in onActivityResult
 * and read at commit, and every decoded bitmap is kept in bitmapList so onDestroy can recycle it.
 */
package com.ralroren.babamaipatient.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.base.SelectPictureActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.BitmapUtils;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.RoundImageView;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.entity.ScreenInfo;
import com.ralroren.babamaipatient.entity.UserInfoWapper;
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

/**
 * 完善个人信息
 */
public class RegPatientInfoActivity extends BaseActivity<JSONBaseEntity> {

    /**
     * Request-type codes given to request() and switched on in onSuccessResponse to tell the
     * profile save apart from the user-info fetch.
     */
    private static final int FILL = 0;
    private static final int USERINFO = 1;
    private EditText nickNameet;
    private LinearLayout backImg;
    private TextView birthdayTxt;
    private Button surebtn;

    private RoundImageView patientHeadImg;
    private ImageView headImg;
    private RadioButton woImg;
    private RadioButton mamImg;

    private String nickName = "用户姓名";
    /**
     * "1" marks the man button and "0" the woman button; the default matches the man button
     * checked in initView, and commit overwrites it from whichever button is checked.
     */
    private String sex = "1";
    private String age = "12";
    private Dialog viewDialog;
    private WheelMain wheelMain;
    private TextView mSelectComplete;
    /**
     * Used only to parse the birthday text back into a Calendar when the picker opens; its pattern
     * matches the one checked by Utils.isDate.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private String birthday = "1980-01-01";
    /**
     * Paths returned by the picture picker; replaced on each successful pick and passed as-is to
     * Utils.uploadImage at commit, so it may still be empty if no picture was chosen.
     */
    private ArrayList<String> selectedPicture = new ArrayList<String>();
    /**
     * Static, so the value persists across instances of this activity in the same process; it
     * decides which of the two head views is shown.
     */
    public static boolean isDefault = true;//标志是否显示默认头像
    /**
     * Each decoded head bitmap is added twice (in onActivityResult and in showCompressImage), so
     * the recycle loop sees duplicates.
     */
    private List<Bitmap> bitmapList = new ArrayList<Bitmap>();

    @Override
    public void initView() {
        super.initView();
        initLoadProgressDialog();
        setContentView(R.layout.activity_reg_detail);
        patientHeadImg = (RoundImageView) findViewById(R.id.reg_detail_head);
        headImg = (ImageView) findViewById(R.id.reg_detail_default_head);
        woImg = (RadioButton) findViewById(R.id.reg_detail_woman);
        mamImg = (RadioButton) findViewById(R.id.reg_detail_man);
        backImg = (LinearLayout) findViewById(R.id.reg_detail_return);
        nickNameet = (EditText) findViewById(R.id.reg_patient_nickname);
        birthdayTxt = (TextView) findViewById(R.id.reg_patient_birthday);
        surebtn = (Button) findViewById(R.id.reg_patient_bt_commit);
        // Initial UI state mirrors the field defaults: birthday text "1980-01-01" and the man
        // button checked.
        birthdayTxt.setText(birthday);
        mamImg.setChecked(true);


        headImg.setOnClickListener(this);
        surebtn.setOnClickListener(this);
        patientHeadImg.setOnClickListener(this);
        backImg.setOnClickListener(this);
        birthdayTxt.setOnClickListener(this);
    }

    @Override
    public void pressEvent(int id) {
        super.pressEvent(id);
        switch (id) {
            case R.id.reg_detail_return:
                Intent intent = new Intent();
                intent.setClass(this, RegisterActivity.class);
                startActivity(intent);
                finish();
                break;
            // No break here on purpose: tapping the default head swaps to the round head view and
            // then falls through to open the picker like a tap on the round head.
            case R.id.reg_detail_default_head:
                headImg.setVisibility(View.GONE);
                patientHeadImg.setVisibility(View.VISIBLE);
            case R.id.reg_detail_head:
                Intent i = new Intent();
                i.setClass(this, SelectPictureActivity.class);
                // Asks the picker for at most one picture under request code 1; onActivityResult
                // does not check the request code.
                i.putExtra("intent_max_num",1);
                startActivityForResult(i,1);
                // startActivityForResult returns at once, so this runs before any picture comes
                // back; while isDefault is still true it switches back to the default head,
                // undoing the swap above until a picture is actually chosen.
                if (isDefault){
                    headImg.setVisibility(View.VISIBLE);
                    patientHeadImg.setVisibility(View.GONE);
                }else {
                    headImg.setVisibility(View.GONE);
                    patientHeadImg.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.reg_patient_birthday:
                viewDialog = new Dialog(this, R.style.dialogstyle_width_full);
                View sview = View.inflate(this, R.layout.view_add_family_datescroll, null);
                mSelectComplete = (TextView) sview.findViewById(R.id.id_select_complete);
                mSelectComplete.setOnClickListener(this);

                wheelMain = new WheelMain(this, sview, false);
                ScreenInfo screenInfo = new ScreenInfo(this);
                Calendar calendar = Calendar.getInstance();
                // Caps the year wheel at the current year.
                WheelMain.setEND_YEAR(calendar.get(Calendar.YEAR));

                String time = birthdayTxt.getText().toString();
                // If the shown text is a valid yyyy-MM-dd date the wheels start on it, otherwise
                // on today; a ParseException also leaves the calendar at today.
                if (Utils.isDate(time, "yyyy-MM-dd")) {
                    try {
                        calendar.setTime(dateFormat.parse(time));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                int year = calendar.get(Calendar.YEAR);
                // Calendar months are zero-based, so for the default text "1980-01-01" this passes
                // month 0 with year 1980 and day 1.
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DATE);


                wheelMain.initDateTimePicker(year, month, day);
                viewDialog.setContentView(sview);
                viewDialog.setCanceledOnTouchOutside(true);
                Window window = viewDialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(screenInfo.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setWindowAnimations(R.style.dialogstyle);
                viewDialog.show();
                break;
            case R.id.reg_patient_bt_commit://确认提交填写信息
                nickName = nickNameet.getText().toString().trim();
                birthday = birthdayTxt.getText().toString().trim();
                // If neither radio button is checked, sex keeps its previous value.
                if (woImg.isChecked())
                    sex = "0";
                if (mamImg.isChecked())
                    sex = "1";

                // Each failed check shows a toast and breaks out of the switch, so nothing is
                // uploaded or sent until both name and birthday are present.
                if (Utils.isEmpty(nickName)) {
                    Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
                    nickNameet.setText("");
                    nickNameet.requestFocus();
                    break;
                }
                if (Utils.isEmpty(birthday)) {
                    Toast.makeText(this, "请选择出生日期", Toast.LENGTH_SHORT).show();
                    break;
                }

                // The profile is committed only from the upload success callback, with the
                // upload's response string as the icon value; onStart shows the loading indicator
                // before the upload begins.
                Utils.uploadImage(selectedPicture ,new Utils.ImageUploadCallBack() {
                    @Override
                    public void onSuccess(String jsonStr) {//上传成功
                        ULog.e("uploadImage",jsonStr);
                        commitToServer(jsonStr);
                    }

                    @Override
                    public void onStart() {//开始上传
                        showLoading();
                    }
                });
                break;
            // This id exists only inside the birthday dialog view, so viewDialog and wheelMain
            // have already been set by the birthday case when it fires.
            case R.id.id_select_complete:
                viewDialog.dismiss();
                birthdayTxt.setText(wheelMain.getTime());
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccessResponse(String jsonString, int type) {
        super.onSuccessResponse(jsonString, type);
        switch (type) {
            // The profile was saved, so the user object is now fetched with the stored token. The
            // username and password extras passed in by the registration screen are also
            // persisted.
            case FILL:
                Map<String, String> map = new HashMap<String, String>();
                map.put("token", FileStorage.getInstance().getValue("token"));
                request(Common.GET_USERINFO_BY_TOKEN,
                        PUtils.requestMapParam4Http(map), USERINFO);
                Intent intent = getIntent();
                FileStorage.getInstance().saveValue("username", intent.getStringExtra("username"));
                FileStorage.getInstance().saveValue("password", intent.getStringExtra("password"));
                break;
            case USERINFO:
                Gson gson = new Gson();
                // The response body is parsed into UserInfoWapper and only its getObj() value is
                // cached under "current_userinfo" before switching to the tab screen.
                UserInfoWapper userInfoWapper = gson.fromJson(jsonString, UserInfoWapper.class);
                FileStorage.getInstance().saveObjectValue("current_userinfo", userInfoWapper.getObj());
                Intent intent2 = new Intent();
                intent2.setClass(this, FragmentTabActivity.class);
                startActivity(intent2);
                finish();
                break;
            default:
                break;
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs only for RESULT_OK, and only the first returned path is decoded, matching the
        // one-picture limit set when the picker was launched.
        if (resultCode == RESULT_OK) {//获得资源
            selectedPicture.clear();
            ArrayList<String> selectedPictureTemp = (ArrayList<String>) data.getSerializableExtra(
                    "intent_selected_picture");
            selectedPicture.addAll(selectedPictureTemp);

            Bitmap head = BitmapUtils.getBitmap(selectedPicture.get(0),400.0F);
            showCompressImage(head);
            bitmapList.add(head);
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    /**
     * 显示压缩完成后的图片
     */
    private void showCompressImage(Bitmap bitmap) {
        bitmapList.add(bitmap);
        // isDefault is set to false before the check below, so the else branch is the one taken:
        // the default head is hidden and the round head shows the new bitmap.
        Drawable drawable = new BitmapDrawable(bitmap);//根据Bitmap显示drawable对象。
        isDefault = false;
        //设置头像修改
        patientHeadImg.setImageDrawable(drawable);
        if (isDefault){
            headImg.setVisibility(View.VISIBLE);
            patientHeadImg.setVisibility(View.GONE);
        }else {
            headImg.setVisibility(View.GONE);
            patientHeadImg.setVisibility(View.VISIBLE);
        }

    }
    /**
     * pics is the upload callback's response string and is sent as userIcon only when non-empty.
     * mobile comes from the "username" extra, which RegisterActivity fills with the phone number.
     */
    private void commitToServer(String pics){
        Map<String, String> map = new HashMap<String, String>();
        map.put("nickname", nickName);
        if (!Utils.isEmpty(pics))
            map.put("userIcon", pics);
        map.put("sex", sex);
        map.put("birthday", birthday);
        map.put("mobile", getIntent().getStringExtra("username"));
        map.put("token", FileStorage.getInstance().getValue("token"));
        requestNoProcessBar(Common.COMPLETEREGINFO, PUtils.requestMapParam4Http(map), FILL);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bitmapRecycle();
    }

    private void bitmapRecycle(){
        // The null and isRecycled checks let the loop skip empty slots and the second copy of each
        // bitmap, which was already recycled on its first visit.
        for (Bitmap bitmap : bitmapList){
            if (bitmap != null && !bitmap.isRecycled()){
                bitmap.recycle();
            }
        }
    }
}
