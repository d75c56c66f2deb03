/*
 * Collects a patient's symptom description, allergy and disease history and up to three photos,
 * then submits them for the order held in FileStorage. initView stores the service ids from the
 * launching intent, requests the member list and registers the delete receiver. Picked photos
 * become thumbnails in the image container and are tracked twice: imgPaths keeps their URIs, and
 * bridgeMap maps each URI to its local file. On submit, an AsyncTask uploads those files and
 * commitToServer sends the form with the returned URLs. A true reply opens the order-finished
 * screen, and onDestroy deletes the local files and recycles the bitmaps.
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
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.ralroren.babamaipatient.entity.MemberEntity;
import com.ralroren.babamaipatient.entity.MemberInfo;
import com.ralroren.babamaipatient.entity.PlusDiseasDesInfoEntity;
import com.ralroren.babamaipatient.entity.PlusOrderInfo;
import com.ralroren.babamaipatient.me.activity.AddFaimilyMemberActivity;
import com.ralroren.babamaipatient.me.activity.PlusOrderFinishedActivity;
import com.ralroren.babamaipatient.utils.DiseaseDescriptionDialog;
import com.ralroren.babamaipatient.utils.PUtils;
import com.ralroren.babamaipatient.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写或修改病情、患者信息
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class PlusDiseaseDescActivity extends BaseActivity<JSONBaseEntity> {
    /**
     * Request type tags passed to request() and matched in onSuccessResponse to tell the
     * member-list reply from the submit reply.
     */
    private final static int PATIENTLIST = 1;
    private final static int FILL = 2;
    private LinearLayout back;
    private RelativeLayout lasttimeLayout;
    private TextView userInfo;
    private TextView lastInfo;
    private Button completeBtn;
    private TextView irritability;
    private TextView disease;
    private TextView next;
    private List<MemberInfo> memberInfoList;
    private LinearLayout userInfoLayout;
    private Dialog userInfoDialog;
    private ListView listView;
    /**
     * Index into memberInfoList of the chosen patient; it starts at 0, and commitToServer sends
     * that member's patientId.
     */
    private int memberFlag = 0;
    private String descContent;
    private Map<String, String> map;
    private AlertDialog proDialog;
    private EditText diseaseDesc;
    private LinearLayout container;
    private LinearLayout.LayoutParams lp;
    private ImageView diseaseImg3;
    /**
     * Picked image URIs in pick order; the viewer gets this list and its start position is looked
     * up here.
     */
    private ArrayList<String> imgPaths = new ArrayList<String>();//数据源
    private String irrita;
    private String history;
    private Intent intent;
    private String serviceId;
    private String serviceCycleId;
    /**
     * Maps each image URI to the local file written for it; upload, deletion and cleanup all go
     * through these values.
     */
    private Map<String, String> bridgeMap = new HashMap<String, String>();
    private PicSelector picSelector;
    /**
     * Target file of the pick in progress, set before the picker opens and read again in
     * onActivityResult.
     */
    private String path;
    private AlertDialog dialog;
    private List<Bitmap> bitmapList = new ArrayList<Bitmap>();
    /**
     * Number of thumbnails currently shown; at 3 the add-image button is hidden, and a deletion
     * lowers it again.
     */
    private int imgIndex = 0;
    private View.OnClickListener mListenerShow = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(PlusDiseaseDescActivity.this, AlertActivity4Local.class);
            intent.putExtra("start", imgPaths.indexOf(((View) v.getParent()).getTag()));
            intent.putStringArrayListExtra("urls", imgPaths);
            // The viewer starts at the tapped thumbnail's path (its parent's tag) in imgPaths.
            // The action string must match the one registered in registerReceiver,
            // or deletions made in the viewer never reach mOnitemDelete.
            intent.putExtra("action", "com.ralroren.plusdesc.itemdelete");
            startActivity(intent);
        }
    };

    /**
     * Builds the screen, reads serviceId and serviceCycleId from the intent (either may be null)
     * and starts the member-list request.
     */
    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_diseasedesc_new);
        //放在布局加载之后
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        picSelector = new PicSelector(this);

        container = (LinearLayout) findViewById(R.id.disease_desc_img_layout);

        map = new HashMap<String, String>();
        intent = getIntent();
        if (intent != null) {
            serviceId = intent.getStringExtra("serviceId");
            serviceCycleId = intent.getStringExtra("serviceCycleId");
        }
        //进度条初始化
        initHandler();
        initLoadProgressDialog();
        // The shared map carries only the token for this request; commitToServer clears it before
        // reusing it.
        map.put("token",FileStorage.getInstance().getValue("token"));
        request(Common.GETUSERMEMBER, PUtils.requestMapParam4Http(map), MemberEntity.class, PATIENTLIST);
        back = (LinearLayout) findViewById(R.id.disease_desc_return);
        userInfoLayout = (LinearLayout) findViewById(R.id.disease_desc_info_layout);
        next = (TextView) findViewById(R.id.disease_desc_next);
        userInfo = (TextView) findViewById(R.id.disease_desc_info_name);
        completeBtn = (Button) findViewById(R.id.disease_bt_complete);
        irritability = (TextView) findViewById(R.id.disease_desc_irritability);
        disease = (TextView) findViewById(R.id.disease_desc_disease);
        lasttimeLayout = (RelativeLayout) findViewById(R.id.disease_desc_history_layout);
        diseaseDesc = (EditText) findViewById(R.id.disease_desc_content_et);
        diseaseImg3 = (ImageView) findViewById(R.id.disease_desc_img_3);
        lasttimeLayout.setVisibility(View.GONE);
        next.setVisibility(View.VISIBLE);
        next.setText("跳过");
        diseaseImg3.setOnClickListener(this);
        back.setOnClickListener(this);
        next.setOnClickListener(this);
        completeBtn.setOnClickListener(this);
        userInfoLayout.setOnClickListener(this);
        // The receiver is registered here and unregistered in onDestroy, so the two must stay
        // paired.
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
                //跳过前提示病情描述的作用
                proDialog = new AlertDialog.Builder(PlusDiseaseDescActivity.this).create();
                View view = View.inflate(this, R.layout.view_prompt_dialog_1, null);
                TextView txt = (TextView) view.findViewById(R.id.dialog_prompt_message);
                TextView cancel = (TextView) view.findViewById(R.id.cancel);
                TextView confirm = (TextView) view.findViewById(R.id.confirm);
                txt.setText("详细的病情描述便于医生为您提供更好的服务");
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        proDialog.dismiss();
                    }
                });

                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Skipping leaves out the description but still opens the finished screen
                        // with status "3". It needs the order and doctor objects already stored in
                        // FileStorage under "plusOrderInfo" and "currentdoctor".
                        Intent intent = new Intent(PlusDiseaseDescActivity.this, PlusOrderFinishedActivity.class);
                        intent.putExtra("preturnShow", "0");
                        intent.putExtra("status", "3");
                        intent.putExtra("orderId", FileStorage.getInstance().getObjectValue("plusOrderInfo", PlusOrderInfo.class).getOrderId());
                        intent.putExtra("did", FileStorage.getInstance().getObjectValue("currentdoctor", DoctorRankInfo.class).getDid());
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
                // Until the member-list reply arrives, memberInfoList is null and tapping the
                // patient row does nothing.
                if (memberInfoList != null) {
                    DiseaseDescriptionDialog dialog = new DiseaseDescriptionDialog(this, memberInfoList);
                    dialog.show();
                    dialog.setOnSelectItemListener(new DiseaseDescriptionDialog.OnSelecteItemLitener() {
                        @Override
                        public void onSelecteItem(int position) {
                            // A position past the last member is the dialog's add-member entry.
                            // Request code 100 brings the new member back through
                            // onActivityResult.
                            if (position >= memberInfoList.size()) {
                                Intent intent1 = new Intent();
                                intent1.setClass(PlusDiseaseDescActivity.this, AddFaimilyMemberActivity.class);
                                intent1.putExtra("type", "d");
                                startActivityForResult(intent1, 100);
                            } else {
                                memberFlag = position;
                                setTextInfo(userInfo, memberInfoList.get(memberFlag));
                            }
                        }
                    });

                }
                break;

            case R.id.disease_desc_img_3:
                // A UUID in the file name gives each pick its own file, so a later pick cannot
                // overwrite an earlier one.
                path = Constants.SD_PATH + "/descimg" + Utils.getUUID() + ".jpg";
                picSelector.showImageDialog(path);
                break;

            case R.id.disease_bt_complete:
                // A description that is empty after trimming stops here with a toast, and nothing
                // is uploaded.
                descContent = diseaseDesc.getText().toString().trim();
                if (Utils.isEmpty(descContent)) {
                    Toast.makeText(this, "症状描述不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                irrita = irritability.getText().toString().trim();
                history = disease.getText().toString().trim();
                // Images are uploaded off the main thread. The task returns the uploaded URLs
                // joined by commas, for example "u1,u2", "" when there are no images, or null
                // when an upload reply does not parse.
                // onPostExecute then submits the form on the main thread.
                new AsyncTask<Map<String, String>, String, String>() {
                    @Override
                    protected String doInBackground(Map<String, String>... maps) {
                        // An empty publishProgress call runs onProgressUpdate on the main thread,
                        // which is where the loading indicator is shown.
                        publishProgress();
                        String ret = "";
                        int count = 0;
                        if (bridgeMap.values().size() > 0) {
                            // The values are local file paths. They stay until onDestroy, so a
                            // failed upload can be sent again.
                            for (String s : bridgeMap.values()) {
                                // Files upload one at a time, in bridgeMap's iteration order.
                                String result = Utils.uploadImage("http://pic.upload.example/pic/upload", s);
                                //用org.json来返回服务器返回的图片url
                                try {
                                    // The reply is expected to be JSON holding the uploaded image
                                    // URL under "d".
                                    String url = new JSONObject(result).getString("d");
                                    // The first URL is written without a leading comma; three
                                    // images give "u1,u2,u3".
                                    if (count == 0) {
                                        ret = ret + url;
                                    } else {
                                        ret = ret + "," + url;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A reply that does not parse stops the loop, and the
                                    // remaining files are not uploaded.
                                    return null;
                                }
                                count++;
                            }
                        }
                        return ret;
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        // Pics is null only when an upload failed; an empty string is still sent as "pics".
                        if (s == null) {
                            hideLoading();
                            Toast.makeText(PlusDiseaseDescActivity.this, "图片上传失败，请重试", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // When there are no images, s is "", so the form is still sent.
                        commitToServer(s);
                        hideLoading();
                    }

                    @Override
                    protected void onProgressUpdate(String... values) {
                        super.onProgressUpdate(values);
                        showLoading();
                    }
                }.execute(bridgeMap);
                break;
        }
    }

    @Override
    public void onSuccessResponse(JSONBaseEntity t, int type) {
        // Handles the replies to both requests sent from this screen.
        super.onSuccessResponse(t, type);
        switch (type) {
            case PATIENTLIST:
                // The first member is shown by default, which needs the reply to hold at least one
                // member.
                memberInfoList = ((MemberEntity) t).getList();
                MemberInfo memberInfo = memberInfoList.get(0);
                setTextInfo(userInfo, memberInfo);
                break;
            case FILL: {
                PlusDiseasDesInfoEntity bean = (PlusDiseasDesInfoEntity) t;
                // The finished screen opens only when the reply's obj flag is true; otherwise the
                // user stays on the form.
                if (bean.isObj()) {
                    Intent intent = new Intent(PlusDiseaseDescActivity.this, PlusOrderFinishedActivity.class);
                    intent.putExtra("preturnShow", "0");
                    intent.putExtra("status", "3");
                    intent.putExtra("orderId", FileStorage.getInstance().getObjectValue("plusOrderInfo", PlusOrderInfo.class).getOrderId());
                    intent.putExtra("did", FileStorage.getInstance().getObjectValue("currentdoctor", DoctorRankInfo.class).getDid());
                    startActivity(intent);
                    PlusDiseaseDescActivity.this.finish();
                }
            }
            break;
        }

    }

    /**
     * Writes a label for the member as name, sex and age. For example, sex "1" and age "30" give
     * "name  ( 男 ,  30 )". Any non-empty sex other than "1" shows 女, and an empty sex leaves a
     * blank.
     */
    private void setTextInfo(TextView view, MemberInfo memberInfo) {
        String sex = "";
        if (!Utils.isEmpty(memberInfo.getPatientSex())) {
            if (memberInfo.getPatientSex().equals("1")) {
                sex = "男";
            } else {
                sex = "女";
            }
        }
        String name = memberInfo.getPatientName();
        // A missing name, or the literal text "null" from the server, shows a placeholder instead.
        if (name == null || name.equals("") || name.equals("null")) {
            name = "您的姓名";
        }
        String age = memberInfo.getAge();
        if (age == null || age.equals("") || age.equals("")) {
            age = "年龄未填写";
        }
        // Two spaces separate the parts, and the sex and age sit inside brackets.
        String info = (name + "  ( " + sex + " ,  " + age + " )");
        view.setText(info);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; a cancelled result leaves both the list and the
        // thumbnails unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {//增加成员后的回传
                // The new member is added to the end of memberInfoList, but the selection and
                // label do not change.
                MemberInfo minfo = (MemberInfo) data.getSerializableExtra("memberInfo");
                ULog.d("RalroRen_Base", "onActivityResult minfo:" + minfo);
                if (minfo != null) {
                    memberInfoList.add(minfo);
                }
            } else {
                // Any code other than 100 is treated as the image picker's result. It is read with
                // the path saved when the picker opened, and the returned map supplies "uri" and
                // "mColorBitmap".
                Map<String, Object> map = picSelector.onActivityResult(requestCode, resultCode, data, path);
                imgPaths.add(map.get("uri").toString());
                // The URI is the key shared by imgPaths, bridgeMap and the thumbnail tag; deletion
                // matches the viewer's broadcast path against it.
                bridgeMap.put(map.get("uri").toString(), path);
                addItem((Bitmap) map.get("mColorBitmap"), (String) map.get("uri").toString());
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Builds the submit request from the stored order, the chosen member and the form fields. pics
     * is the comma-joined URL string from the upload task.
     */
    private void commitToServer(String pics) {
        PlusOrderInfo plusOrderInfo = FileStorage.getInstance().getObjectValue("plusOrderInfo", PlusOrderInfo.class);
        // The map still holds the token from the member-list request, so it is cleared first.
        map.clear();
        map.put("jiahaoId", plusOrderInfo.getJiahaoId());
        map.put("symptom", descContent);
        map.put("token", FileStorage.getInstance().getValue("token"));
        map.put("orderId", plusOrderInfo.getOrderId());
        map.put("patientId", memberInfoList.get(memberFlag).getPatientId());
        // The service and cycle ids are sent only when the launching intent supplied them.
        if (!Utils.isEmpty(serviceId)) {
            map.put("serviceId", serviceId);
        }
        if (!Utils.isEmpty(serviceCycleId)) {
            map.put("cycleId", serviceCycleId);
        }
        // From onPostExecute, pics is never null here, so "pics" is always sent, as "" when there
        // are no images.
        if (pics != null) {
            map.put("pics", pics);
        }
        // history and irrita were trimmed on submit; empty fields are left out of the request.
        if (!history.equals("")) {
            map.put("diseaseHistory", history);
        }
        if (!irrita.equals("")) {
            map.put("allergicHistory", irrita);
        }

        request(Common.PLUSNURL, PUtils.requestMapParam4Http(map), PlusDiseasDesInfoEntity.class, FILL);
    }

    /**
     * Inflates a thumbnail cell and inserts it at index 0 of the container, so the newest image
     * comes first. The bitmap is also kept in bitmapList for recycling.
     */
    private void addItem(Bitmap mColorBitmap, String realPath) {
        RelativeLayout rl = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_inquiry_diseasedesc_item, null);
        bitmapList.add(mColorBitmap);
        ImageView img = (ImageView) rl.findViewById(R.id.img);
        img.setImageBitmap(mColorBitmap);
        // The image's own tag is its insert count. The viewer and the receiver use the parent's
        // URI tag instead.
        img.setTag(imgIndex);
        img.setOnClickListener(mListenerShow);
        int width = 0;
        // Screens wider than 640 use a fixed 113 dp cell. Narrower ones scale it: a width of 600
        // gives 600/10 = 60 dp.
        if (ScreenUtils.getScreenWidth() > 640) {
            width = Utils.dip2px(this, 113);
        } else {
            width = Utils.dip2px(this, (int) (ScreenUtils.getScreenWidth() / 10));
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, Utils.dip2px(this, 58));

        //分辨率较低时添加边距
        if (ScreenUtils.getScreenWidth() <= 640) {
            int marginleft = Utils.dip2px(this, 25);
            int marginright = Utils.dip2px(this, 5);
            lp.setMargins(marginleft, 0, marginright, 00);
        }

        container.addView(rl, 0, lp);
        // The tag is set after insertion; the receiver and mListenerShow compare against it.
        rl.setTag(realPath);
        imgIndex++;
        // Reaching three thumbnails hides the add button, so no more than three images can be
        // picked.
        if (imgIndex >= 3) {
            diseaseImg3.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the viewer's delete broadcast, whose extra "path" is an image URI. It deletes that
     * URI's local file and drops it from both collections. It then removes the matching thumbnail
     * and re-shows the add button when the count drops below three.
     */
    private BroadcastReceiver mOnitemDelete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String path = intent.getStringExtra("path");
            // The loop breaks right after removing, so the list is never iterated again after it
            // changes.
            for (String s : imgPaths) {
                if (s.equals(path)) {
                    Utils.delete(bridgeMap.get(s));
                    imgPaths.remove(s);
                    bridgeMap.remove(s);
                    break;
                }
            }
            // The scan covers all children except the last and compares each child's tag text with
            // the path.
            for (int i = 0; i < container.getChildCount() - 1; i++) {
                View v = container.getChildAt(i);
                if (v.getTag().toString().equals(path)) {
                    container.removeView(v);
                    imgIndex--;
                }
            }
            // The add button reappears only if it was hidden and the count is now below three.
            if (diseaseImg3.getVisibility() == View.GONE && imgIndex < 3) {
                diseaseImg3.setVisibility(View.VISIBLE);
            }
        }
    };

    private void registerReceiver() {
        // The action must match the one mListenerShow puts in the viewer's intent.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ralroren.plusdesc.itemdelete");
        registerReceiver(mOnitemDelete, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mOnitemDelete);
        // The picked images' local files are deleted here, uploaded or not.
        if (bridgeMap.values().size() > 0) {
            for (String s : bridgeMap.values()) {
                Utils.delete(s);
            }
        }
        // bitmapList still holds bitmaps whose thumbnails were deleted, so every bitmap added on
        // this screen is recycled here.
        for (Bitmap b : bitmapList) {
            if (b != null && !b.isRecycled())
                b.recycle();
        }
        // Also releases the bitmaps that the picker itself holds.
        picSelector.recylePics();
    }

    /**
     * Lists the members with a checked or unchecked icon taken from each member's isCheck flag,
     * and labels each row with setTextInfo.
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
            // Rows are reused through the ViewHolder stored in the view's tag, so each row's views
            // are looked up only once.
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(PlusDiseaseDescActivity.this, R.layout.alertdialog_coupon_item, null);
                holder.txtLabel = (TextView) convertView.findViewById(R.id.txt_label);
                holder.imageView = (ImageView) convertView.findViewById(R.id.check_label);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final MemberInfo memberInfo = (MemberInfo) memberInfoList.get(position);
            setTextInfo(holder.txtLabel, memberInfo);
            if (memberInfo.isCheck()) {
                holder.imageView.setImageResource(R.drawable.checked);
            } else {
                holder.imageView.setImageResource(R.drawable.unchecked);
            }

            return convertView;
        }


        class ViewHolder {
            ImageView imageView;
            TextView txtLabel;
        }
    }
}
