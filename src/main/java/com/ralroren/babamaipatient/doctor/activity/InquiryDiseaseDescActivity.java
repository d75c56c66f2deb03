/*
 * Collects a symptom description, optional allergy and disease history, a chosen family member and
 * photos for an inquiry order, then submits them. initView requests the member list, and its
 * PATIENTLIST response fills the member label. Each picked picture is recorded in imgPaths and
 * bridgeMap and shown as a thumbnail. A delete broadcast from the image viewer, handled by
 * mOnitemDelete, removes a picture again. The complete button runs commitImages, which uploads the
 * files off the UI thread and then calls commitToServer; a successful COMPLETE response, like
 * confirming the skip dialog, opens InquirySubOrderStatusFinishedActivity and finishes this
 * screen.
 */
package com.ralroren.babamaipatient.doctor.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.ralroren.base.AlertActivity4Local;
import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.base.Constants;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.PicSelector;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.entity.DoctorRankInfo;
import com.ralroren.babamaipatient.entity.InquiryInfo;
import com.ralroren.babamaipatient.entity.MemberEntity;
import com.ralroren.babamaipatient.entity.MemberInfo;
import com.ralroren.babamaipatient.entity.PlusDiseasDesInfoEntity;
import com.ralroren.babamaipatient.me.activity.AddFaimilyMemberActivity;
import com.ralroren.babamaipatient.me.activity.InquirySubOrderStatusFinishedActivity;
import com.ralroren.babamaipatient.utils.DiseaseDescriptionDialog;
import com.ralroren.babamaipatient.utils.PUtils;
import com.ralroren.babamaipatient.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(16)
public class InquiryDiseaseDescActivity extends BaseActivity<JSONBaseEntity> {

    private LinearLayout back;
    private TextView userInfo;
    private TextView next;
    private EditText irritability;
    private EditText disease;
    private EditText diseaseDesc;
    private RelativeLayout lasttimeLayout;
    private LinearLayout userInfoLayout;
    private Button completeBtn;
    private AlertDialog proDialog;
    /**
     * Request type codes: each is passed to request and comes back as the type argument of
     * onSuccessResponse, which uses it to tell the member-list response from the submit response.
     */
    private static final int PATIENTLIST = 1;
    private static final int COMPLETE = 2;

    private static final int FILL = 2;
    private static final int SCAPE = 3;

    private static final String TAG = "InquiryDiseaseDescActivity";

    private String irrita;
    private String history;
    private String descContent;

    /**
     * Index into memberInfoList of the member the form is for. It is reset to 0 when the list
     * arrives and changed only by picking an existing entry in the chooser dialog.
     */
    private int memberFlag = 0;
    private List<MemberInfo> memberInfoList;
    private Dialog userInfoDialog;

    private String[] caramedata = {"从手机相册选择", "拍照"};
    /**
     * Uri strings of the picked pictures, in the order they were added. The list is handed whole
     * to the image viewer, so a uri's position here is the viewer's start page.
     */
    private ArrayList<String> imgPaths = new ArrayList<String>();

    private LinearLayout container;
    private List<Bitmap> bitlist = new ArrayList<Bitmap>();
    private int index = 0;
    private ImageView diseaseImg3;
    private PicSelector picSelector;
    /**
     * Maps each picture's uri to the local file written for it. Its values are the files uploaded
     * in commitImages and deleted in onDestroy.
     */
    private Map<String, String> bridgeMap = new HashMap<String, String>();

    /**
     * File path for the pick in progress. It is set just before the picker opens and read back in
     * onActivityResult, so only one pick can be pending at a time.
     */
    private String path;


