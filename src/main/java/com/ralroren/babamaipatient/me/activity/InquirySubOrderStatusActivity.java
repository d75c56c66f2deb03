/*
 * Shows the status page of one consultation order. On start it requests the doctor's profile, and
 * only after that reply is parsed does it request the order details. Once the order arrives,
 * fillData sets the status icon, the texts and the button actions from the "status" and "type"
 * extras of the launching intent. Every request carries a request code, and onSuccessResponse
 * switches on that code to route each reply. A successful cancel sends an order_changed_action
 * local broadcast marking the order as status 72, then closes the page.
 */
package com.ralroren.babamaipatient.me.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.entity.OrderInfo;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.activity.BillsActivity;
import com.ralroren.babamaipatient.activity.EvaluateActivity;
import com.ralroren.babamaipatient.activity.FragmentTabActivity;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.doctor.activity.DoctorPersonalActivity;
import com.ralroren.babamaipatient.doctor.activity.InquiryActivity;
import com.ralroren.babamaipatient.entity.DoctorRankInfo;
import com.ralroren.babamaipatient.entity.OrderInfo4show;
import com.ralroren.babamaipatient.utils.PUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InquirySubOrderStatusActivity extends BaseActivity<JSONBaseEntity> {
    /**
     * Request codes passed as the last argument of request and returned as m in onSuccessResponse;
     * they must stay distinct, or replies would be handled by the wrong case.
     */
    private static final int DOCTORINFO = 1;
    private static final int ORDERINFO = 2;
    private static final int ORDERCANCEL = 3;

    private RelativeLayout doctorInfoLayout; // 医生信息总布局

    private ImageView doctorpersonal_info_head, // 头像
            status_icon; // 状态小图标

    private TextView doctorpersonal_info_name, // 姓名
            doctorpersonal_info_desc, // 描述
            doctorpersonal_info_hospital, // 医院
            doctorpersonal_info_department, // 科室
            doctorpersonal_info_goodat,
            cancel_orderor_comment, // 取消订单或评价
            status_name, // 状态
            status_no, // 订单号
            status_price, // 支付金额
            consigneePhone; // 联系电话

    private TextView status_time, status_tips;

    private TextView docotorinfo_line; // 分隔线（医生信息里）

    private LinearLayout backBtn; // 返回

    private TextView status_btn; // 状态按钮

    private TextView doctorservice_text;// 服务类型

    /**
     * Launching intent, captured in initView; fillData, getDoctorInfo and getOrderInfo read the
     * extras did, orderId, type and status from it.
     */
    private Intent intent;

    /**
     * Stays null until the ORDERINFO reply is parsed; fillData and the cancel handlers read it
     * afterwards.
     */
    private OrderInfo orderInfo;// 订单详细信息

    private String returnShow;// 为0时隐藏返回按钮

    @Override
    public void initView() {
        super.initView();
        initLoadProgressDialog();
        // The layout must be set before any findViewById below, which would otherwise find
        // nothing.
        setContentView(R.layout.activity_subsorder_status);

        intent = getIntent();

        backBtn = (LinearLayout) findViewById(R.id.sub_status_back);
        backBtn.setOnClickListener(this);

        doctorInfoLayout = (RelativeLayout) findViewById(R.id.doctorpersonal_info);
        doctorpersonal_info_head = ((ImageView) findViewById(R.id.doctorpersonal_info_head));
        status_icon = (ImageView) findViewById(R.id.status_icon);
        status_btn = (TextView) findViewById(R.id.status_btn);
        doctorpersonal_info_name = (TextView) findViewById(R.id.doctorpersonal_info_name);
        doctorpersonal_info_desc = ((TextView) findViewById(R.id.doctorpersonal_info_desc));
        doctorpersonal_info_hospital = (TextView) findViewById(R.id.doctorpersonal_info_hospital);
        doctorpersonal_info_department = ((TextView) findViewById(R.id.doctorpersonal_info_department));
        doctorpersonal_info_goodat = (TextView) findViewById(R.id.doctorpersonal_info_goodat);

        doctorservice_text = (TextView) findViewById(R.id.doctorservice_text);
        cancel_orderor_comment = (TextView) findViewById(R.id.cancel_orderor_comment);

        status_name = (TextView) findViewById(R.id.status_name);

        docotorinfo_line = ((TextView) findViewById(R.id.doctorpersonal_info_line));
        status_time = (TextView) findViewById(R.id.status_time);
        status_no = (TextView) findViewById(R.id.status_no);
        status_price = (TextView) findViewById(R.id.status_price);
        consigneePhone = (TextView) findViewById(R.id.consigneePhone);
        status_tips = (TextView) findViewById(R.id.status_tips);

        // Clicks on this layout and on the back button reach pressEvent, which switches on these
        // same view ids.
        doctorInfoLayout.setOnClickListener(this);

        status_tips.setVisibility(View.VISIBLE);
        status_tips.setText("友情提示,您可以在我的订单里面查看订单状态");

        if (intent != null) {

            returnShow = intent.getStringExtra("returnShow");
            // The emptiness check comes first, so equals is never called on a missing extra; only
            // the exact value "0" hides the button, and any other value, or none, shows it.
            if (!Utils.isEmpty(returnShow) && returnShow.equals("0")) {
                backBtn.setVisibility(View.GONE);
            } else {
                backBtn.setVisibility(View.VISIBLE);
            }

        }
        // Starts the chain: doctor info, then order info, then fillData, each step run from the
        // previous reply.
        getDoctorInfo();
    }

    /**
     * 将获取到的数据填充到页面
     */
    private void fillData() {
        // 订单信息获取到之后
        if (orderInfo.getCommentStatus().equals("0")) {
            // A commentStatus of "0" turns the link into an orange "去评价" that opens the evaluation
            // screen with the doctor id and order id, then closes this page.
            cancel_orderor_comment.setVisibility(View.VISIBLE);
            cancel_orderor_comment.setText("去评价");
            cancel_orderor_comment.setTextColor(Color.rgb(255, 119, 0));
            cancel_orderor_comment.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    Intent intent = new Intent();
                    intent.setClass(InquirySubOrderStatusActivity.this, EvaluateActivity.class);
                    // Qualified with the outer class because the local intent just created shadows
                    // the field holding the launching intent.
                    intent.putExtra("doctorId", InquirySubOrderStatusActivity.this.intent.getStringExtra("did"));
                    intent.putExtra("orderId", orderInfo.getOrderId());
                    startActivity(intent);
                    finish();
                }
            });

        }
        // 设置服务类型
        String type = intent.getStringExtra("type");

        // The constant is compared first, so a missing type extra falls to the blank text instead
        // of failing.
        if ("5".equals(type)) {
            doctorservice_text.setText("在线复诊");
        } else if ("2".equals(type)) {
            doctorservice_text.setText("诊前咨询");
        } else {
            doctorservice_text.setText("");
        }
        // The status comes from the launching intent, not from orderInfo. Codes map as follows: 72
        // cancelled, 7 closed, 2 confirmed, 71 rejected, 62 refund failed, 6 refunding, 61
        // refunded, 1 unpaid, 4 payment failed and 3 waiting. Any other code leaves the views as
        // the layout defines them.
        String status = intent.getStringExtra("status");

        if (status.equals("72")) {
            status_icon.setImageResource(R.drawable.order_status_small_red_x);
            status_name.setText("订单已取消");
            status_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    finish();
                }
            });

        } else if (status.equals("7")) {
            status_icon.setImageResource(R.drawable.order_status_small_red_x);
            status_name.setText("订单已关闭");
            status_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    finish();
                }
            });

        } else if (status.equals("2")) {
            status_icon.setImageResource(R.drawable.order_status_small_green_right);
            status_name.setText("订单已确认");
            // A confirmed order's button opens the consultation screen, with goodsRelId as the
            // session id and orderType as the subject type.
            status_btn.setText("医生确认了，快去咨询吧");
            status_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {

                    Intent intent = new Intent();
                    intent.setClass(InquirySubOrderStatusActivity.this, InquiryActivity.class);
                    intent.putExtra("commentStatus", "2");
                    intent.putExtra("sessionId", orderInfo.getGoodsRelId());
                    intent.putExtra("subjectType", orderInfo.getOrderType());
                    startActivity(intent);
                    finish();

                }
            });

        } else if (status.equals("71")) {
            status_icon.setImageResource(R.drawable.order_status_small_gray_x);
            status_name.setText("订单被拒绝");
            status_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    finish();
                }
            });

        } else if (status.equals("62")) {
            status_icon.setImageResource(R.drawable.order_status_small_gray_x);
            status_name.setText("订单退款失败");
            status_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    finish();
                }
            });

        } else if (status.equals("6")) {
            status_icon.setImageResource(R.drawable.order_status_small_green_right);
            status_name.setText("订单退款中");
            status_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    finish();
                }
            });

        } else if (status.equals("61")) {
            status_icon.setImageResource(R.drawable.order_status_small_green_right);
            status_name.setText("订单退款成功");
            status_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    finish();
                }
            });

        } else if (status.equals("1")) {
            status_icon.setImageResource(R.drawable.order_status_small_red_x);
            status_name.setText("订单未支付");
            status_btn.setText("快去支付吧");
            status_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    // Reuses the activity's own launching intent object, so every original extra
                    // (orderId, did, type, status and so on) reaches BillsActivity; setClass only
                    // retargets that same object.
                    Intent intent = getIntent();
                    intent.setClass(InquirySubOrderStatusActivity.this, BillsActivity.class);
                    startActivity(intent);
                    finish();
                }
            });

            // An unpaid order can also be cancelled; the server's reply returns to
            // onSuccessResponse under ORDERCANCEL.
            cancel_orderor_comment.setVisibility(View.VISIBLE);
            cancel_orderor_comment.setText("取消订单");
            cancel_orderor_comment.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    String token = FileStorage.getInstance().getValue("token");

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("token", token);
                    params.put("orderId", orderInfo.getOrderId());
                    // Here the order id comes from the parsed orderInfo, whereas the waiting-state
                    // handler below reads it from the intent extra.
                    request(Common.ORDERCANCEL, PUtils.requestMapParam4Http(params), ORDERCANCEL);
                }
            });

        } else if (status.equals("4")) {
            status_icon.setImageResource(R.drawable.order_status_small_red_x);
            status_name.setText("订单支付失败");
            status_btn.setText("重新支付");
            status_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    Intent intent = getIntent();
                    intent.setClass(InquirySubOrderStatusActivity.this, BillsActivity.class);
                    startActivity(intent);
                    finish();
                }
            });

        } else if (status.equals("3")) {
            status_icon.setImageResource(R.drawable.plus_order_wait);
            status_name.setText("订单等待确认");
            cancel_orderor_comment.setVisibility(View.VISIBLE);
            cancel_orderor_comment.setText("取消订单");
            cancel_orderor_comment.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    String token = FileStorage.getInstance().getValue("token");

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("token", token);
                    params.put("orderId", intent.getStringExtra("orderId"));
                    request(Common.ORDERCANCEL, PUtils.requestMapParam4Http(params), ORDERCANCEL);
                }
            });
            status_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    // For a waiting order the main button leaves through exit, not finish, so it
                    // can return to the tab screen.
                    exit();
                }
            });

        }
    }

    @Override
    public void pressEvent(int id) {
        super.pressEvent(id);
        switch (id) {
            // Opens the doctor's profile, passing the did extra as currentDid.
            case R.id.doctorpersonal_info:

                Intent intent = new Intent();
                intent.setClass(this, DoctorPersonalActivity.class);
                intent.putExtra("currentDid", getIntent().getStringExtra("did"));
                startActivity(intent);

                break;
            case R.id.sub_status_back:
                exit();
                break;
            default:
                break;
        }

    }

    @Override
    public void onSuccessResponse(String result, int m) {
        // The base class runs first; the cases below then handle the reply that matches the
        // request code m.
        super.onSuccessResponse(result, m);
        DoctorRankInfo doctorInfo;
        switch (m) {
            case DOCTORINFO:
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    Gson gson = new Gson();
                    // The payload sits as a JSON string under "obj" and is mapped by Gson; if
                    // "obj" is absent, getString throws JSONException and the chain stops here.
                    doctorInfo = gson.fromJson(jsonObject.getString("obj"), DoctorRankInfo.class);

                    String headHttpStr = doctorInfo.getHeadPicUrl();

                    // The head picture loads only when a URL is present; boy120 serves as both the
                    // placeholder and the error image.
                    if (headHttpStr != null) {
                        ImageLoaderUtils.LoadImage(headHttpStr, doctorpersonal_info_head, R.drawable.boy120,
                                R.drawable.boy120);
                    }

                    doctorpersonal_info_name.setText(doctorInfo.getName());

                    if (!Utils.isEmpty(doctorInfo.getDoctorTitleName()))
                        doctorpersonal_info_desc.setText(doctorInfo.getDoctorTitleName());

                    doctorpersonal_info_hospital.setText(doctorInfo.getHospitalName());

                    if (!Utils.isEmpty(doctorInfo.getDepartmentName()))
                        doctorpersonal_info_department.setText(doctorInfo.getDepartmentName());

                    // The divider is shown only when both title and department are non-empty,
                    // since it separates those two texts.
                    if (!Utils.isEmpty(doctorInfo.getDoctorTitleName())
                            && !Utils.isEmpty(doctorInfo.getDepartmentName()))
                        docotorinfo_line.setVisibility(View.VISIBLE);
                    else
                        docotorinfo_line.setVisibility(View.GONE);

                    // Shows the total assessment as a percentage, for example 98 becomes "98%".
                    doctorpersonal_info_goodat.setText(doctorInfo.getTotalAssess() + "%");
                    // The order request is made here, so it runs only after the doctor reply
                    // parsed; a JSONException above means order info is never fetched.
                    getOrderInfo();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case ORDERINFO:
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    Gson gson = new Gson();
                    orderInfo = gson.fromJson(jsonObject.getString("obj"), OrderInfo.class);

                    // Order time is formatted through Utils.getYTDTime with the year-month-day
                    // pattern given here.
                    status_time.setText("下单时间:  "
                            + Utils.getYTDTime(orderInfo.getXiadanTime(), "yyyy年MM月dd日 HH:mm"));
                    status_no.setText("订  单  号:  " + orderInfo.getOrderCode());
                    // 转化一下钱
                    status_price.setText("支付金额:  ￥" + Utils.getMoney(orderInfo.getCashPrice()) + "元");

                    consigneePhone.setText("联系电话:  "
                            + (orderInfo.getConsigneePhone() == null ? "" : orderInfo.getConsigneePhone()));

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Leaving the switch here skips fillData, so a failed parse leaves the status
                    // section unfilled.
                    break;
                }

                // This sits outside the try and is reached only when parsing succeeds, so orderInfo
                // is set when fillData runs.
                fillData();

                break;
            case ORDERCANCEL:
                // The body of the reply is not inspected; reaching this case is taken as a
                // successful cancel.
                Toast.makeText(InquirySubOrderStatusActivity.this, "订单取消成功", Toast.LENGTH_SHORT).show();
                OrderInfo4show orderInfo4show = new OrderInfo4show();
                orderInfo4show.setOrderId(orderInfo.getOrderId());
                // 72 is the code fillData shows as "订单已取消", so receivers can display the order as
                // cancelled.
                orderInfo4show.setOrderStatus("72");

                Intent intent = new Intent();
                intent.setAction("order_changed_action");
                intent.putExtra("orderInfo", orderInfo4show);

                // lbm comes from the base class; any receiver registered for order_changed_action
                // gets the OrderInfo4show extra.
                lbm.sendBroadcast(intent);

                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onMInvalidate(int resultCode, int m) {
        // Result code -9 only hides the loading indicator and skips the base handling; every other
        // code goes to the base class.
        if (resultCode == -9) {
            hideLoading();
        } else {
            super.onMInvalidate(resultCode, m);
        }
    }

    /**
     * 退出的方法
     */
    private void exit() {
        // When opened from MyOrderActivity, finishing returns to that list. Otherwise
        // FragmentTabActivity is started with REORDER_TO_FRONT, which brings an existing instance
        // to the top; this page itself is not finished.
        if ("MyOrderActivity".equals(getIntent().getStringExtra("from")))
            finish();
        else {
            Intent intent = new Intent();
            intent.setClass(this, FragmentTabActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each time the page leaves the foreground, the stored orderUnread value is reset to "0".
        FileStorage.getInstance().saveValue("orderUnread", "0");
    }

    /**
     * 获取医生信息的方法
     */
    private void getDoctorInfo() {
        Map<String, String> mapParams = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        // The doctor is identified by the did extra of the launching intent.
        params.put("doctorId", intent.getStringExtra("did"));

        // The reply arrives in onSuccessResponse as DOCTORINFO.
        request(Common.GETDOCTORINFOBYID, PUtils.requestMapParam4Http(params), DOCTORINFO);
    }

    /**
     * 获取订单信息的方法
     */
    private void getOrderInfo() {
        Map<String, String> mapParams = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        // The stored login token and the orderId extra identify the order; this fetch uses
        // requestNoProcessBar, and its reply arrives as ORDERINFO.
        params.put("token", FileStorage.getInstance().getValue("token"));
        params.put("orderId", intent.getStringExtra("orderId"));

        requestNoProcessBar(Common.ORDERINFO, PUtils.requestMapParam4Http(params), ORDERINFO);
    }
}
