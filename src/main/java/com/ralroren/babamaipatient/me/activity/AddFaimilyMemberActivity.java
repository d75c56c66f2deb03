/*
 * Collects a new family member's name, sex, optional ID number, birth date and optional head
 * photo, uploads the photo, sends the member to the server and, on success, stores it in the local
 * database. Clicks all go through pressEvent: the head area opens the picture selector, whose
 * result arrives in onActivityResult and fills imgList; the date area builds the wheel dialog;
 * commit runs commitData. commitData validates the form, uploads each picked image in a background
 * task, and then calls commitToServer. The reply reaches onSuccessResponse, which builds the
 * HomePatient and MemberInfo records and leaves through back(). The form values that commitData
 * stores in fields are read later by commitToServer and onSuccessResponse.
 */
package com.ralroren.babamaipatient.me.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.base.Constants;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.PicSelector;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.CircleImageView;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.db.entity.HomePatient;
import com.ralroren.babamaipatient.db.util.DbHelper;
import com.ralroren.babamaipatient.entity.MemberInfo;
import com.ralroren.babamaipatient.entity.UserInfo;
import com.ralroren.babamaipatient.utils.PUtils;
import com.ralroren.babamaipatient.utils.WheelMain;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFaimilyMemberActivity extends BaseActivity<JSONBaseEntity> {

    private LinearLayout back;
    private RelativeLayout headLayout;
    private CircleImageView headImg;
    private TextView headTxt;
    private EditText nickName;
    private RadioButton man;
    private RadioButton woman;
    private EditText cardNum;
    private RelativeLayout dateLayout;
    private TextView dateTxt;
    private Button commitBtn;
    /**
     * Local file the picture selector writes the chosen head image into; it is also the value
     * stored in imgList and the file deleted after upload or on destroy.
     */
    private String path = null;
    private int count = 0;
    private Map<String, String> map;
    private PicSelector picSelector;
    /**
     * Picked images, keyed by the selector's uri string and mapped to the local file path;
     * commitData uploads every value and onDestroy deletes them.
     */
    private Map<String, String> imgList = new HashMap<>();
    private String nickNameStr;
    private String sexStr;
    private String dateStr;
    private String cardNumStr;
    private DbHelper<HomePatient> db;
    /**
     * Server URL of the uploaded head picture, taken from the "d" field of the upload reply; it
     * stays null when nothing was picked, and commitToServer then omits patientHeadPic.
     */
    private String headPicUrl;
    private UserInfo userInfo;
    private Intent intent;
    private List<Bitmap> bitmapList = new ArrayList<>();
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Built only in onSuccessResponse, so back() returns a null member for type "d" if the user
     * leaves before a successful add.
     */
    private MemberInfo mInfo;
    /**
     * Decides how back() leaves: "f" opens the family list, "d" returns the new member as a
     * result, and any other value just finishes.
     */
    String type = "";
    private HomePatient hp;

    @Override
    public void initView() {
        super.initView();
        path = Constants.SD_PATH + "familyhead" + count + ".jpg";

        intent = getIntent();
        if (intent != null) {
            count = intent.getIntExtra("count", 0);
            type = intent.getStringExtra("type");
        }
        db = new DbHelper<>();
        map = new HashMap<String, String>();
        picSelector = new PicSelector(this);
        // The logged-in user saved in FileStorage; its uid becomes the owner of the new member in
        // onSuccessResponse.
        userInfo = FileStorage.getInstance().getObjectValue("current_userinfo",
                UserInfo.class);

        // Loading dialog and handler are prepared here; the upload task later calls showLoading
        // and hideLoading.
        initLoadProgressDialog();
        initHandler();

        setContentView(R.layout.activity_addfamilyme);
        back = (LinearLayout) findViewById(R.id.add_familymember_return);
        headLayout = (RelativeLayout) findViewById(R.id.add_familymember_head_layout);
        headImg = (CircleImageView) findViewById(R.id.add_familymember_head_img);
        headTxt = (TextView) findViewById(R.id.add_familymember_head_txt);
        nickName = (EditText) findViewById(R.id.add_familymember_nickname_et);
        man = (RadioButton) findViewById(R.id.add_familymember_sex_man);
        woman = (RadioButton) findViewById(R.id.add_familymember_sex_woman);
        cardNum = (EditText) findViewById(R.id.add_familymember_cardnum_et);
        dateLayout = (RelativeLayout) findViewById(R.id.add_familymember_date_layout);
        dateTxt = (TextView) findViewById(R.id.add_familymember_date_txt);
        commitBtn = (Button) findViewById(R.id.add_familymember_bt_commit);

        // All four click sources use this activity as their listener, so their ids are handled in
        // pressEvent.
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
                back();
                break;
            case R.id.add_familymember_head_layout:
                // 默认选择头像
                picSelector.showImageDialog(path);
                break;
            case R.id.add_familymember_date_layout:
                showDialog();
                break;
            case R.id.add_familymember_bt_commit:
                commitData();
                break;
            case R.id.id_select_complete:
                // Writing the wheel's time into dateTxt is what later lets commitData and
                // showDialog treat a date as chosen.
                dialog.dismiss();
                dateTxt.setText(wheelMain.getTime());
                break;
        }
    }

    /**
     * 添加家人
     */
    private void commitData() {
        // The checks run in order (name, ID number, birth date); the first one that fails shows a
        // toast and stops, and the upload starts only when all pass.
        nickNameStr = nickName.getText().toString().trim();
        if (Utils.isEmpty(nickNameStr)) {
            Toast.makeText(AddFaimilyMemberActivity.this, "请输入姓名", Toast.LENGTH_SHORT).show();
        } else {
            // Man gives "1" and woman gives "0"; if neither is checked, sexStr keeps its earlier
            // value (null on a first attempt), and commitToServer then leaves patientSex out.
            if (man.isChecked()) {
                sexStr = "1";
            } else if (woman.isChecked()) {
                sexStr = "0";
            }
            cardNumStr = cardNum.getText().toString().trim();
            ULog.d("RalroRen_Base", "length:" + cardNumStr.length());
            // The ID number is optional: an empty field passes, but a non-empty one must have
            // exactly 15 or 18 characters, so a 16-character entry is rejected.
            if (!Utils.isEmpty(cardNumStr) && cardNumStr.length() != 15 && cardNumStr.length() != 18) {
                Toast.makeText(AddFaimilyMemberActivity.this, "身份证号输入不正确，请重新输入", Toast.LENGTH_SHORT).show();
            } else {
                // wheelMain is created only when the date dialog is opened, and dateTxt holds a
                // date only once "complete" was pressed, so both mean no date was confirmed.
                if (wheelMain == null || !Utils.isDate(dateTxt.getText().toString(), "yyyy-MM-dd")) {
                    Toast.makeText(AddFaimilyMemberActivity.this, "请选择出生日期", Toast.LENGTH_SHORT).show();
                } else {
                    dateStr = dateTxt.getText().toString();
                    //上传头像
                    AsyncTask<Map<String, String>, String, String> myAsyncTask = new AsyncTask<Map<String, String>, String, String>() {
                        @Override
                        protected String doInBackground(Map<String, String>... arg0) {
                            // Calling publishProgress with no values still runs onProgressUpdate
                            // on the UI thread, which shows the loading dialog before the uploads
                            // start.
                            publishProgress();
                            String result = "";
                            // Result stays "" when no image was picked, which onPostExecute counts
                            // as success, so a member without a photo is still committed.
                            if (imgList.values().size() > 0) {
                                for (String url : imgList.values()) {
                                    result = Utils.uploadImage("http://pic.upload.example/pic/upload", url);
                                    if (Utils.isEmpty(result)) {
                                        // A null result makes onPostExecute skip the server commit
                                        // and only hide the loading dialog.
                                        return null;
                                    } else {
                                        JSONObject jsonObject = null;
                                        try {
                                            jsonObject = new JSONObject(result);
                                            // Each upload overwrites headPicUrl, so the last image
                                            // uploaded is the one sent; if the reply isn't valid
                                            // JSON, headPicUrl keeps its old value, the file is
                                            // not deleted, and the non-empty result still counts
                                            // as success.
                                            headPicUrl = jsonObject.getString("d");
                                            Utils.delete(url);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            return result;
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            super.onPostExecute(result);
                            if (result != null) {
                                commitToServer();
                            }
                            hideLoading();
                        }

                        @Override
                        protected void onProgressUpdate(String... values) {
                            super.onProgressUpdate(values);
                            showLoading();
                        }

                    };
                    myAsyncTask.execute(imgList);
                }
            }
        }
    }

    private Dialog dialog;
    private TextView mSelectComplete;
    private WheelMain wheelMain;

    private void showDialog() {
        // Each opening builds a new dialog and WheelMain, replacing the previous ones.
        dialog = new Dialog(this, R.style.dialogstyle_width_full);
        View sview = View.inflate(this, R.layout.view_add_family_datescroll, null);
        mSelectComplete = (TextView) sview
                .findViewById(R.id.id_select_complete);
        mSelectComplete.setOnClickListener(this);
        wheelMain = new WheelMain(this, sview, false);

        Calendar calendar = Calendar.getInstance();
        // 此段代码是获得系统当前年份，可以根据自己需要获得以前或以后的年份
        wheelMain.setEND_YEAR(calendar.get(Calendar.YEAR));

        String time = dateTxt.getText().toString();
        // When a date was already confirmed, the wheel starts from it; otherwise it starts from
        // today.
        if (Utils.isDate(time, "yyyy-MM-dd")) {
            try {
                calendar.setTime(dateFormat.parse(time));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        int year = calendar.get(Calendar.YEAR);// 获得年份
        // Calendar.MONTH is zero-based and is passed to the picker unchanged.
        int month = calendar.get(Calendar.MONTH);// 获得月份
        int day = calendar.get(Calendar.DATE);// 获得日期
        // 初始化控件
        wheelMain.initDateTimePicker(year, month, day);

        dialog.setContentView(sview);

        // Touching outside closes the dialog and leaves dateTxt unchanged.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.dialogstyle);
        dialog.show();
    }

    private void back() {
        // Used either to start the family list or as the result data, depending on type.
        Intent data = new Intent();
        if (!Utils.isEmpty(type)) {
            if (type.equals("f")) {
                data.setClass(this, FamilymemberActivity.class);
                startActivity(data);
            } else if (type.equals("d")) {
                data.putExtra("memberInfo", mInfo);
                setResult(Activity.RESULT_OK, data);
            }
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks change nothing, and super is called only for a RESULT_OK result.
        if (resultCode == Activity.RESULT_OK) {

            // The selector's map supplies "uri", which becomes the imgList key, and
            // "mColorBitmap", the bitmap shown as the head image.
            Map<String, Object> map = picSelector.onActivityResult(requestCode, resultCode, data, path);
            imgList.put(map.get("uri").toString(), path);
            Bitmap bitmap = (Bitmap) map.get("mColorBitmap");
            // Kept so that onDestroy can recycle every bitmap shown here.
            bitmapList.add(bitmap);
            headImg.setImageBitmap(bitmap);
            headTxt.setVisibility(View.GONE);

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSuccessResponse(String jsonString, int type) {
        try {
            JSONObject json = new JSONObject(jsonString);
            String obj = json.getString("obj");
            Map<String, Object> map = new HashMap<>();
            map.put("patientId", obj);
            // dateStr was checked as yyyy-MM-dd in commitData, and parsing it gives the birthday
            // in milliseconds.
            Date date = dateFormat.parse(dateStr);
            long birthday = date.getTime();
            int now = Integer.parseInt(Utils.getYTDTime(System.currentTimeMillis(), "yyyy"));
            int old = Integer.parseInt(Utils.getYTDTime(birthday, "yyyy"));
            // Only the calendar years are subtracted, so a birthday not yet reached this year
            // still counts as a full year.
            int age = now - old;
            hp = new HomePatient(obj, userInfo.getUid(), nickNameStr, headPicUrl,
                    sexStr, birthday, "", "", "", "", cardNumStr, 1, String.valueOf(age));
            mInfo = new MemberInfo();
            if (mInfo != null) {
                mInfo.setAge(String.valueOf(age));
                mInfo.setCheck(false);
                mInfo.setIdCard(cardNumStr);
                mInfo.setAllergicHistory("");
                mInfo.setDiseaseHistory("");
                mInfo.setPatientBirthday(birthday);
                mInfo.setPatientHeadPic(headPicUrl);
                mInfo.setPatientId(obj);
                mInfo.setUid(userInfo.getUid());
                mInfo.setPatientName(nickNameStr);
                mInfo.setStatus(1);
                mInfo.setPatientSex(sexStr);
                mInfo.setRelationship("");
                mInfo.setPatientMobile("");
            }
            // The local record is written with a map holding patientId; back() then hands mInfo to
            // the caller when type is "d".
            db.createIfNotExists(hp, map);
            back();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key goes through back(), so "f" and "d" callers get the same
        // navigation as the on-screen button; super still runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 网络服务器添加
     */
    private void commitToServer() {
        // The map is reused between attempts, so it is cleared first to keep fields from an
        // earlier commit out of this one.
        map.clear();
        // Only non-empty fields are sent, so an empty ID number or a missing photo simply leaves
        // that key out, while the token is always added.
        if (!Utils.isEmpty(nickNameStr)) {
            map.put("patientName", nickNameStr);
        }
        if (!Utils.isEmpty(headPicUrl)) {
            map.put("patientHeadPic", headPicUrl);
        }
        if (!Utils.isEmpty(sexStr)) {
            map.put("patientSex", sexStr);
        }
        if (!Utils.isEmpty(dateStr)) {
            map.put("patientBirthday", dateStr);
        }
        if (!Utils.isEmpty(cardNumStr)) {
            map.put("idCard", cardNumStr);
        }

        map.put("token", FileStorage.getInstance().getValue("token"));

        // Request type 0; its successful reply arrives in onSuccessResponse.
        request(Common.ADDURL, PUtils.requestMapParam4Http(map), 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes every local image file still listed, including ones already deleted after a
        // successful upload.
        if (imgList.values().size() > 0) {
            for (String url : imgList.values()) {
                Utils.delete(url);
            }
        }
        imgList.clear();
        // Recycles each shown bitmap that isn't null or already recycled, then lets the selector
        // release its own pictures.
        for (Bitmap bitmap : bitmapList) {
            if (bitmap != null) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        picSelector.recylePics();
    }
}