    // 点击缩略图时查看大图
    private View.OnClickListener mListenerShow = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(InquiryDiseaseDescActivity.this, AlertActivity4Local.class);
            intent.putExtra("start", imgPaths.indexOf(((View) v.getParent()).getTag()));
            intent.putStringArrayListExtra("urls", imgPaths);
            intent.putExtra("action", "com.ralroren.inquirydesc.itemdelete");
            startActivity(intent);
        }
    };

    private View dialogView;
    private AlertDialog dialog;
    private ListView listView;
    private Map<String, String> map;


    /**
     * Handles the viewer's delete broadcast. It deletes the picture's local file, drops the uri
     * from imgPaths and bridgeMap, then removes any thumbnail row tagged with the same uri.
     */
    private BroadcastReceiver mOnitemDelete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 获取请求图片路径
            String path = intent.getStringExtra("path");
            // The break after the first match is needed because imgPaths was just modified inside
            // its own for-each loop, and continuing would touch the changed list.
            for (String imgPath : imgPaths) {
                if (imgPath.equals(path)) {
                    Utils.delete(bridgeMap.get(imgPath));
                    imgPaths.remove(imgPath);
                    bridgeMap.remove(imgPath);
                    break;
                }
            }
            // 移除视图
            for (int i = 0; i < container.getChildCount() - 1; i++) {
                View view = container.getChildAt(i);
                View vv = view;
                String pathtag = vv.getTag().toString();
                if (pathtag.equals(path))
                    container.removeView(view);
            }
        }
    };

    @Override
    public void initView() {
        super.initView();
        // The layout must be set before any findViewById call below, or every lookup would return
        // null.
        setContentView(R.layout.activity_diseasedesc_new);
        picSelector = new PicSelector(this);
        map = new HashMap<String, String>();
        container = (LinearLayout) findViewById(R.id.disease_desc_img_layout);
        initLoadProgressDialog();
        initHandler();
        map.put("token", FileStorage.getInstance().getValue("token"));
        // Sends only the stored token, and the reply is handled under PATIENTLIST in
        // onSuccessResponse. map is cleared and refilled later in commitToServer.
        request(Common.GETUSERMEMBER, PUtils.requestMapParam4Http(map), MemberEntity.class, PATIENTLIST);
        back = (LinearLayout) findViewById(R.id.disease_desc_return);
        userInfoLayout = (LinearLayout) findViewById(R.id.disease_desc_info_layout);
        next = (TextView) findViewById(R.id.disease_desc_next);
        userInfo = (TextView) findViewById(R.id.disease_desc_info_name);
        completeBtn = (Button) findViewById(R.id.disease_bt_complete);
        irritability = (EditText) findViewById(R.id.disease_desc_irritability);
        disease = (EditText) findViewById(R.id.disease_desc_disease);
        lasttimeLayout= (RelativeLayout) findViewById(R.id.disease_desc_history_layout);
        diseaseDesc = (EditText) findViewById(R.id.disease_desc_content_et);
        diseaseImg3 = (ImageView) findViewById(R.id.disease_desc_img_3);
        lasttimeLayout.setVisibility(View.GONE);
        // The header action reads "skip", and pressing it leads to the confirm dialog in
        // pressEvent.
        next.setText("跳过");
        next.setOnClickListener(this);
        diseaseImg3.setOnClickListener(this);
        back.setOnClickListener(this);
        completeBtn.setOnClickListener(this);

        userInfoLayout.setOnClickListener(this);

        // Paired with unregisterReceiver in onDestroy; both use mOnitemDelete.
        registerReceiver();

    }

    @Override
    public void pressEvent(int id) {
        super.pressEvent(id);
        switch (id) {
            case R.id.disease_desc_return:
                finish();
                break;
            case R.id.disease_desc_next:
                // The skip path asks for confirmation, then opens the finished screen with the
                // same extras as a successful COMPLETE response, without sending the form.
                proDialog = new AlertDialog.Builder(this).create();
                View view = View.inflate(this, R.layout.view_prompt_dialog_1, null);
                TextView cancel = (TextView) view.findViewById(R.id.cancel);
                TextView confirm = (TextView) view.findViewById(R.id.confirm);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        proDialog.dismiss();
                    }
                });
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(InquiryDiseaseDescActivity.this,
                                InquirySubOrderStatusFinishedActivity.class);
                        intent.putExtra("returnShow", "0");
                        // The doctor id comes from the stored "currentdoctor" object, and orderId
                        // is forwarded from the intent that started this activity.
                        intent.putExtra("did", FileStorage.getInstance()
                                .getObjectValue("currentdoctor", DoctorRankInfo.class).getDid());
                        intent.putExtra("orderId", getIntent().getStringExtra("orderId"));
                        intent.putExtra("type", "inquiry");
                        intent.putExtra("status", "3");
                        startActivity(intent);
                        finish();
                        proDialog.dismiss();
                    }
                });
                proDialog.setView(view);
                proDialog.setCanceledOnTouchOutside(true);
                proDialog.show();
                break;

            case R.id.disease_desc_info_layout:
                // The chooser opens only once the member list has arrived. A position equal to the
                // list size is the extra last entry and opens AddFaimilyMemberActivity with
                // request code 100, which onActivityResult handles.
                if (memberInfoList != null) {
                    DiseaseDescriptionDialog dialog = new DiseaseDescriptionDialog(
                            InquiryDiseaseDescActivity.this, memberInfoList);
                    dialog.show();
                    dialog.setOnSelectItemListener(new DiseaseDescriptionDialog.OnSelecteItemLitener() {
                        @Override
                        public void onSelecteItem(int position) {
                            if (position >= memberInfoList.size()) { // 最后一项是添加操作
                                Intent intent = new Intent();
                                intent.setClass(InquiryDiseaseDescActivity.this,
                                        AddFaimilyMemberActivity.class);
                                intent.putExtra("type", "d");
                                startActivityForResult(intent, 100);
                            } else {
                                memberFlag = position;
                                setTextInfo(userInfo, memberInfoList.get(memberFlag));
                            }
                        }
                    });
                }
                break;
            case R.id.disease_desc_img_3:
                // Each pick gets a fresh file name of the form Constants.SD_PATH + "/descimg" + a
                // UUID + ".jpg", so earlier pictures are not overwritten.
                path = Constants.SD_PATH + "/descimg" + Utils.getUUID() + ".jpg";
                picSelector.showImageDialog(path);
                break;
            case R.id.disease_bt_complete:
                commitImages(COMPLETE);
                break;
        }

    }

    /**
     * Validates and snapshots the form, then uploads. An empty or blank description shows a toast
     * and stops before any upload. Otherwise the trimmed allergy and history texts are kept in
     * fields for commitToServer.
     */
    private void commitImages(final int type) {
        descContent = diseaseDesc.getText().toString().trim();
        if (Utils.isEmpty(descContent)) {
            Toast.makeText(this, "症状描述不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        irrita = irritability.getText().toString().trim();
        history = disease.getText().toString().trim();
        new AsyncTask<Map<String, String>, String, String>() {

            @Override
            protected String doInBackground(Map<String, String>... params) {
                // Calling publishProgress with no values runs onProgressUpdate on the UI thread,
                // which shows the loading indicator before the uploads start.
                publishProgress();
                // result and count are fields, so they are reset on every run. Example: two new
                // files whose uploads return "u1" and "u2" give result "u1,u2".
                result = "";
                count = 0;
                if (bridgeMap.values().size() > 0) {
                    for (String url : bridgeMap.values()) {
                        urlStr = url;
                        // uploadedMap remembers the remote URL for each local path. A retry after
                        // a failed run therefore reuses earlier uploads instead of uploading those
                        // files again, which matters because each uploaded file is deleted right
                        // after success.
                        if (uploadedMap.containsKey(urlStr)) {
                            result += (count == 0 ? "" : ",") + uploadedMap.get(urlStr);
                            count++;
                            continue;
                        }
                        // The response body is parsed as JSON and its "d" field is taken as the
                        // remote URL. Any parse or missing-field error makes the task return null.
                        uploadResult = Utils.uploadImage("http://pic.imagehost.example/pic/upload", urlStr);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(uploadResult);
                            String result_url = jsonObject.getString("d");
                            uploadedMap.put(urlStr, result_url);
                            // Only the first URL is added without a leading comma.
                            if (count == 0) {
                                result += result_url;
                            } else
                                result += "," + result_url;
                            Utils.delete(urlStr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return null;
                        }
                        count++;
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                // Runs on the UI thread once every upload has been attempted. The joined string,
                // which may be empty, is sent as "pics" together with the form fields; null means
                // an upload failed and nothing is sent.
                if (result == null) {
                    hideLoading();
                    Toast.makeText(InquiryDiseaseDescActivity.this, "图片上传失败，请重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                commitToServer(result, type);

                hideLoading();
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
                showLoading();
            }
        }.execute(bridgeMap);
    }

    /**
     * Working state of the upload task, kept as fields of the activity rather than locals of
     * doInBackground.
     */
    String urlStr;
    String uploadResult = "";
    int count = 0;
    String result = "";
    private Map<String, String> uploadedMap = new HashMap<String, String>();

    @Override
    public void onSuccessResponse(JSONBaseEntity t, int type) {
        super.onSuccessResponse(t, type);
        switch (type) {
            case PATIENTLIST:
                // The fetched list replaces any earlier one. When it is empty, the label is left
                // unchanged.
                memberInfoList = ((MemberEntity) t).getList();
                memberFlag = 0;
                if (!memberInfoList.isEmpty()) {
                    MemberInfo memberInfo = memberInfoList.get(0);
                    setTextInfo(userInfo, memberInfo);
                }
                break;

            case COMPLETE:
                PlusDiseasDesInfoEntity tt = (PlusDiseasDesInfoEntity) t;
                // Only a response whose isObj is true leads on to the finished screen. Otherwise
                // this screen stays open with its form intact.
                if (tt.isObj()) {
                    Intent intent = new Intent(this, InquirySubOrderStatusFinishedActivity.class);
                    intent.putExtra("returnShow", "0");
                    intent.putExtra("did", FileStorage.getInstance()
                            .getObjectValue("currentdoctor", DoctorRankInfo.class).getDid());
                    intent.putExtra("orderId", getIntent().getStringExtra("orderId"));
                    intent.putExtra("type", "inquiry");
                    intent.putExtra("status", "3");
                    startActivity(intent);
                    finish();
                }
                break;
        }

    }

    /**
     * Sex "1" shows as 男 (male), any other non-empty value as 女 (female), and empty as blank. Name
     * and age fall back to placeholder texts when null, empty or the literal "null". Example: name
     * "Ann", sex "1", age "30" gives "Ann  ( 男 ,  30 )".
     */
    private void setTextInfo(TextView view, MemberInfo memberInfo) {
        String sex = null;
        if (!Utils.isEmpty(memberInfo.getPatientSex())) {
            if (memberInfo.getPatientSex().equals("1"))
                sex = "男";
            else
                sex = "女";
        } else {
            sex = "";
        }

        // 当成员姓名、年龄数据为空时
        String name = memberInfo.getPatientName();
        if (name == null || name.equals("") || name.equals("null"))
            name = "您的姓名";

        String age = memberInfo.getAge();
        if (age == null || age.equals("") || age.equals("null"))
            age = "年龄未填写";

        String info = name + "  ( " + sex + " ,  " + age + " )";
        view.setText(info);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. A new member from request 100 is appended at the end
        // of the list, so memberFlag still points at the same member.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                MemberInfo minfo = (MemberInfo) data.getSerializableExtra("memberInfo");
                ULog.d("RalroRen_Base", "onActivityResult minfo:" + minfo);
                if (minfo != null) {
                    memberInfoList.add(minfo);
                }
            } else {
                // Any other request code is treated as a picture pick. picSelector returns a map
                // with "uri" and "mColorBitmap", and the uri becomes the key linking imgPaths,
                // bridgeMap and the thumbnail row to the file at path.
                Map<String, Object> map = picSelector.onActivityResult(requestCode, resultCode, data, path);
                imgPaths.add(map.get("uri").toString());
                bridgeMap.put(map.get("uri").toString(), path);
                addItem((Bitmap) map.get("mColorBitmap"), map.get("uri").toString());
            }
        }
    }

    /**
     * Builds one thumbnail row. The bitmap is also kept in bitlist so onDestroy can recycle it.
     */
    private void addItem(Bitmap mColorBitmap, String realPath) {
        RelativeLayout rl = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_inquiry_diseasedesc_item, null);
        bitlist.add(mColorBitmap);
        ImageView img = (ImageView) rl.findViewById(R.id.img);
        img.setImageBitmap(mColorBitmap);
        // The image tag is the running index. mListenerShow opens the viewer at the row's path
        // tag in imgPaths instead, as the index is never decremented after a deletion.
        img.setTag(index);
        img.setOnClickListener(mListenerShow);
        int width = 100;
        if (ScreenUtils.getScreenWidth() > 640) {
            width = Utils.dip2px(this, 113);
        } else {
            width = Utils.dip2px(this, ScreenUtils.getScreenWidth() / 10);
        }
        // The row is always 113 by 58 dp. On screens 640 pixels wide or less it also gets 25 dp of
        // left margin and 5 dp of right margin.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Utils.dip2px(this, 113), Utils.dip2px(this, 58));
        if (ScreenUtils.getScreenWidth() <= 640) {
            int marginleft = Utils.dip2px(this, 25);
            int marginright = Utils.dip2px(this, 5);
            lp.setMargins(marginleft, 0, marginright, 0);
        }
        // Inserting at position 0 puts the newest thumbnail first. The row's uri tag is what
        // mListenerShow and mOnitemDelete match on.
        container.addView(rl, 0, lp);
        rl.setTag(realPath);
        index++;

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bridgeMap.values().size() > 0) {
            for (String url : bridgeMap.values()) {
                Utils.delete(url);
            }
        }
        for (Bitmap bitmap : bitlist) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        bridgeMap.clear();
        unregisterReceiver(mOnitemDelete);
        picSelector.recylePics();
    }


    private void registerReceiver() {
        // The action string must equal the "action" extra sent in mListenerShow, or the viewer's
        // delete broadcast would never reach mOnitemDelete.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ralroren.inquirydesc.itemdelete");
        registerReceiver(mOnitemDelete, intentFilter);
    }

    /**
     * Builds the submit request again from scratch, because map was earlier used for the
     * member-list request. patientId is added only when memberFlag is not -1 and the member list
     * has arrived. History and allergy
     * are sent only when they are non-empty.
     */
    private void commitToServer(String pics, int type) {
        map.clear();
        // wenzhenId is read from the stored "inquiryInfo" object, and orderId is forwarded from
        // this activity's starting intent.
        map.put("wenzhenId", FileStorage.getInstance().getObjectValue("inquiryInfo", InquiryInfo.class).getWenzhenId());

        map.put("symptom", descContent);
        map.put("token", FileStorage.getInstance().getValue("token"));
        map.put("orderId", getIntent().getStringExtra("orderId"));
        if (memberFlag != -1 && memberInfoList != null) {
            map.put("patientId", memberInfoList.get(memberFlag).getPatientId());
        }
        if (pics != null) {
            map.put("pics", pics);
        }
        if (!history.equals("")) {
            map.put("diseaseHistory", history);
        }
        if (!irrita.equals("")) {
            map.put("allergicHistory", irrita);
        }

        // The type passed in, COMPLETE from the button, comes back to onSuccessResponse to pick
        // the response handling.
        request(Common.INQUIRYURL, PUtils.requestMapParam4Http(map), PlusDiseasDesInfoEntity.class, type);
    }

    /**
     * List adapter over memberInfoList. Each row shows the same label text as setTextInfo, plus a
     * checked or unchecked icon taken from the member's isCheck.
     */
    class InquiryMemberListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return memberInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return memberInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row already holds its ViewHolder in its tag, so the layout is inflated
            // and its views are looked up only when a new row is created.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(InquiryDiseaseDescActivity.this, R.layout.alertdialog_coupon_item, null);
                holder.txtLabel = (TextView) convertView.findViewById(R.id.txt_label);
                holder.imageView = (ImageView) convertView.findViewById(R.id.check_label);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MemberInfo memberInfo = memberInfoList.get(position);
            setTextInfo(holder.txtLabel, memberInfo);
            if (memberInfo.isCheck())
                holder.imageView.setImageResource(R.drawable.checked);
            else
                holder.imageView.setImageResource(R.drawable.unchecked);
            return convertView;
        }

        class ViewHolder {
            TextView txtLabel;
            ImageView imageView;
        }

    }

}
