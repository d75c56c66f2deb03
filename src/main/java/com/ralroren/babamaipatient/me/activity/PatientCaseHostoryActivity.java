/*
 * Collects a case history for an inquiry: the user picks a family member from a list fetched at
 * start-up, types symptoms, allergy and disease history, and attaches photos. Each picked photo is
 * recorded in imgPaths (display uris, in pick order) and in bridgeMap (uri to local file path),
 * and shown as a thumbnail in container. A broadcast with the item-delete action and a uri removes
 * that photo again. On submit an AsyncTask uploads every local file and joins the returned ids,
 * then commitToServer posts the form; a reply whose isObj() is true opens the inquiry chat and
 * closes this screen. onDestroy unregisters the receiver, deletes the local photo files and
 * recycles the bitmaps.
 */
package com.ralroren.babamaipatient.me.activity;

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
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.doctor.activity.InquiryActivity;
import com.ralroren.babamaipatient.entity.InquiryInfo;
import com.ralroren.babamaipatient.entity.MemberEntity;
import com.ralroren.babamaipatient.entity.MemberInfo;
import com.ralroren.babamaipatient.entity.PlusDiseasDesInfoEntity;
import com.ralroren.babamaipatient.utils.PUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class PatientCaseHostoryActivity extends BaseActivity<JSONBaseEntity> {

    private static final String TAG = "PatientCaseHostoryActivity";
    private TextView next, userInfo;
    private Button completeBtn;
    private LinearLayout userInfoLayout;
    /**
     * Request parameter map shared by both requests: initView puts the token in it for the patient
     * list, and commitToServer clears and refills it for the fill request.
     */
    private Map<String, String> map;
    private TextView lastInfo;
    private EditText disease;
    private EditText irritability;
    private RelativeLayout lasttimeLayout;
    private EditText diseaseDesc;
    private Dialog userInfoDialog;
    /**
     * Request codes passed to request() and handed back as method in onSuccessResponse to tell the
     * two replies apart.
     */
    private static final int PATIENTLIST = 1;
    private String caseHostoryUrl = "/user/wenzhen/fill";
    private String userMember = "/user/center/patientlist";
    private static final int FILL = 2;
    private ImageView diseaseImg3;
    private LinearLayout.LayoutParams lp;
    private LinearLayout container;
    private View dialogView;
    private ListView listView;
    /**
     * Index into memberInfoList of the selected member; it is set to 0 when the list arrives and
     * moved by the picker dialog, and commitToServer reads it for patientId.
     */
    private int memberFlag = 0;
    private List<MemberInfo> memberInfoList;
    private PicSelector picSelector;
    private Intent intent;
    private String[] caramedata = new String[]{"从手机相册选择", "拍照"};
    private AlertDialog dialog;
    /**
     * Local file path for the photo being picked; pressEvent sets it before opening the picker and
     * onActivityResult reads it, so it must not change between the two.
     */
    private String path;
    private LinearLayout back;
    private ArrayList<String> list;
    private String descContent;
    private String userName;

    /**
     * Uri strings of the picked photos in pick order; passed to the photo viewer, and used to find
     * the index of the tapped photo.
     */
    private ArrayList<String> imgPaths = new ArrayList<String>();
    /**
     * Maps each photo uri to its local file path; the values are what gets uploaded, and what
     * onDestroy deletes.
     */
    private Map<String, String> bridgeMap = new HashMap<String, String>();
    /**
     * Every bitmap shown as a thumbnail, kept so onDestroy can recycle them.
     */
    private List<Bitmap> imgList = new ArrayList<>();
    /**
     * Counter stored as the tag of each thumbnail ImageView; it only grows and is not reduced when
     * a photo is deleted.
     */
    private int imgIndex = 0;
    /**
     * Opens AlertActivity4Local at the tapped photo. The tapped image's parent is the item layout
     * tagged with the uri, so indexOf gives its position in imgPaths; the action extra is the same
     * one the delete receiver below listens for.
     */
    private View.OnClickListener mListenerShow = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(PatientCaseHostoryActivity.this, AlertActivity4Local.class);
            intent.putExtra("start", imgPaths.indexOf(((View) v.getParent()).getTag()));
            intent.putStringArrayListExtra("urls", imgPaths);
            intent.putExtra("action", "com.ralroren.inquirydesc.itemdelete");
            startActivity(intent);
        }
    };
    /**
     * Removes the photo whose uri comes in the "path" extra: deletes its local file, drops it from
     * imgPaths and bridgeMap, then removes the matching thumbnail.
     */
    private BroadcastReceiver mOnitemDelete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String path = intent.getStringExtra("path");
            for (String item : imgPaths) {
                if (item.equals(path)) {
                    Utils.delete(bridgeMap.get(item));
                    imgPaths.remove(item);
                    bridgeMap.remove(item);
                    // Leaving the loop right after removing is needed; stepping the for-each
                    // iterator after remove() would throw ConcurrentModificationException.
                    break;
                }
            }
            // addItem inserts thumbnails at index 0, ahead of the layout's own children, and this
            // scan leaves the final child out.
            for (int index = 0; index < container.getChildCount() - 1; index++) {

                View view = container.getChildAt(index);
                if (view.getTag().toString().equals(path)) {

                    container.removeView(view);
                }
            }
        }
    };
    /**
     * Trimmed allergy and disease history text, read when the complete button is pressed;
     * commitToServer sends each one only if it is non-empty.
     */
    private String irrita;
    private String history;

    /**
     * Sets up the screen: sends the patient list request with the stored token (its reply is
     * handled under PATIENTLIST), finds and wires the views, and registers the delete receiver.
     */
    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_diseasedesc_new);
        map = new HashMap<>();
        container = (LinearLayout) findViewById(R.id.disease_desc_img_layout);
        initLoadProgressDialog();
        initHandler();
        picSelector = new PicSelector(this);
        map.put("token", FileStorage.getInstance().getValue("token"));
        lp = new LinearLayout.LayoutParams(Utils.dip2px(this, 120), Utils.dip2px(this, 58));
        request(Constants.URL_HEAD_1 + userMember, PUtils.requestMapParam4Http(map), MemberEntity.class, PATIENTLIST);
        back = (LinearLayout) findViewById(R.id.disease_desc_return);
        userInfoLayout = (LinearLayout) findViewById(R.id.disease_desc_info_layout);
        next = (TextView) findViewById(R.id.disease_desc_next);
        userInfo = (TextView) findViewById(R.id.disease_desc_info_name);
        completeBtn = (Button) findViewById(R.id.disease_bt_complete);
        irritability = (EditText) findViewById(R.id.disease_desc_irritability);
        disease = (EditText) findViewById(R.id.disease_desc_disease);
        lasttimeLayout = (RelativeLayout) findViewById(R.id.disease_desc_history_layout);
        diseaseDesc = (EditText) findViewById(R.id.disease_desc_content_et);
        diseaseImg3 = (ImageView) findViewById(R.id.disease_desc_img_3);
        // The history row and the next button are hidden on this screen.
        lasttimeLayout.setVisibility(View.GONE);
        next.setVisibility(View.GONE);
        diseaseImg3.setOnClickListener(this);
        back.setOnClickListener(this);
        completeBtn.setOnClickListener(this);
        userInfoLayout.setOnClickListener(this);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver();

    }

    @Override
    public void handleMessage(Message msg) {
    }

    /**
     * Handles clicks by view id: back closes the screen, the member row opens the member picker,
     * the image button starts the photo picker, and the complete button uploads the photos and
     * submits the form.
     */
    @Override
    public void pressEvent(int viewId) {
        super.pressEvent(viewId);
        switch (viewId) {
            case R.id.disease_desc_return:
                finish();
                break;

            case R.id.disease_desc_info_layout:
                // The picker opens only after the member list has arrived; before that, tapping
                // the row does nothing.
                if (memberInfoList != null) {
                    userInfoDialog = new Dialog(this, R.style.dialogTransparent);
                    dialogView = View.inflate(this, R.layout.alertdialog_view_coupon, null);
                    TextView label = (TextView) dialogView
                            .findViewById(R.id.label_txt);
                    listView = (ListView) dialogView.findViewById(R.id.listview);
                    LinearLayout layout = (LinearLayout) dialogView
                            .findViewById(R.id.dialog_layout);
                    ImageView closeImg = (ImageView) dialogView
                            .findViewById(R.id.closeimg);
                    label.setText("家庭成员");
                    userInfoDialog.setContentView(dialogView);
                    final InquiryMemberListAdapter adapter = new InquiryMemberListAdapter();
                    listView.setAdapter(adapter);
                    // Tapping either the dialog's outer layout or the close image dismisses it.
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            userInfoDialog.dismiss();
                        }
                    });
                    closeImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            userInfoDialog.dismiss();
                        }
                    });
                    // Moves the check mark to the tapped member: unchecks the old index, checks
                    // the new one, stores it and updates the shown name. For example, with member
                    // 0 selected, tapping row 2 unchecks 0, checks 2 and sets memberFlag to 2.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (memberFlag != -1) {
                                memberInfoList.get(memberFlag).setCheck(false);
                            }
                            memberInfoList.get(position).setCheck(true);
                            memberFlag = position;
                            setTextInfo(userInfo, memberInfoList.get(position));
                            adapter.notifyDataSetChanged();
                        }
                    });
                    userInfoDialog.show();
                }
                break;
            case R.id.disease_desc_img_3:
                // A new random file name for each pick, so one photo never overwrites another
                // under inquiryImg.
                path = Constants.SD_PATH + "/inquiryImg/" + Utils.getUUID()
                        + ".jpg";
                picSelector.showImageDialog(path);
                break;
            case R.id.disease_bt_complete:
                // The inputs are read here, on the UI thread, into fields that commitToServer
                // reads after the upload finishes.
                descContent = diseaseDesc.getText().toString().trim();
                irrita = irritability.getText().toString().trim();
                history = disease.getText().toString().trim();
                // doInBackground calls publishProgress so that showLoading runs on the UI thread,
                // and onPostExecute hides it. A null result means one upload reply could not be
                // read, so a toast is shown and nothing is submitted.
                new AsyncTask<Map<String, String>, String, String>() {
                    @Override
                    protected void onProgressUpdate(String... values) {
                        super.onProgressUpdate(values);
                        showLoading();
                    }

                    @Override
                    protected void onPostExecute(String o) {
                        super.onPostExecute(o);
                        if (o == null) {
                            hideLoading();
                            Toast.makeText(PatientCaseHostoryActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        commitToServer(o);
                        hideLoading();
                    }

                    // Uploads every picked image and joins the returned ids with commas
                    @Override
                    protected String doInBackground(Map<String, String>... params) {
                        publishProgress();
                        String info = "";
                        int count = 0;
                        if (bridgeMap.values().size() > 0) {
                            for (String item : bridgeMap.values()) {
                                String url = Utils.uploadImage("http://images.example/pic/upload", item);
                                try {
                                    JSONObject jsonObject = new JSONObject(url);
                                    String value = jsonObject.getString("d");
                                    // Ids are joined in bridgeMap iteration order; for example,
                                    // two uploads returning "a" and "b" give "a,b", and with no
                                    // photos the result stays "".
                                    if (count == 0) info += value;
                                    else info += ("," + value);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A single reply that is not JSON with a "d" string ends the
                                    // whole task with null, even if earlier uploads succeeded.
                                    return null;
                                }
                                count++;
                            }
                        }
                        return info;
                    }
                }.execute(bridgeMap);
                break;
            default:
                break;
        }
    }

    /**
     * Builds and sends the fill request. wenzhenId comes from the InquiryInfo stored under
     * "inquiryInfo", orderId from the launching intent, and patientId from memberInfoList at
     * memberFlag, so the member list must already be loaded and non-empty.
     */
    private void commitToServer(String urls) {
        map.clear();
        map.put("wenzhenId", FileStorage.getInstance().getObjectValue("inquiryInfo", InquiryInfo.class).getWenzhenId());
        map.put("symptom", descContent);
        map.put("token", FileStorage.getInstance().getValue("token"));
        map.put("orderId", getIntent().getStringExtra("orderId"));
        map.put("patientId", memberInfoList.get(memberFlag).getPatientId());
        // An empty string is still sent as pics when no photos were attached, since only null is
        // skipped.
        if (urls != null) map.put("pics", urls);
        if (!history.equals("")) map.put("diseaseHistory", history);
        if (!irrita.equals("")) map.put("allergicHistory", irrita);
        request(Constants.URL_HEAD_1 + caseHostoryUrl, PUtils.requestMapParam4Http(map), PlusDiseasDesInfoEntity.class, FILL);
    }

    /**
     * Routes replies by request code: the patient list fills the member picker, and a fill reply
     * continues into the inquiry.
     */
    @Override
    public void onSuccessResponse(JSONBaseEntity t, int method) {
        super.onSuccessResponse(t, method);
        switch (method) {
            case PATIENTLIST:
                memberInfoList = ((MemberEntity) t).getList();
                // Points the selection at the first member of the new list; the name is shown only
                // when the list has at least one member.
                memberFlag = 0;
                if (!memberInfoList.isEmpty()) {
                    MemberInfo memberInfo = memberInfoList.get(0);
                    setTextInfo(userInfo, memberInfo);
                }
                break;
            case FILL:
                PlusDiseasDesInfoEntity entity = (PlusDiseasDesInfoEntity) t;
                // On success, opens InquiryActivity with the stored wenzhenId as sessionId and
                // subjectType "2", then finishes so that back does not return to the filled form.
                if (entity.isObj()) {
                    Intent intent = new Intent(this, InquiryActivity.class);
                    InquiryInfo inquiryInfo = FileStorage.getInstance().getObjectValue("inquiryInfo", InquiryInfo.class);
                    String sessionId = inquiryInfo.getWenzhenId();
                    intent.putExtra("sessionId", sessionId);
                    intent.putExtra("subjectType", "2");
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }

    /**
     * Lists memberInfoList in the picker dialog; each row shows the member's text and a checked or
     * unchecked icon according to isCheck.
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
            // Recycled rows carry their ViewHolder in the tag, so the child views are looked up
            // only once per inflated row.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(PatientCaseHostoryActivity.this, R.layout.alertdialog_coupon_item, null);
                holder.txtLabel = (TextView) convertView.findViewById(R.id.txt_label);
                holder.imageView = (ImageView) convertView.findViewById(R.id.check_label);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MemberInfo info = memberInfoList.get(position);
            setTextInfo(holder.txtLabel, info);
            if (info.isCheck()) {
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
     * Writes "name  ( sex ,  age )" into the view. Sex "1" gives 男, any other non-empty value
     * gives 女, and an empty value leaves it blank; a missing name, or the text "null", and a
     * missing age are replaced by placeholders. For example, name A, sex "1" and age "30" give "A
     * ( 男 ,  30 )".
     */
    private void setTextInfo(TextView view, MemberInfo info) {
        String sex = "";
        if (!Utils.isEmpty(info.getPatientSex())) {
            if (info.getPatientSex().equals("1")) {
                sex = "男";
            } else {
                sex = "女";
            }
        }
        String name = info.getPatientName();
        if (name == null || name.equals("") || name.equals("null")) name = "您的姓名";
        String age = info.getAge();
        if (age == null || age.equals("") || age.equals("")) age = "年龄未填写";
        String subStr = name + "  ( " + sex + " ,  " + age + " )";
        view.setText(subStr);
    }

    /**
     * Only RESULT_OK is handled: PicSelector returns a map with "uri" and "mColorBitmap", and the
     * uri is recorded in imgPaths, mapped to the current path in bridgeMap, and shown as a
     * thumbnail. Other result codes skip the super call as well.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Map<String, Object> map = picSelector.onActivityResult(requestCode, resultCode, data, path);
            imgPaths.add(map.get("uri").toString());
            bridgeMap.put(map.get("uri").toString(), path);
            addItem((Bitmap) map.get("mColorBitmap"), map.get("uri").toString());
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Adds one thumbnail: the ImageView gets the bitmap, the imgIndex tag and the viewer listener,
     * and the item layout is tagged with the uri, which both the viewer listener and the delete
     * receiver look up. Inserting at index 0 puts the newest photo first.
     */
    private void addItem(Bitmap mColorBitmap, String realPath) {
        imgList.add(mColorBitmap);
        RelativeLayout rl = (RelativeLayout) getLayoutInflater().inflate(
                R.layout.activity_inquiry_diseasedesc_item, null);
        ImageView img = (ImageView) rl.findViewById(R.id.img);
        img.setImageBitmap(mColorBitmap);
        img.setTag(imgIndex);
        img.setOnClickListener(mListenerShow);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                Utils.dip2px(this, 120), Utils.dip2px(this, 58));
        container.addView(rl, 0, lp);
        rl.setTag(realPath);
        imgIndex++;
    }

    /**
     * Deletes every local photo file still in bridgeMap, recycles each bitmap that is not already
     * recycled, and lets PicSelector release its pictures.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(mOnitemDelete);
        if (bridgeMap.values().size() > 0) {
            for (String item : bridgeMap.values()) {
                Utils.delete(item);
            }
        }
        for (Bitmap item : imgList) {
            if (item != null && !item.isRecycled()) item.recycle();
        }
        bridgeMap.clear();
        picSelector.recylePics();
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ralroren.inquirydesc.itemdelete");
        this.registerReceiver(mOnitemDelete, intentFilter);
    }
}
