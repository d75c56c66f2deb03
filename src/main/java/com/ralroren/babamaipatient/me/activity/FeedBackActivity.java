/*
 * Lets the user send feedback made of text, a contact number and up to three pictures. The picture
 * button opens a picker, and each result rebuilds a row of thumbnails from the shared
 * selectedPicture list. Tapping a thumbnail opens a viewer that can broadcast a deletion, and
 * mOnitemDelete then drops that path and its view. Submitting needs non-empty text: the pictures
 * are uploaded first, and the upload result is posted with the text. A FEEDBACK response then
 * moves on to the confirmation screen.
 */
package com.ralroren.babamaipatient.me.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralroren.ralroren.base.AlertActivity4Local;
import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.base.SelectPictureActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.BitmapUtils;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.entity.UserInfo;
import com.ralroren.babamaipatient.utils.PUtils;
import com.ralroren.babamaipatient.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 意见反馈界面
 */
public class FeedBackActivity extends BaseActivity<JSONBaseEntity> {

    private EditText content;
    private EditText contactWay;
    private Button sure;
    private LinearLayout back;
    private String contentStr;
    private String wayStr;
    private Intent intent;
    private ImageView select_img;

    private LinearLayout container;
    /**
     * Picture paths in selection order; after each picker result it holds at most three. The
     * viewer, the delete receiver and the upload all read this list.
     */
    private ArrayList<String> selectedPicture = new ArrayList<String>();
    /**
     * Thumbnails currently shown, kept so that bitmapRecycle can free them before the row is
     * rebuilt.
     */
    private List<Bitmap> bitmapList = new ArrayList<Bitmap>();

    /**
     * Request type passed to request() and matched in onSuccessResponse to tell the feedback post
     * apart.
     */
    private static final int FEEDBACK = 0;

    @Override
    public void initView() {
        super.initView();
        initLoadProgressDialog();
        setContentView(R.layout.activity_feedback);
        back = (LinearLayout) findViewById(R.id.feedback_return);
        content = (EditText) findViewById(R.id.feedback_content_et);
        contactWay = (EditText) findViewById(R.id.feedback_contact_way_et);
        sure = (Button) findViewById(R.id.feedback_bt_sure);
        select_img = (ImageView) findViewById(R.id.select_img);
        container = (LinearLayout) findViewById(R.id.select_img_layout);
        back.setOnClickListener(this);
        sure.setOnClickListener(this);
        select_img.setOnClickListener(this);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver();
        setCurrentPhone();
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Must equal the action handed to the viewer in mListenerShow, or deletions made there
        // never reach this screen.
        intentFilter.addAction("com.ralroren.feedback.itemdelete");
        lbm.registerReceiver(mOnitemDelete, intentFilter);
    }

    /**
     * 设置当前登录账户的手机号
     */
    private void setCurrentPhone(){
        UserInfo userInfo = FileStorage.getInstance().getObjectValue("current_userinfo", UserInfo.class);
        if (!Utils.isEmpty(userInfo.getMobile())){
            contactWay.setText(userInfo.getMobile());
            // Moves the cursor to the end of the prefilled number.
            contactWay.setSelection(contactWay.getText().toString().length());
        }
    }

    @Override
    public void pressEvent(int id) {
        super.pressEvent(id);
        switch (id) {
            case R.id.feedback_return:
                finish();
                break;
            case R.id.select_img:
                startActivityForResult(new Intent(this, SelectPictureActivity.class), 1);
                break;
            case R.id.feedback_bt_sure:
                // paramsInvalidate returns true when the content is non-empty, so upload starts
                // only for valid input.
                if (paramsInvalidate()) {
                   commitImgs();
                }
                break;
            default:
                break;
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            ArrayList<String> selectedPictureTemp = (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");
            // New picks are appended to those already chosen, not replacing them.
            selectedPicture.addAll(selectedPictureTemp);
            // Removes every child except the last one, so the thumbnails are rebuilt from scratch
            // while that trailing view stays in place.
            while (container.getChildCount() > 1) {
                container.removeViewAt(0);
            }
            // keep only the last three pictures
            if (selectedPicture.size() > 3) {
                // Example: two earlier paths plus two new ones give size 4, so subList(1, 4) keeps
                // the three newest. The new ArrayList copies the range rather than keeping a view
                // of the old list.
                selectedPicture = new ArrayList<String>(selectedPicture.subList(
                        selectedPicture.size() - 3, selectedPicture.size()));
            }
            // Frees the previous thumbnails before new ones are decoded, so the old bitmaps do not
            // pile up across picker results.
            bitmapRecycle();
            for (int i = 0; i < selectedPicture.size(); i++) {
                String path = selectedPicture.get(i);
                Bitmap mColorBitmap = BitmapUtils.getBitmap(path, 100);
                // The index becomes the view's tag; the viewer's start position is looked up by the
                // path tag instead, as a deletion shifts the later pictures of selectedPicture.
                addItem(mColorBitmap, path, i);
            }
        }
    }

    private void commitImgs(){
        // Uploads every selected path. onStart shows the loading indicator, and onSuccess forwards
        // the returned string as the "pics" field.
        Utils.uploadImage(selectedPicture, new Utils.ImageUploadCallBack() {
            @Override
            public void onSuccess(String result) {
                ULog.e("uploadImage", result);
                commitToServer(result);
            }

            @Override
            public void onStart() {
                showLoading();
            }
        });
    }

    /**
     * Builds one thumbnail row. It registers the bitmap for later recycling, tags the image with
     * its index and the row with its path, and inserts the row at position 0. Example: paths A, B,
     * C appear as C, B, A, followed by the untouched last child.
     */
    private void addItem(Bitmap mColorBitmap, String realPath, int index) {

        RelativeLayout rl = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_inquiry_diseasedesc_item, null);

        bitmapList.add(mColorBitmap);
        ImageView img = (ImageView) rl.findViewById(R.id.img);
        img.setImageBitmap(mColorBitmap);
        img.setTag(index);
        img.setOnClickListener(mListenerShow);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                Utils.dip2px(this, 100), Utils.dip2px(this, 58));

