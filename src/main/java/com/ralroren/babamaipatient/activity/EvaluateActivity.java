/*
 * Shows a doctor's profile and lets the user rate an order at one of three levels, with free text.
 * initView requests the doctor by the "doctorId" extra, and the DOCTORINFO reply fills the header
 * views. Tapping a level layout clears every star and label, then lights that level and sets
 * assess to "3", "4" or "5". Commit sends the token, the "orderId" extra, assess and the trimmed
 * text; the COMMENT reply saves commentStatus, broadcasts "order_changed_action" with an
 * OrderInfo4show and closes the screen.
 */
package com.ralroren.babamaipatient.activity;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.view.RoundImageView;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.entity.DoctorRankInfo;
import com.ralroren.babamaipatient.entity.OrderInfo4show;
import com.ralroren.babamaipatient.utils.PUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateActivity extends BaseActivity<JSONBaseEntity> {
    private LinearLayout back,yawpLayout,satisfactLayout,verySLayout;
    private Button commit;
    /**
     * Request ids matched in onSuccessResponse to tell the doctor reply from the comment reply.
     */
    private static final int DOCTORINFO=1,COMMENT=2;
    private ImageView yawpImg1,yawpImg2,yawpImg3,satisfactImg1,satisfactImg2,satisfactImg3,satisfactImg4,verySImg1,verySImg2,verySImg3,verySImg4,verySImg5;
    private TextView yawpTxt,satisfactTxt,veryStxt;
    private EditText evaluate;
    private String evaluateStr;
    private RoundImageView head;
    private TextView name,desc,hospital,departments;
    /**
     * Starts at "5", so committing without tapping a level sends the top rating even though no
     * level is lit.
     */
    private String assess="5";

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_evaluate);

        initLoadProgressDialog();
        back= (LinearLayout) findViewById(R.id.evaluate_return);
        commit= (Button) findViewById(R.id.evaluate_commit_btn);
        evaluate= (EditText) findViewById(R.id.evaluate_content_et);
        head= (RoundImageView) findViewById(R.id.evaluate_info_head);
        name= (TextView) findViewById(R.id.evaluate_info_name);
        desc= (TextView) findViewById(R.id.evaluate_info_desc);
        hospital= (TextView) findViewById(R.id.evaluate_info_hospital);
        departments= (TextView) findViewById(R.id.evaluate_info_department);
        yawpLayout= (LinearLayout) findViewById(R.id.evaluate_level1);
        satisfactLayout= (LinearLayout) findViewById(R.id.evaluate_level2);
        verySLayout= (LinearLayout) findViewById(R.id.evaluate_level3);
        //level1 LinearLayoutImageView
        yawpImg1= (ImageView) findViewById(R.id.evaluate_yawp_img_1);
        yawpImg2= (ImageView) findViewById(R.id.evaluate_yawp_img_2);
        yawpImg3= (ImageView) findViewById(R.id.evaluate_yawp_img_3);
        //level2 LinearLayoutImageView
        satisfactImg1= (ImageView) findViewById(R.id.evaluate_satisfaction_img_1);
        satisfactImg2= (ImageView) findViewById(R.id.evaluate_satisfaction_img_2);
        satisfactImg3= (ImageView) findViewById(R.id.evaluate_satisfaction_img_3);
        satisfactImg4= (ImageView) findViewById(R.id.evaluate_satisfaction_img_4);
        //level3 LinearLayoutImageView
        verySImg1= (ImageView) findViewById(R.id.evaluate_verysatisfied_img_1);
        verySImg2= (ImageView) findViewById(R.id.evaluate_verysatisfied_img_2);
        verySImg3= (ImageView) findViewById(R.id.evaluate_verysatisfied_img_3);
        verySImg4= (ImageView) findViewById(R.id.evaluate_verysatisfied_img_4);
        verySImg5= (ImageView) findViewById(R.id.evaluate_verysatisfied_img_5);
        //bottom text
        yawpTxt= (TextView) findViewById(R.id.evaluate_yawp_txt);
        satisfactTxt= (TextView) findViewById(R.id.evaluate_satisfaction_txt);
        veryStxt= (TextView) findViewById(R.id.evaluate_verysatisfied_txt);
        back.setOnClickListener(this);
        commit.setOnClickListener(this);
        yawpLayout.setOnClickListener(this);
        satisfactLayout.setOnClickListener(this);
        verySLayout.setOnClickListener(this);
        Map<String ,String> params=new HashMap<>();
        params.put("doctorId",getIntent().getStringExtra("doctorId"));
        // The reply reaches the DOCTORINFO case, where Gson reads the "obj" string.
        request(Common.GETDOCTORINFOBYID,PUtils.requestMapParam4Http(params),DOCTORINFO);
    }

    @Override
    public void pressEvent(int id) {
        super.pressEvent(id);
        switch (id){
            case R.id.evaluate_return:
                finish();
                break;
            // Three stars for this level; the other levels light four and five, matching assess
            // "3", "4" and "5".
            case R.id.evaluate_level1:
                clearSatisfac();
                yawpImg1.setImageResource(R.drawable.u_evaluate_rating);
                yawpImg2.setImageResource(R.drawable.u_evaluate_rating);
                yawpImg3.setImageResource(R.drawable.u_evaluate_rating);
                yawpTxt.setTextColor(getResources().getColor(R.color.yellow));
                assess="3";
                break;
            case R.id.evaluate_level2:
                clearSatisfac();
                satisfactTxt.setTextColor(getResources().getColor(R.color.yellow));
                satisfactImg1.setImageResource(R.drawable.u_evaluate_rating);
                satisfactImg2.setImageResource(R.drawable.u_evaluate_rating);
                satisfactImg3.setImageResource(R.drawable.u_evaluate_rating);
                satisfactImg4.setImageResource(R.drawable.u_evaluate_rating);
                assess="4";
                break;
            case R.id.evaluate_level3:
                clearSatisfac();
                veryStxt.setTextColor(getResources().getColor(R.color.yellow));
                verySImg1.setImageResource(R.drawable.u_evaluate_rating);
                verySImg2.setImageResource(R.drawable.u_evaluate_rating);
                verySImg3.setImageResource(R.drawable.u_evaluate_rating);
                verySImg4.setImageResource(R.drawable.u_evaluate_rating);
                verySImg5.setImageResource(R.drawable.u_evaluate_rating);
                assess="5";
                break;
            case R.id.evaluate_commit_btn:
                // Empty text is allowed and is sent as an empty remark.
                evaluateStr=evaluate.getText().toString().trim();
                Map<String ,String> params=new HashMap<>();
                params.put("token",FileStorage.getInstance().getValue("token"));
                params.put("orderId",getIntent().getStringExtra("orderId"));
                params.put("assess",assess);
                params.put("remark",evaluateStr);
                // No level or text check is made before sending; the reply is handled in the
                // COMMENT case.
                request(Common.COMMENTORDER, PUtils.requestMapParam4Http(params),COMMENT);
                break;
        }
    }

    /**
     * Resets all twelve stars and three labels so that only the level lit next appears selected.
     */
    private void clearSatisfac(){
        yawpTxt.setTextColor(getResources().getColor(R.color.l_gray));
        satisfactTxt.setTextColor(getResources().getColor(R.color.l_gray));
        veryStxt.setTextColor(getResources().getColor(R.color.l_gray));
        verySImg1.setImageResource(R.drawable.u_evaluate_rating_nor);
        verySImg2.setImageResource(R.drawable.u_evaluate_rating_nor);
        verySImg3.setImageResource(R.drawable.u_evaluate_rating_nor);
        verySImg4.setImageResource(R.drawable.u_evaluate_rating_nor);
        verySImg5.setImageResource(R.drawable.u_evaluate_rating_nor);

        satisfactImg1.setImageResource(R.drawable.u_evaluate_rating_nor);
        satisfactImg2.setImageResource(R.drawable.u_evaluate_rating_nor);
        satisfactImg3.setImageResource(R.drawable.u_evaluate_rating_nor);
        satisfactImg4.setImageResource(R.drawable.u_evaluate_rating_nor);

        yawpImg1.setImageResource(R.drawable.u_evaluate_rating_nor);
        yawpImg2.setImageResource(R.drawable.u_evaluate_rating_nor);
        yawpImg3.setImageResource(R.drawable.u_evaluate_rating_nor);
    }
    @Override
    public void onSuccessResponse(String result, int which) {
        super.onSuccessResponse(result, which);
        switch (which){
            case DOCTORINFO:
                try {
                    JSONObject js=new JSONObject(result);
                    Gson gson=new Gson();
                    // "obj" is read as a string and parsed again by Gson; if it is missing, the
                    // JSONException is printed and the header keeps its layout values.
                    DoctorRankInfo rankInfo=gson.fromJson(js.getString("obj"),DoctorRankInfo.class);
                    // The head image loads only for a non-null URL, with boy120 as both
                    // placeholder and error image.
                    if (rankInfo.getHeadPicUrl()!=null){
                        ImageLoaderUtils.LoadImage(rankInfo.getHeadPicUrl(),head,R.drawable.boy120,R.drawable.boy120);
                    }

                    name.setText(rankInfo.getName());
                    desc.setText(rankInfo.getDoctorTitleName());
                    hospital.setText(rankInfo.getHospitalName());
                    departments.setText(rankInfo.getDepartmentName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case COMMENT:
                Toast.makeText(EvaluateActivity.this," 评价成功",Toast.LENGTH_SHORT).show();
                // Saves a global "commentStatus" flag of "1" in FileStorage, apart from the
                // broadcast below.
                FileStorage.getInstance().saveValue("commentStatus","1");
                String orderId = getIntent().getStringExtra("orderId");
                // The broadcast object carries only the order id and comment status "1"; its other
                // fields keep their defaults.
                OrderInfo4show orderInfo = new OrderInfo4show();
                orderInfo.setOrderId(orderId);
                orderInfo.setCommentStatus("1");

                Intent intent = new Intent();
                intent.setAction("order_changed_action");
                intent.putExtra("orderInfo", orderInfo);
                lbm.sendBroadcast(intent);
                // Closes the screen right after the broadcast.
                finish();
                break;
        }
    }
}
