/*
 * Runs the screen where a patient fills in the symptom description for a follow-up order, picks a
 * family member and an earlier medical record, attaches photos, and submits. On start it requests
 * the member list, and the first member's response chains a request for that member's medical
 * records. Picked photos are kept in imgPaths and bridgeMap and shown as thumbnails, and a
 * broadcast can remove them again. Submitting uploads each local file on a background task, joins
 * the returned ids with commas and posts them with the form fields. A successful post, or a
 * confirmed skip, opens the finished-status screen with the order id and closes this one.
 */
package com.ralroren.babamaipatient.doctor.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.ralroren.babamaipatient.entity.MemberCaseInfo;
import com.ralroren.babamaipatient.entity.MemberDiseasInfoEntity;
import com.ralroren.babamaipatient.entity.MemberEntity;
import com.ralroren.babamaipatient.entity.MemberInfo;
import com.ralroren.babamaipatient.entity.PlusDiseasDesInfoEntity;
import com.ralroren.babamaipatient.entity.SubOrderInfo;
import com.ralroren.babamaipatient.me.activity.AddFaimilyMemberActivity;
import com.ralroren.babamaipatient.me.activity.InquirySubOrderStatusFinishedActivity;
import com.ralroren.babamaipatient.utils.DiseaseDescriptionDialog;
import com.ralroren.babamaipatient.utils.DiseaseDescriptionDialog.OnSelecteItemLitener;
import com.ralroren.babamaipatient.utils.PUtils;
import com.ralroren.babamaipatient.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: SubsequentDiseaseDescActivity.java
 * @Description: 填写病情描述界面
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SubsequentDiseaseDescActivity extends
        BaseActivity<JSONBaseEntity> {

    /**
     * Log tag used by the record adapter's debug line.
     */
    private static final String TAG = "SubsequentDiseaseDescActivity";
    /**
     * Request codes handed to request() and received back as the type in onSuccessResponse, which
     * handles PATIENTLIST, MEDICALLIST and COMPLETE.
     */
    private static final int PATIENTLIST = 1;
    private static final int FILL = 2;
    private static final int MEDICALLIST = 3;
    private static final int COMPLETE = 4;
    private static final int SCAPE = 5;
    private TextView userInfo, lastInfo;
    private LinearLayout userInfoLayout,
            back;
    private ImageView diseaseImg3, lastAddImg;
    private EditText irritability, disease, diseaseDesc;
    private TextView next;
    private Button completeBtn;
    private LinearLayout container;

    private PicSelector picSelector;
    /** 病情描述 */
    private String descContent;
    /**
     * Trimmed allergy and disease-history text, read at submit time; commitToServer sends each
     * only when it is non-empty.
     */
    private String irrita, history;
    /**
     * Picker URIs in the order they were added; passed whole to the preview screen as "urls", and
     * the tapped thumbnail's position in it becomes the "start" extra.
     */
    private ArrayList<String> imgPaths = new ArrayList<String>();
    /**
     * Maps each picker URI to the local jpg path it was saved under. The values are what
     * commitImages uploads and what onDestroy deletes. Being a HashMap, the upload order, and so
     * the order of ids in "pics", is not the order the photos were added.
     */
    private Map<String, String> bridgeMap = new HashMap<String, String>();
    /**
     * Target file for the photo currently being picked; set when the picker dialog opens and
     * paired with the URI in onActivityResult. Opening the dialog again before a result arrives
     * replaces it.
     */
    private String path;
    /**
     * Every thumbnail bitmap shown, kept so onDestroy can recycle them.
     */
    private List<Bitmap> bitmapList = new ArrayList<Bitmap>();
    /**
     * Confirmation dialog for the skip action; the field lets its button listeners dismiss it.
     */
    private AlertDialog proDialog;

    /** 用户信息选择器 */
    private View dialogView;
    private Dialog userInfoDialog;
    private ListView listView;
    /**
     * Parameter map shared by every request; it is cleared before each request after the first, so
     * entries from an earlier call never leak into the next.
     */
    private Map<String, String> map;
    /**
     * Null until the member list arrives, which is why the member picker checks for null.
     */
    private List<MemberInfo> memberInfoList;
    private List<MemberCaseInfo> memberDiseaInfoList;
    /**
     * Selected positions in memberInfoList and memberDiseaInfoList. Both start at 0, so with a
     * non-empty record list the first record is sent as lastMedicalId even if the user never opens
     * the record dialog.
     */
    private int memberFlag = 0, memberDiseaFlag = 0;
    private RelativeLayout lasttimeLayout;

    /**
     * Opens the full-screen preview for a tapped thumbnail. The tap lands on the ImageView, but
     * the URI tag is on its parent layout set by addItem, so the parent's tag is looked up in
     * imgPaths; a tag not found gives -1. The action passed is the one mOnitemDelete is registered
     * for.
     */
    private OnClickListener mListenerShow = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent();
            intent.setClass(SubsequentDiseaseDescActivity.this,
                    AlertActivity4Local.class);
            intent.putExtra("start", imgPaths.indexOf(((View) arg0.getParent()).getTag()));
            intent.putStringArrayListExtra("urls", imgPaths);
            intent.putExtra("action",
                    "com.ralroren.inquirydesc.itemdelete");
            startActivity(intent);
        }
    };

    /**
     * Builds the screen. The handler and the progress dialog are set up before the first request,
     * which sends only the stored token; its response fills userInfo and starts the record
     * request. The receiver registered at the end is unregistered in onDestroy.
     */
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_diseasedesc_new);
        picSelector = new PicSelector(this);
        container = (LinearLayout) findViewById(R.id.disease_desc_img_layout);
        map = new HashMap<String, String>();
        initHandler();
        initLoadProgressDialog();
        map.put("token", FileStorage.getInstance().getValue("token"));
        request(Common.GETUSERMEMBER, PUtils.requestMapParam4Http(map), MemberEntity.class, PATIENTLIST);
        back = (LinearLayout) findViewById(R.id.disease_desc_return);
        userInfoLayout = (LinearLayout) findViewById(R.id.disease_desc_info_layout);
        next = (TextView) findViewById(R.id.disease_desc_next);
        userInfo = (TextView) findViewById(R.id.disease_desc_info_name);
        completeBtn = (Button) findViewById(R.id.disease_bt_complete);
        irritability = (EditText) findViewById(R.id.disease_desc_irritability);
        disease = (EditText) findViewById(R.id.disease_desc_disease);
        lasttimeLayout = (RelativeLayout) findViewById(R.id.disease_desc_history_layout);
        lastInfo = (TextView) findViewById(R.id.disease_desc_history_data_title_txt);
        lastAddImg = (ImageView) findViewById(R.id.disease_desc_history_img);
        diseaseDesc = (EditText) findViewById(R.id.disease_desc_content_et);
        diseaseImg3 = (ImageView) findViewById(R.id.disease_desc_img_3);
        // The history row is always shown here, and the top-right text becomes a skip action.
        lasttimeLayout.setVisibility(View.VISIBLE);
        next.setText("跳过");
        next.setOnClickListener(this);
        diseaseImg3.setOnClickListener(this);
        back.setOnClickListener(this);
        completeBtn.setOnClickListener(this);
        userInfoLayout.setOnClickListener(this);
        lastAddImg.setOnClickListener(this);
        lastInfo.setOnClickListener(this);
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
                // Skip asks for confirmation. Confirming opens the finished-status screen with the
                // same extras a successful submit uses, without posting anything; cancel or an
                // outside tap just closes the dialog.
                proDialog = new AlertDialog.Builder(this).create();
                View view = View.inflate(this, R.layout.view_prompt_dialog_1, null);
                TextView cancel = (TextView) view.findViewById(R.id.cancel);
                TextView confirm = (TextView) view.findViewById(R.id.confirm);

                //取消按钮
                cancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        proDialog.dismiss();
                    }
                });
                confirm.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(
                                SubsequentDiseaseDescActivity.this,
                                InquirySubOrderStatusFinishedActivity.class);
                        intent.putExtra("returnShow", "0");
                        intent.putExtra(
                                "did",
                                FileStorage.getInstance()
                                        .getObjectValue(
                                                "currentdoctor",
                                                DoctorRankInfo.class)
                                        .getDid());
                        intent.putExtra("orderId", getIntent().getStringExtra("orderId"));
                        intent.putExtra("type", "sub");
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
                // The member picker works only once the member list has loaded. A position at or
                // past the list's end is the add-member entry: with three members, position 3
                // opens AddFaimilyMemberActivity under request code 100, and its result is
                // appended in onActivityResult. A smaller position becomes the member
                // commitToServer will send.
                if (memberInfoList != null) {
                    DiseaseDescriptionDialog diseaseDescriptionDialog = new DiseaseDescriptionDialog(this, memberInfoList);
                    diseaseDescriptionDialog.show();
                    diseaseDescriptionDialog.setOnSelectItemListener(new OnSelecteItemLitener() {

                        @Override
                        public void onSelecteItem(int position) {
                            if (position >= memberInfoList.size()) {
                                Intent intent = new Intent();
                                intent.setClass(
                                        SubsequentDiseaseDescActivity.this,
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
            case R.id.disease_desc_history_data_title_txt:
            case R.id.disease_desc_history_img:
                // The record picker appears only after the MEDICALLIST response has stored a list;
                // it shows the records in a transparent dialog that either the outer layout or the
                // close icon dismisses.
                if (memberDiseaInfoList != null) {
                    userInfoDialog = new Dialog(this, R.style.dialogTransparent);
                    dialogView = View.inflate(this, R.layout.alertdialog_view_coupon, null);
                    TextView label = (TextView) dialogView.findViewById(R.id.label_txt);
                    listView = (ListView) dialogView.findViewById(R.id.listview);
                    label.setText("病历信息");
                    userInfoDialog.setContentView(dialogView);
                    LinearLayout linearLayout = (LinearLayout) dialogView.findViewById(R.id.dialog_layout);
                    ImageView imageView = (ImageView) dialogView.findViewById(R.id.closeimg);
                    linearLayout.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            userInfoDialog.dismiss();
                        }
                    });
                    imageView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            userInfoDialog.dismiss();
                        }
                    });
                    final MemberDiseaseListAdapter memberDiseaseListAdapter = new MemberDiseaseListAdapter();
                    listView.setAdapter(memberDiseaseListAdapter);
                    listView.setOnItemClickListener(new OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            // Keeps a single selection: every check flag is cleared and then the
                            // tapped one is set. The label shows the record's date followed by its
                            // doctor name, and memberDiseaFlag decides which record commitToServer
                            // sends as lastMedicalId.
                            for (MemberCaseInfo memberDiseaInfo : memberDiseaInfoList) {
                                memberDiseaInfo.setCheck(false);
                            }
                            memberDiseaInfoList.get(position).setCheck(true);
                            memberDiseaFlag = position;
                            lastInfo.setText(Utils.getYTDTime(memberDiseaInfoList.get(position).getCreateTime()) + memberDiseaInfoList.get(position).getDoctorName());
                            memberDiseaseListAdapter.notifyDataSetChanged();
                            userInfoDialog.dismiss();
                        }
                    });
                    userInfoDialog.show();

                }

                break;
            case R.id.disease_desc_img_3:
                // Each pick gets a fresh unique jpg path under the SD path, kept in the field so
                // the result can be paired with it later.
                path = Constants.SD_PATH + "/descimg" + Utils.getUUID()
                        + ".jpg";
                picSelector.showImageDialog(path);
                break;
            case R.id.disease_bt_complete:
                // COMPLETE is carried through the upload into commitToServer and back as the
                // response type.
                commitImages(COMPLETE);
                break;
        }
    }

    /**
     * 提交图片
     */
    private void commitImages(int type) {
        // Checks that the description is not empty, then uploads photos off the UI thread. Each
        // local file is posted on its own and the "d" field of each JSON reply is appended, so two
        // replies "a1" and "b2" give "a1,b2". With no photos the result is "" and submission still
        // goes ahead with an empty "pics". A reply that fails to parse marks the whole batch as
        // failed, though the rest of the files are still uploaded.
        descContent = diseaseDesc.getText().toString().trim();
        if (Utils.isEmpty(descContent)) {
            Toast.makeText(SubsequentDiseaseDescActivity.this, "症状描述不能为空", Toast.LENGTH_SHORT).show();
        } else {
            irrita = irritability.getText().toString().trim();
            history = disease.getText().toString().trim();
            AsyncTask<Map<String, String>, String, String> uploadTask = new AsyncTask<Map<String, String>, String, String>() {

                @Override
                protected String doInBackground(Map<String, String>... arg0) {
                    // publishProgress with no values only makes onProgressUpdate show the loading
                    // view on the UI thread, which doInBackground itself cannot touch.
                    publishProgress();
                    String result = "";
                    int count = 0;
                    boolean failed = false;
                    if (bridgeMap.values().size() > 0) {
                        for (String url : bridgeMap.values()) {
                            String response = Utils.uploadImage(
                                    "http://images.example/pic/upload", url);
                            try {
                                JSONObject josnObject = new JSONObject(response);
                                String json = josnObject.getString("d");
                                if (count == 0)
                                    result += json;
                                else
                                    result += "," + json;
                            } catch (Exception e) {
                                e.printStackTrace();
                                failed = true;
                            }
                            count++;
                        }
                    }
                    // Null tells onPostExecute that at least one upload failed, so none of the ids
                    // are sent.
                    if (failed) {
                        return null;
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    // On failure loading is hidden and a retry toast appears, and nothing is
                    // posted. On success the form is posted and loading is hidden while the
                    // request is in flight.
                    if (result == null) {
                        hideLoading();
                        Toast.makeText(SubsequentDiseaseDescActivity.this, "图片上传失败，请重试", Toast.LENGTH_SHORT).show();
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

            };
            uploadTask.execute(bridgeMap);
        }
    }

    @Override
    public void onSuccessResponse(JSONBaseEntity t, int type) {
        super.onSuccessResponse(t, type);
        switch (type) {
            case PATIENTLIST:
                // The first member is selected by default, so the list must hold at least one
                // entry. The record request is chained here with that member's patientId, so the
                // record list always belongs to the first member.
                memberInfoList = ((MemberEntity) t).getList();
                memberFlag = 0;
                MemberInfo memberInfo = memberInfoList.get(0);
                setTextInfo(userInfo, memberInfo);
                map.clear();
                map.put("token", FileStorage.getInstance().getValue("token"));
                map.put("patientId", memberInfo.getPatientId());
                request(Common.MEMBERDISEAHISTORYLIST, PUtils.requestMapParam4Http(map), MemberDiseasInfoEntity.class, MEDICALLIST);
                break;
            // Only a true obj result leads on to the finished-status screen; otherwise the user
            // stays on this form.
            case COMPLETE:
                PlusDiseasDesInfoEntity complete = (PlusDiseasDesInfoEntity) t;
                if (complete.isObj()) {
                    Intent intent = new Intent(SubsequentDiseaseDescActivity.this, InquirySubOrderStatusFinishedActivity.class);
                    intent.putExtra("returnShow", "0");
                    intent.putExtra("did", FileStorage.getInstance().getObjectValue("currentdoctor", DoctorRankInfo.class).getDid());
                    intent.putExtra("orderId", getIntent().getStringExtra("orderId"));
                    intent.putExtra("type", "sub");
                    intent.putExtra("status", "3");
                    startActivity(intent);
                    finish();
                    break;
                }
                break;
            // Keeps the records for the record picker and for lastMedicalId.
            case MEDICALLIST:
                memberDiseaInfoList = ((MemberDiseasInfoEntity) t).getList();
                break;
        }
    }

    /**
     * 设置文字信息
     *
     * @param view
     * @param memberInfo
     * @return void
     */
    private void setTextInfo(TextView view, MemberInfo memberInfo) {
        // Builds the label as name, sex and age. Sex "1" maps to the first label and any other
        // non-empty value to the second, while an empty sex leaves it blank. Name "A", sex "1" and
        // age "30" give "A  ( 男 ,  30 )". A null, empty or "null" name, or a null or empty age, is
        // replaced by placeholder text.
        String sex = "";
        if (!Utils.isEmpty(memberInfo.getPatientSex())) {
            if (memberInfo.getPatientSex().equals("1")) {
                sex = "男";
            } else {
                sex = "女";
            }
        }
        String name = memberInfo.getPatientName();
        if ((name == null) || name.equals("") || name.equals("null")) {
            name = "您的姓名";
        }
        String age = memberInfo.getAge();
        if ((age == null) || age.equals("") || age.equals("")) {
            age = "年龄未填写";
        }
        String info = name + "  ( " + sex + " ,  " + age + " )";
        view.setText(info);
    }

    /**
     * Adapter over memberInfoList that shows each member through setTextInfo with a check image
     * chosen by isCheck.
     */
    class MemberListAdapter extends BaseAdapter {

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
            // The view-holder pattern looks child views up only when a row is first inflated and
            // reuses them when a row is recycled.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(SubsequentDiseaseDescActivity.this, R.layout.alertdialog_coupon_item, null);
                holder.txtLabel = (TextView) convertView.findViewById(R.id.txt_label);
                holder.imageView = (ImageView) convertView.findViewById(R.id.check_label);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MemberInfo memberInfo = memberInfoList.get(position);
            setTextInfo(holder.txtLabel, memberInfo);
            if (memberInfo.isCheck()) {
                holder.imageView.setImageResource(R.drawable.checked);
            } else {
                holder.imageView.setImageResource(R.drawable.unchecked);
            }
            return convertView;
        }

        class ViewHolder {
            TextView txtLabel;
            ImageView imageView;
        }

    }

    /**
     * Adapter for the record picker. It reads memberDiseaInfoList live, so notifyDataSetChanged
     * after a selection redraws the check marks. Each row reads date plus doctor name, with the
     * name left empty when it is missing.
     */
    class MemberDiseaseListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return memberDiseaInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return memberDiseaInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(SubsequentDiseaseDescActivity.this, R.layout.alertdialog_coupon_item, null);
                holder.txtLabel = (TextView) convertView.findViewById(R.id.txt_label);
                holder.imageView = (ImageView) convertView.findViewById(R.id.check_label);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MemberCaseInfo memberInfo = memberDiseaInfoList.get(position);
            ULog.d(TAG, "TIME:" + Utils.getYTDTime(memberInfo.getCreateTime()));
            String doctorName = "";
            if (!Utils.isEmpty(memberInfo.getDoctorName())) {
                doctorName = memberInfo.getDoctorName();
            }
            holder.txtLabel.setText(Utils.getYTDTime(memberInfo.getCreateTime()) + doctorName);
            if (memberInfo.isCheck()) {
                holder.imageView.setImageResource(R.drawable.checked);
            } else {
                holder.imageView.setImageResource(R.drawable.unchecked);
            }
            return convertView;
        }

        class ViewHolder {
            TextView txtLabel;
            ImageView imageView;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ULog.d("RalroRen_Base", "onActivityResult minfo:");
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode==100 ) {
                MemberInfo minfo = (MemberInfo) data.getSerializableExtra("memberInfo");
                ULog.d("RalroRen_Base", "onActivityResult minfo:" + minfo);
                if (minfo != null) {
                    memberInfoList.add(minfo);
                }
            } else {
                Map<String, Object> map = picSelector.onActivityResult(requestCode, resultCode, data, path);
                imgPaths.add(map.get("uri").toString());
                bridgeMap.put(map.get("uri").toString(), path);
                addItem((Bitmap) map.get("mColorBitmap"), (String) map.get("uri").toString());
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // 图片的序号
    private int imgIndex = 0;

    /**
     * Adds a thumbnail for a picked photo. Inserting at index 0 puts the newest photo first. The
     * outer layout is tagged with the URI, which mListenerShow and the delete receiver rely on.
     * Layout size is fixed at 113x58 dip, and left and right margins are added only when the
     * screen width is at most 640.
     */
    private void addItem(Bitmap mColorBitmap, String realPath) {
        final RelativeLayout rl = (RelativeLayout) getLayoutInflater().inflate(
                R.layout.activity_inquiry_diseasedesc_item, null);
        bitmapList.add(mColorBitmap);
        ImageView img = (ImageView) rl.findViewById(R.id.img);
        img.setImageBitmap(mColorBitmap);
        img.setTag(imgIndex);
        img.setOnClickListener(mListenerShow);
        int itemWidth = 0;
        if (ScreenUtils.getScreenWidth() > 640) {
            itemWidth = Utils.dip2px(this, 113);
        } else {
            itemWidth = Utils.dip2px(this, ScreenUtils.getScreenWidth() / 10);
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                Utils.dip2px(this, 113), Utils.dip2px(this, 58));
        if (ScreenUtils.getScreenWidth() <= 640) {
            int marginleft = Utils.dip2px(this, 25);
            int marginright = Utils.dip2px(this, 5);
            lp.setMargins(marginleft, 0, marginright, 0);
        }
        container.addView(rl, 0, lp);
        rl.setTag(realPath);
        imgIndex++;
    }

    /**
     * Handles a deletion reported under the preview action. The first URI equal to the "path"
     * extra has its local file deleted and is removed from imgPaths and bridgeMap. The break right
     * after the removal ends the for-each before it can iterate a list that has just changed. The
     * view scan then removes thumbnails whose tag matches; it stops before the last child, and
     * every child it visits must carry a tag.
     */
    private BroadcastReceiver mOnitemDelete = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String path = intent.getStringExtra("path");
            for (String itemPath : imgPaths) {
                if (itemPath.equals(path)) {
                    Utils.delete(bridgeMap.get(itemPath));
                    imgPaths.remove(itemPath);
                    bridgeMap.remove(itemPath);
                    break;
                }
            }
            for (int i = 0; i < container.getChildCount() - 1; i++) {
                View view = container.getChildAt(i);
                if (view.getTag().toString().equals(path)) {
                    container.removeView(view);
                }
            }
        }
    };

    /**
     * Listens for the same action string that mListenerShow passes to the preview screen.
     */
    private void registerReceiver() {
        IntentFilter mfilter = new IntentFilter();
        mfilter.addAction("com.ralroren.inquirydesc.itemdelete");
        this.registerReceiver(mOnitemDelete, mfilter);
    }

    /**
     * Builds the submit request. fuzhenId comes from the sub-order object kept in storage, the
     * order id from this screen's intent, and patientId from the selected member, with a flag of
     * -1 falling back to the first member. The uploaded ids go in "pics", and each history field
     * is added only when it is filled in.
     */
    private void commitToServer(String path, int type) {
        map.clear();
        map.put("fuzhenId", FileStorage
                .getInstance()
                .getObjectValue("subOrderInfo", SubOrderInfo.class)
                .getFuzhenId());
        map.put("symptom", descContent);
        map.put("token", FileStorage.getInstance().getValue("token"));
        map.put("orderId", getIntent().getStringExtra("orderId"));
        if(memberFlag==-1){
            memberFlag = 0;
        }
        map.put("patientId", memberInfoList.get(memberFlag).getPatientId());
        if (path != null)
            map.put("pics", path);
        if (!Utils.isEmpty(history))
            map.put("diseaseHistory", history);
        if (!Utils.isEmpty(irrita))
            map.put("allergicHistory", irrita);
        // 未选择病历或列表为空时不提交上次病历
        if (memberDiseaInfoList != null && memberDiseaFlag >= 0 && memberDiseaFlag < memberDiseaInfoList.size()
                && !Utils.isEmpty(memberDiseaInfoList.get(memberDiseaFlag).getMedicalId()))
            map.put("lastMedicalId", memberDiseaInfoList.get(memberDiseaFlag).getMedicalId());
        // The response comes back to onSuccessResponse with the same type, COMPLETE when called
        // from the submit button.
        request(Common.SUBURL, PUtils.requestMapParam4Http(map), PlusDiseasDesInfoEntity.class, type);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mOnitemDelete);
        if (bridgeMap.values().size() > 0) {
            for (String url : bridgeMap.values()) {
                Utils.delete(url);
            }
        }
        for (Bitmap bitmap : bitmapList) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        picSelector.recylePics();
    }
}