        // Narrow screens (width up to 640) get 25 dp left and 5 dp right margins on each
        // thumbnail.
        if (ScreenUtils.getScreenWidth() <= 640) {
            int marginleft = Utils.dip2px(this, 25);
            int marginright = Utils.dip2px(this, 5);
            lp.setMargins(marginleft, 0, marginright, 0);
        }

        container.addView(rl, 0, lp);
        // The path tag is what mListenerShow and mOnitemDelete use to match a row to its entry in
        // selectedPicture.
        rl.setTag(realPath);
    }

    /**
     * 提交信息到服务器
     */
    private void commitToServer(String result){
        // Reads both fields again at send time, so the trimmed current text and number are posted.
        contentStr = content.getText().toString().trim();
        wayStr = contactWay.getText().toString().trim();
        Map<String, String> map = new HashMap<String, String>();
        map.put("dataUserType", "2");
        map.put("telNum", wayStr);
        map.put("content", contentStr);
        map.put("pics", result);
        request(Common.FEEDBACK, PUtils.requestMapParam4Http(map), FEEDBACK);
    }

    /**
     * Skips null and already recycled bitmaps, then empties the list so each bitmap is recycled
     * only once.
     */
    private void bitmapRecycle() {
        for (Bitmap bitmap : bitmapList) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        bitmapList.clear();
    }

    private boolean paramsInvalidate() {
        boolean valid = false;
        contentStr = content.getText().toString().trim();
        if (Utils.isEmpty(contentStr)) {
            // On empty or whitespace-only content the user sees a toast and nothing is submitted.
            Toast.makeText(this, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }
        return valid;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        lbm.unregisterReceiver(mOnitemDelete);
    }

    private View.OnClickListener mListenerShow = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(FeedBackActivity.this, AlertActivity4Local.class);
            // The clicked image's parent carries the path tag, and its position in selectedPicture
            // becomes the viewer's start index.
            intent.putExtra("start", selectedPicture.indexOf(((View) v.getParent()).getTag()));
            intent.putStringArrayListExtra("urls", selectedPicture);
            intent.putExtra("action", "com.ralroren.feedback.itemdelete");
            startActivity(intent);
        }
    };

    private BroadcastReceiver mOnitemDelete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the first equal path is removed; the break also ends the loop right after the
            // list is modified.
            String path = intent.getStringExtra("path");
            for (String picturePath : selectedPicture) {
                if (picturePath.equals(path)) {
                    selectedPicture.remove(picturePath);
                    break;
                }
            }
            // Checks every child but the last, which is never a thumbnail row, and removes the row
            // tagged with the deleted path.
            for (int i = 0; i < container.getChildCount() - 1; i++) {
                View v = container.getChildAt(i);
                if (v.getTag().toString().equals(path)) {
                    container.removeView(v);
                }
            }
        }
    };

    @Override
    public void onSuccessResponse(String response, int type) {
        super.onSuccessResponse(response, type);
        // Only the FEEDBACK type is handled. Finishing after starting the confirmation screen
        // means Back does not return to the filled-in form.
        switch (type) {
            case FEEDBACK:
                Toast.makeText(FeedBackActivity.this, "信息提交成功", Toast.LENGTH_SHORT)
                        .show();
                intent = new Intent(FeedBackActivity.this, FeedBackCommitActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }
}
