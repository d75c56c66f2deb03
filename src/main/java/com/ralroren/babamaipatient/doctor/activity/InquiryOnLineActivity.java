/*
 * Shows the order confirmation screen for a doctor's service and submits the order. initView reads
 * the service id, price, type, title and visit hint from the launching intent, and reads the
 * doctor's card from stored "currentdoctor". The reward dialog, and a coupon picked in
 * MyCouponActivity and passed back through stored "couponInfo" in onResume, both update the
 * payable total. That total is always reward + max(0, price − coupon). Commit checks the phone
 * number and posts to one of three order endpoints chosen by type. The success callback then
 * forwards the launching intent to BillsActivity and closes this screen.
 */
package com.ralroren.babamaipatient.doctor.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.RoundImageView;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.activity.BillsActivity;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.entity.CouponsInfo;
import com.ralroren.babamaipatient.entity.DoctorRankInfo;
import com.ralroren.babamaipatient.entity.InquiryEntity;
import com.ralroren.babamaipatient.entity.PlusOrderInfoEntity;
import com.ralroren.babamaipatient.entity.SubOrderInfoEntity;
import com.ralroren.babamaipatient.entity.UserInfo;
import com.ralroren.babamaipatient.me.activity.MyCouponActivity;
import com.ralroren.babamaipatient.utils.PUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InquiryOnLineActivity extends BaseActivity<JSONBaseEntity> {
    private LinearLayout backBtn;
    private TextView priceLabel;
    /**
     * daShang is the row that opens the reward dialog; coupon is the row that opens coupon
     * selection.
     */
    private RelativeLayout daShang, coupon;
    private TextView daShangMoney, couponMoney, totalMoney;
    private EditText phone_num_value;
    private TextView commit;
    private DoctorRankInfo doctorRankInfo;
    private RoundImageView personalHead;
    private TextView personalName, personalDesc, personalHospital, personalDepartment;
    private UserInfo currentUserInfo;
    private Map<String, String> map;
    private String serviceId, currentType;
    private EditText inputPrice;
    private TextView line;
    /**
     * Reward, coupon discount and base price kept as BigDecimal so the total can be recomputed
     * after any of them changes.
     */
    private BigDecimal daShangPriceB, couponPriceB, priceB;
    /**
     * The launching intent, kept so commit can read serviceCycleId and success can reuse it to
     * open the bill screen.
     */
    private Intent intent;
    /**
     * Coupon currently applied. It stays null until one comes back from the coupon screen, and
     * while null no couponId is sent.
     */
    private CouponsInfo couponsInfo;
    private TextView textView1;
    private TextView remark;
    private String cycleDesc;

    private final static int FREE_COUPON = 1;
    private final static int PLUS = 2;
    /**
     * Request codes passed to request() and handed back as the type argument of onSuccessResponse,
     * which uses them to pick the order entity class.
     */
    private final static int INQUIRY = 3;
    private final static int SUB = 4;


    private List<CouponsInfo> couponList = new ArrayList<CouponsInfo>();
    private ListView listView;
    private int checkedCouponIndex = -1;

    /**
     * All three amounts start at zero so the total can be computed before a price is read or a
     * reward or coupon is picked.
     */
    public InquiryOnLineActivity() {
        daShangPriceB = new BigDecimal(0);
        couponPriceB = new BigDecimal(0);
        priceB = new BigDecimal(0);
    }

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_inquiry_online);
        intent = getIntent();
        if (intent != null) {
            serviceId = intent.getStringExtra("serviceID");
            // Going through String.valueOf keeps the decimal form shown for the double, so 19.9
            // becomes exactly 19.9 and not its longer binary expansion.
            priceB = new BigDecimal(String.valueOf(intent.getDoubleExtra("price", 0)));
            currentType = intent.getStringExtra("type");
        }
        textView1 = (TextView) findViewById(R.id.textView1);
        textView1.setText(intent.getStringExtra("title"));

        priceLabel = (TextView) findViewById(R.id.price);

        priceLabel.setText("￥" + Utils.getMoney(priceB.doubleValue()));
        map = new HashMap<String, String>();
        initLoadProgressDialog();

        backBtn = (LinearLayout) findViewById(R.id.inquiry_online_return);
        backBtn.setOnClickListener(this);
        daShang = (RelativeLayout) findViewById(R.id.da_shang);
        coupon = (RelativeLayout) findViewById(R.id.free_coupon);
        daShangMoney = (TextView) findViewById(R.id.dashang_money);
        couponMoney = (TextView) findViewById(R.id.coupon_money);
        totalMoney = (TextView) findViewById(R.id.total_money);
        line = (TextView) findViewById(R.id.doctorpersonal_info_line);

        // Before any reward or coupon, the total equals the base price.
        totalMoney.setText(Utils.getMoney(priceB.doubleValue()) + "元");

        personalHead = (RoundImageView) findViewById(R.id.doctorpersonal_info_head);
        personalName = (TextView) findViewById(R.id.doctorpersonal_info_name);
        personalDesc = (TextView) findViewById(R.id.doctorpersonal_info_desc);
        personalHospital = (TextView) findViewById(R.id.doctorpersonal_info_hospital);
        personalDepartment = (TextView) findViewById(R.id.doctorpersonal_info_department);
        phone_num_value = (EditText) findViewById(R.id.phone_num_value);
        commit = (TextView) findViewById(R.id.commit);
        remark = (TextView) findViewById(R.id.remark);
        // The doctor card comes from storage written elsewhere under "currentdoctor". If nothing
        // is stored, the card fields keep their layout defaults.
        doctorRankInfo = FileStorage.getInstance()
                .getObjectValue("currentdoctor", DoctorRankInfo.class);
        if (doctorRankInfo != null) {
            if (doctorRankInfo.getHeadPicUrl() != null)
                ImageLoaderUtils.LoadImage(doctorRankInfo.getHeadPicUrl()
                        , personalHead, R.drawable.boy120, R.drawable.boy120);
            else
                personalHead.setImageResource(R.drawable.boy120);
            personalName.setText(doctorRankInfo.getName());

            // The "|" separator between title and department appears only when both are non-empty,
            // so a lone value never shows a dangling bar.
            if (Utils.isEmpty(doctorRankInfo.getDoctorTitleName()) || Utils.isEmpty(doctorRankInfo.getDepartmentName())) {
                line.setText("");
            } else {
                line.setText("|");
            }
            personalDesc.setText(doctorRankInfo.getDoctorTitleName());
            personalHospital.setText(doctorRankInfo.getHospitalName());
            personalDepartment.setText(doctorRankInfo.getDepartmentName());
        }

        daShang.setOnClickListener(this);
        coupon.setOnClickListener(this);
        commit.setOnClickListener(this);
        // The visit hint is optional; with no hint the remark view keeps its layout text.
        String cycleDesc = intent.getStringExtra("cycleDesc");
        if (!Utils.isEmpty(cycleDesc)) {
            cycleDesc = "就医提示: " + cycleDesc;
            SpannableStringBuilder builder = new SpannableStringBuilder(cycleDesc);
//设置指定位置文字的颜色
            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.rgb(218, 45, 47));
            // Red covers indexes 0 to 5, i.e. the label "就医提示:" up to and including the colon. The
            // gray span starts at 6, just after the space the label adds.
            builder.setSpan(redSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ForegroundColorSpan graySpan = new ForegroundColorSpan(Color.rgb(102, 102, 102));
            builder.setSpan(graySpan, 6, cycleDesc.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            remark.setText(builder);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CouponsInfo storedCoupon = FileStorage.getInstance().getObjectValue("couponInfo", CouponsInfo.class);
        if (storedCoupon != null) {
            couponsInfo = storedCoupon;
            // Once cleared, a resume with nothing stored keeps the coupon picked earlier, so
            // couponsInfo, couponPriceB and the label stay as they were.
            FileStorage.getInstance().saveObjectValue("couponInfo", null);
            // Example: price 50, coupon 20 and reward 5 show a total of 5 + (50 − 20) = 35. With a
            // 60 coupon the difference is clamped to 0, so the total is just the 5 reward.
            couponMoney.setText(Utils.getMoney(couponsInfo.getDiscountAmount()) + "元");
            couponPriceB = new BigDecimal(String.valueOf(couponsInfo.getDiscountAmount()));
            BigDecimal priceSub = priceB.subtract(couponPriceB);
            double value = priceSub.doubleValue() < 0 ? 0 : priceSub.doubleValue();
            BigDecimal BAfterCouponPrice = new BigDecimal(value);
            totalMoney.setText(Utils.getMoney(daShangPriceB.add(BAfterCouponPrice).doubleValue()) + "元");
        } else if (couponsInfo == null) {
            couponMoney.setText("0元");
        }
        // The stored user's mobile is written into the phone field on every resume. A number typed
        // before leaving for the coupon screen is replaced whenever the stored one is non-empty.
        currentUserInfo = FileStorage.getInstance().getObjectValue("current_userinfo",
                UserInfo.class);
        if (currentUserInfo != null) {
            String phoneNum = currentUserInfo.getMobile();
            if (Utils.isEmpty(phoneNum))
                ULog.e("InquiryOnLineActivity", "用户的mobile为空，需要填写");
            else
                phone_num_value.setText(phoneNum);
        }
    }

    @Override
    public void pressEvent(int id) {
        super.pressEvent(id);
        switch (id) {
            case R.id.inquiry_online_return:
                finish();
                break;

            // Builds a fresh dialog each time, and inputPrice is rebound to the new dialog's
            // field, so the confirm handler reads the current input.
            case R.id.da_shang:
                View alertView = getLayoutInflater().inflate(R.layout.alertdialog_view_da_shang, null);
                inputPrice = (EditText) alertView.findViewById(R.id.input);
                AlertDialog.Builder daShangBuilder = new AlertDialog.Builder(this);
                daShangBuilder.setView(alertView);
                final AlertDialog alertDialog = daShangBuilder.create();
                // Only the cancel and confirm buttons close the dialog; a tap outside does not.
                alertDialog.setCanceledOnTouchOutside(false);
                TextView cancel = (TextView) alertView.findViewById(R.id.cancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                TextView confirm = (TextView) alertView.findViewById(R.id.confirm);
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();

                        // Empty input counts as a 0 reward. Any other text goes straight to
                        // BigDecimal; non-numeric input keeps the previous reward.
                        try {
                            daShangPriceB = new BigDecimal("".equals(inputPrice.getText().toString().trim()) ? "0" : inputPrice.getText()
                                    .toString().trim());
                        } catch (NumberFormatException e) {
                            Toast.makeText(InquiryOnLineActivity.this, "请输入正确的金额", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        daShangMoney.setText(Utils.getMoney(daShangPriceB.doubleValue()) + "元");
                        // Uses whatever coupon is already applied, so the reward and coupon can be
                        // set in either order and still give the same total.
                        BigDecimal priceSub = priceB.subtract(couponPriceB);
                        double value = priceSub.doubleValue() < 0 ? 0 : priceSub.doubleValue();
                        BigDecimal BAfterCouponPrice = new BigDecimal(value);
                        totalMoney.setText(Utils.getMoney(daShangPriceB.add(BAfterCouponPrice).doubleValue()) + "元");
                    }
                });
                alertDialog.show();
                // Set after show() so the dialog has a window; it asks for the keyboard to be open
                // straight away for typing the amount.
                alertDialog.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                break;
            // Only types "3", "2" and "5" add a goodsType filter; any other type opens the coupon
            // list without one.
            case R.id.free_coupon://获取可用的优惠券
                Intent couponIntent = new Intent(this, MyCouponActivity.class);
                couponIntent.putExtra("title", "选择代金券");
                couponIntent.putExtra("type", "1");
                couponIntent.putExtra("did", doctorRankInfo.getDid());
                if (currentType.equals("3")) {
                    couponIntent.putExtra("goodsType", "3");
                } else if (currentType.equals("2")) {
                    couponIntent.putExtra("goodsType", "2");
                } else if (currentType.equals("5")) {
                    couponIntent.putExtra("goodsType", "5");
                }

                //所选优惠券在onResume中读取
                startActivity(couponIntent);
                break;
            case R.id.commit:
                //跳转到订单
                if (Utils.isEmpty(phone_num_value.getText().toString()) || phone_num_value.getText().toString().length() != 11) {
                    // The update listener below is what changes the field. The animated value runs
                    // 0 → 153, so the red channel falls 255 → 102 and the text goes from
                    // rgb(255,102,102) to gray rgb(102,102,102).
                    ObjectAnimator oa = ObjectAnimator.ofFloat(phone_num_value, "bbm", 0.0f, 153.0f);
                    oa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float cVal = (Float) animation.getAnimatedValue();
                            phone_num_value.setHintTextColor(Color.rgb((int) (255 - cVal), 102, 102));
                            phone_num_value.setTextColor(Color.rgb((int) (255 - cVal), 102, 102));
                        }
                    });
                    // One repeat means the fade plays twice, 800 ms each with easing, and it ends
                    // on gray.
                    oa.setRepeatCount(1);
                    oa.setDuration(800);
                    oa.setInterpolator(new DecelerateInterpolator());
                    oa.start();
                    phone_num_value.requestFocus();
                    if (Utils.isEmpty(phone_num_value.getText().toString()))
                        Toast.makeText(InquiryOnLineActivity.this, "请输入您的手机号", Toast.LENGTH_SHORT).show();
                    else {
                        Toast.makeText(InquiryOnLineActivity.this, "请正确输入手机号", Toast.LENGTH_SHORT).show();
                    }
                    // Leaves the switch with no request sent, so an invalid number never reaches
                    // the server.
                    break;
                }

                // Each branch clears map first so keys left from an earlier attempt (e.g. couponId
                // or serviceCycleId) are not resent. Types other than "3", "2" and "5" send
                // nothing.
                if ("3".equals(currentType)) {
                    map.clear();
                    map.put("mobile", phone_num_value.getText().toString());
                    map.put("serviceId", serviceId);
                    map.put("token", FileStorage.getInstance().getValue("token"));
                    // The reward is sent as a double's string, e.g. a reward of 5 goes as "5.0".
                    map.put("rewardPrice", daShangPriceB.doubleValue() + "");
                    // Only this order type sends the service cycle id, taken unchanged from the
                    // launching intent.
                    map.put("serviceCycleId", intent.getStringExtra("serviceCycleId"));
                    if (null != couponsInfo)
                        map.put("couponId", couponsInfo.getCouponId());
                    // Response is parsed as PlusOrderInfoEntity and comes back tagged PLUS.
                    request(Common.PLUSORDERFORM, PUtils.requestMapParam4Http(map),
                            PlusOrderInfoEntity.class, PLUS);
                } else if ("2".equals(currentType)) {//问诊
                    map.clear();
                    map.put("mobile", phone_num_value.getText().toString());
                    map.put("serviceId", serviceId);
                    map.put("token", FileStorage.getInstance().getValue("token"));
                    map.put("rewardPrice", daShangPriceB.doubleValue() + "");
                    if (null != couponsInfo)
                        map.put("couponId", couponsInfo.getCouponId());
                    // Response is parsed as InquiryEntity and comes back tagged INQUIRY.
                    request(Common.INQUIRYORDERFORM, PUtils.requestMapParam4Http(map),
                            InquiryEntity.class, INQUIRY);
                } else if ("5".equals(currentType)) {
                    map.clear();
                    map.put("mobile", phone_num_value.getText().toString());
                    map.put("serviceId", serviceId);
                    map.put("token", FileStorage.getInstance().getValue("token"));
                    map.put("rewardPrice", daShangPriceB.doubleValue() + "");
                    if (null != couponsInfo)
                        map.put("couponId", couponsInfo.getCouponId());
                    // Response is parsed as SubOrderInfoEntity and comes back tagged SUB.
                    request(Common.SUBORDERFORM, PUtils.requestMapParam4Http(map),
                            SubOrderInfoEntity.class, SUB);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccessResponse(JSONBaseEntity result, int type) {
        super.onSuccessResponse(result, type);
        switch (type) {
            case PLUS:
                // The same launching intent is retargeted, so its original extras (serviceID,
                // price, title, etc.) go to BillsActivity along with the ones added below.
                intent.setClass(this, BillsActivity.class);
                // Same formula as the on-screen total, sent as a double string: price 50, coupon
                // 20 and reward 5 give "35.0".
                intent.putExtra("totalMoney",
                        daShangPriceB.add(new BigDecimal(priceB.subtract(couponPriceB).doubleValue() < 0 ? 0 : priceB.subtract(couponPriceB).doubleValue())).doubleValue()
                                + "");
                intent.putExtra("orderId", ((PlusOrderInfoEntity) result).getObj().getOrderId());
                // Only this branch adds serviceId; the others pass the launch extra serviceID
                // alone.
                intent.putExtra("serviceId", serviceId);
                intent.putExtra("type", currentType);
                startActivity(intent);
                // The order object is saved under a per-type key ("plusOrderInfo", "inquiryInfo"
                // or "subOrderInfo") after the bill screen starts.
                FileStorage.getInstance().saveObjectValue("plusOrderInfo",
                        ((PlusOrderInfoEntity) result).getObj());
                // Finishing removes this screen from the back stack, so going back from the bill
                // screen does not return to an already-submitted form.
                finish();
                break;
            case INQUIRY:
                intent.setClass(this, BillsActivity.class);
                intent.putExtra("totalMoney",
                        daShangPriceB.add(new BigDecimal(priceB.subtract(couponPriceB).doubleValue() < 0 ? 0 : priceB.subtract(couponPriceB).doubleValue())).doubleValue()
                                + "");
                intent.putExtra("orderId", ((InquiryEntity) result).getObj().getOrderId());
                intent.putExtra("type", currentType);

                startActivity(intent);
                // Inquiry orders store their object under "inquiryInfo".
                FileStorage.getInstance().saveObjectValue("inquiryInfo",
                        ((InquiryEntity) result).getObj());
                finish();
                break;
            case SUB:
                intent.setClass(this, BillsActivity.class);
                intent.putExtra("totalMoney",
                        daShangPriceB.add(new BigDecimal(priceB.subtract(couponPriceB).doubleValue() < 0 ? 0 : priceB.subtract(couponPriceB).doubleValue())).doubleValue()
                                + "");
                intent.putExtra("orderId", ((SubOrderInfoEntity) result).getObj().getOrderId());
                intent.putExtra("type", currentType);

                startActivity(intent);
                // Sub orders store their object under "subOrderInfo".
                FileStorage.getInstance().saveObjectValue("subOrderInfo",
                        ((SubOrderInfoEntity) result).getObj());
                finish();
                break;
            default:
                break;
        }
    }
}
