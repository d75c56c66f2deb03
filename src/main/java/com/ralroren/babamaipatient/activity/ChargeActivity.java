/*
 * Lets the user top up an account balance: an integer amount and a chosen pay channel are posted
 * as a RECHARGE request, and the order id in the reply starts that channel. Replies come back
 * through the onSuccessResponse overloads keyed by request id, and the payWays field set in
 * pressEvent decides which channel follows the recharge reply. ZHIFUBAO gets a signed string that
 * an Alipay PayTask runs off the UI thread, WEIXIN builds a WeChat PayReq and waits for a local
 * broadcast, and KUAIQIAN opens a web view and closes this screen. After a success the balance is
 * fetched again and shown through moneyAnim, and "charge_success" is broadcast.
 */
package com.ralroren.babamaipatient.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.entity.BillCategory;
import com.ralroren.babamaipatient.entity.UserInfo;
import com.ralroren.babamaipatient.entity.UserInfoWapper;
import com.ralroren.babamaipatient.utils.PUtils;
import com.ralroren.babamaipatient.utils.PayResult;
import com.ralroren.babamaipatient.webview.QuaiQianWebViewActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeActivity extends BaseActivity<JSONBaseEntity> {
    /**
     * Request ids passed to request() and matched in the onSuccessResponse switches to tell
     * replies apart.
     */
    private static final int RECHARGE = 1,GETUSERINFO=2,KUAIQIANPAY=5,ZHIFUBAOPAY=3,WEIXINPAY=4;
    /**
     * Channel codes kept in payWays; their values do not overlap the request ids, and 0 means no
     * channel chosen.
     */
    private static final int ZHIFUBAO=4081,WEIXIN=4082,KUAIQIAN=4083;
    private LinearLayout backBtn;
    private TextView charge,balance;
    private EditText charge_input;
    private List<BillCategory> list=new ArrayList<>();
    private RelativeLayout zhifubao,weixin,kuaiqian;
    private ImageView zhifubao_check,weixin_check,kuaiqian_check;
    /**
     * Stays 0 until a channel row is tapped, and charge() refuses to send while it is 0.
     */
    private int payWays=0;
    /**
     * Shared by showWxOrNot, genPayReq and initView; it is created as the activity is built, with
     * the activity as its context.
     */
    final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
    /**
     * Posts the delayed finish check in afterChargeSuccess.
     */
    private Handler handler=new Handler();

    @Override
    public void initView() {
        super.initView();
        // Registers the app id before any PayReq is sent through msgApi.
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        initLoadProgressDialog();
        setContentView(R.layout.activity_charge_new);
        charge_input= (EditText) findViewById(R.id.money);
        charge= (TextView) findViewById(R.id.charge);
        charge.setOnClickListener(this);
    	backBtn= (LinearLayout) findViewById(R.id.charge_back);
        backBtn.setOnClickListener(this);
        balance= (TextView) findViewById(R.id.sum);
        charge_input= (EditText) findViewById(R.id.charge_input);
        // A caller can prefill the amount; a missing or zero extra leaves the field empty, and
        // setSelection puts the cursor after the text, so "50" leaves it at position 2.
        int moneyNeedToCharge=getIntent().getIntExtra("moneyNeedToCharge",0);
        if (moneyNeedToCharge>0){
            charge_input.setText(""+moneyNeedToCharge);
            charge_input.setSelection(charge_input.getText().toString().length());
        }
        zhifubao= (RelativeLayout) findViewById(R.id.zhifubao);
        weixin= (RelativeLayout) findViewById(R.id.weixin);
        // Must follow the lookup of weixin, since showWxOrNot sets that row's visibility.
        showWxOrNot();
        kuaiqian= (RelativeLayout) findViewById(R.id.kuaiqian);
        zhifubao.setOnClickListener(this);
        weixin.setOnClickListener(this);
        kuaiqian.setOnClickListener(this);
        zhifubao_check= (ImageView) findViewById(R.id.zhifubao_check);
        weixin_check= (ImageView) findViewById(R.id.weixin_check);
        kuaiqian_check= (ImageView) findViewById(R.id.kuaiqian_check);
        // Fetches the user record with the stored token; the GETUSERINFO reply animates the
        // balance from the cached value to the server value.
        Map<String,String> params=new HashMap<>();
        params.put("token",FileStorage.getInstance().getValue("token"));
        request(Common.GET_USERINFO_BY_TOKEN, PUtils.requestMapParam4Http(params),UserInfoWapper.class, GETUSERINFO);
        // The receiver is removed again in onDestroy.
        registerReceiver();
    }

    private void initData() {
        BillCategory kuaiqianPay=new BillCategory();
        kuaiqianPay.setImageLabel(getResources().getDrawable(R.drawable.pay_kuaiqian));
        kuaiqianPay.setTxtLabel("快钱支付");
        kuaiqianPay.setChecked(true);
        list.add(kuaiqianPay);
    }


    @Override
    public void pressEvent(int id) {
        super.pressEvent(id);
        // Each pay row clears all three check marks before marking its own, so only the last
        // tapped row shows checked and payWays holds its code.
        switch (id){
            case R.id.zhifubao:
                conditionClear();
                zhifubao_check.setImageResource(R.drawable.pay_check);
                payWays=ZHIFUBAO;
                break;
            case R.id.weixin:
                conditionClear();
                weixin_check.setImageResource(R.drawable.pay_check);
                payWays=WEIXIN;
                break;
            case R.id.kuaiqian:
                conditionClear();
                kuaiqian_check.setImageResource(R.drawable.pay_check);
                payWays=KUAIQIAN;
                break;
            case R.id.charge_back:
                Intent bak=new Intent();
                finish();
                break;

            case R.id.charge:
                charge();
            default:
                break;
        }
    }

    private void conditionClear(){
        zhifubao_check.setImageResource(R.drawable.pay_uncheck);
        weixin_check.setImageResource(R.drawable.pay_uncheck);
        kuaiqian_check.setImageResource(R.drawable.pay_uncheck);
    }

    private void charge(){
        int money=0;
        // Empty input stays 0 and is rejected below. Integer.valueOf throws NumberFormatException
        // on non-digit text or on values past Integer range; that also leaves 0.
        if(!Utils.isEmpty(charge_input.getText().toString().trim())){
            try {
                money=Integer.valueOf(charge_input.getText().toString().trim());
            } catch (NumberFormatException e) {
                money=0;
            }
        }
        // The amount is checked before the channel, so "abc" with a channel chosen still shows the
        // amount toast.
        if(money==0){
            Toast.makeText(ChargeActivity.this,"充值金额不可为0",Toast.LENGTH_SHORT).show();
        }else if(payWays==0){
            Toast.makeText(ChargeActivity.this,"请选择支付方式",Toast.LENGTH_SHORT).show();
        }else{
            Map<String,String> params=new HashMap<>();
            params.put("token",FileStorage.getInstance().getValue("token"));
            params.put("rechargePrice",money+"");
            params.put("remarks","0");
            // The reply goes to the RECHARGE case of onSuccessResponse(String, int), which takes
            // the order id from "obj".
            request(Common.RECHARGE, PUtils.requestMapParam4Http(params),RECHARGE);
        }
    }

    /**
     * Hands the order id to the web view; finish() sits outside the try, so this screen closes
     * even when "obj" cannot be read.
     */
    private void payByKUAIQIAN(JSONObject js){
        try {
            Intent intent=new Intent();
            intent.putExtra("url",Common.KUAIQIANPAY);
            intent.putExtra("orderId",js.getString("obj"));
            intent.setClass(ChargeActivity.this, QuaiQianWebViewActivity.class);
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.finish();
    }
    /**
     * Second request: the reply to WEIXINPAY carries the fields genPayReq copies into a PayReq.
     */
    private void payByWEIXIN(JSONObject js){
        try {
            Map<String,String> params=new HashMap<>();
            params.put("token",FileStorage.getInstance().getValue("token"));
            params.put("orderId",js.getString("obj"));

            request(Common.WEINPAY, PUtils.requestMapParam4Http(params),WEIXINPAY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Second request: the reply to ZHIFUBAOPAY carries the string that PayTask.pay receives.
     */
    private void payByZHIFUBAO(JSONObject js){
        try {
            Map<String,String> params=new HashMap<>();
            params.put("token",FileStorage.getInstance().getValue("token"));
            params.put("orderId",js.getString("obj"));
            request(Common.ZHIFUBAOSIGN, PUtils.requestMapParam4Http(params),ZHIFUBAOPAY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccessResponse(String result, int which) {
        super.onSuccessResponse(result, which);
        try {
            // Each reply is parsed once here; a JSONException in any branch is printed and nothing
            // further happens for that reply.
            JSONObject js=new JSONObject(result);
            switch (which){
                case RECHARGE:
                    // payWays is read when the reply arrives, so the row selected at that moment
                    // picks the channel.
                    switch (payWays){
                        case ZHIFUBAO:
                            payByZHIFUBAO(js);

                            break;
                        case WEIXIN:
                            payByWEIXIN(js);
                            break;
                        case KUAIQIAN:
                            payByKUAIQIAN(js);
                            break;
                        default:
                            break;
                    }
                    break;

                case ZHIFUBAOPAY:
                    // PayTask.pay blocks, so it runs in doInBackground; onPostExecute returns to
                    // the UI thread for the toasts and the follow-up request.
                    AsyncTask<String,String,String> zhifubao=new AsyncTask<String, String, String>() {
                        @Override
                        protected String doInBackground(String... strings) {
                            PayTask alipay=new PayTask(ChargeActivity.this);
                            String result=alipay.pay(strings[0]);
                            return result;
                        }

                        @Override
                        protected void onPostExecute(String s) {
                            super.onPostExecute(s);
                            PayResult payResult = new PayResult(s);
                            String resultStatus = payResult.getResultStatus();
                            // 判断resultStatus 为“9000”则代表支付成功
                            if (TextUtils.equals(resultStatus, "9000")) {
                                Toast.makeText(ChargeActivity.this, "支付成功", Toast.LENGTH_SHORT)
                                        .show();
                                Map<String,String> params=new HashMap<>();
                                params.put("token",FileStorage.getInstance().getValue("token"));
                                // Refetches the balance so the GETUSERINFO case can count it up to
                                // the new value.
                                request(Common.GET_USERINFO_BY_TOKEN, PUtils.requestMapParam4Http(params),UserInfoWapper.class, GETUSERINFO);
                                afterChargeSuccess();
                            } else {
                                // 判断resultStatus 为非“9000”则代表可能支付失败
                                // “8000”代表支付结果还在等待确认
                                if (TextUtils.equals(resultStatus, "8000")) {
                                    Toast.makeText(ChargeActivity.this, "支付结果确认中",
                                            Toast.LENGTH_SHORT).show();

                                } else {
                                    // 其他值判断为支付失败
                                    Toast.makeText(ChargeActivity.this, "支付失败",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    };
                    zhifubao.execute(js.getString("obj"));
                    break;
                case WEIXINPAY:
                    genPayReq(js);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onSuccessResponse(JSONBaseEntity result, int id) {
        super.onSuccessResponse(result, id);
        switch (id){
            case GETUSERINFO:
                // Animates from the cached "current_userinfo" balance to the server balance, then
                // overwrites the cache; saving first would make both values equal and skip the
                // count-up.
                moneyAnim(FileStorage.getInstance().getObjectValue("current_userinfo", UserInfo.class).getRemainingSum(),((UserInfoWapper) result).getObj().getRemainingSum());
                FileStorage.getInstance().saveObjectValue("current_userinfo", ((UserInfoWapper) result).getObj());
                break;
            default:
                break;
        }
    }

    /**
     * Copies the server's signed fields from the "obj" object into a PayReq; extData carries this
     * class name.
     */
    private void genPayReq(JSONObject js) {
        PayReq req = null;
        try {
            JSONObject payJS=js.getJSONObject("obj");
            req = new PayReq();
            req.appId = "YOUR_WECHAT_APP_ID";
            req.partnerId = payJS.getString("partnerid");
            req.prepayId = payJS.getString("prepayid");
            req.packageValue = payJS.getString("package");
            req.nonceStr = payJS.getString("noncestr");
            req.timeStamp = payJS.getString("timestamp");
            req.sign = payJS.getString("sign");
            req.extData = ChargeActivity.class.getName() + "--extData";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        msgApi.sendReq(req);
    }
    private void registerReceiver(){
        IntentFilter filter=new IntentFilter();
        filter.addAction("wx_pay_success_chargeactivity");
        // Listens on lbm for the action that ends a WeChat payment started here.
        lbm.registerReceiver(wxPaySuccess,filter);
    }

    /**
     * Runs the same success steps as the Alipay "9000" branch: balance refetch, then
     * afterChargeSuccess.
     */
    private BroadcastReceiver wxPaySuccess=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Map<String,String> params=new HashMap<>();
            params.put("token",FileStorage.getInstance().getValue("token"));
            request(Common.GET_USERINFO_BY_TOKEN, PUtils.requestMapParam4Http(params),UserInfoWapper.class, GETUSERINFO);
            afterChargeSuccess();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        lbm.unregisterReceiver(wxPaySuccess);
    }

    private void showWxOrNot(){
        boolean isWxAvailable = PUtils.isWXAppInstalledAndSupported(this, msgApi);
        if (isWxAvailable) {
            weixin.setVisibility(View.VISIBLE);
        } else {
            weixin.setVisibility(View.GONE);
        }
    }
    private void moneyAnim(String start,String end) {
        // Compared as doubles; an equal or lower balance is set directly, while 100 to 150 counts
        // up from 100.0 to 150.0 over 1500 ms.
        if (Double.parseDouble( start)>=Double.parseDouble(end)){
            //传入的值是减少的就直接显示，不执行动画
            balance.setText(end+"元");
        }else {
            Float startD=Float.valueOf(start);
            Float endD=Float.valueOf(end);
            // One decimal place, so 123.456 shows as "123.5" and 0.04 as "0.0".
            DecimalFormat fnum = new DecimalFormat("##0.0");
            // The shown text is written by the update listener below from each animated value.
            ObjectAnimator animator = ObjectAnimator.ofFloat(balance,"bbm",startD,endD);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float cVal = (Float) animation.getAnimatedValue();
                    String formatMoney = fnum.format(cVal);
                    balance.setText(formatMoney + "元");
                }
            });
            animator.setDuration(1500);
            // Decelerates, so the count slows as it nears the final balance.
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
        }

    }

    /**
     * Tells other screens on lbm that a recharge went through.
     */
    private void sendchargeSuccessBroadcast(){
        Intent intent=new Intent();
        intent.setAction("charge_success");
        lbm.sendBroadcast(intent);
    }

    private void afterChargeSuccess(){
        sendchargeSuccessBroadcast();
        // The 1500 ms delay equals the balance animation length, and finish() runs only when the
        // caller passed a non-empty "comeFrom".
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //根据comFrom判断是否还有跳转,如果不为空就证明是有下一步的,finish当前页面,如果为空不需要finish
                if (!Utils.isEmpty(getIntent().getStringExtra("comeFrom"))){
                    finish();
                }
            }
        },1500);

    }
}
