/*
 * Receives the WeChat SDK's callback when a payment ends and sends the user onward. onCreate and
 * onNewIntent pass the launching intent to the IWXAPI, and the SDK calls onReq or onResp on this
 * activity. On a successful pay response, a 300 ms repeating task shows a status message. A
 * separate 3-second task reads the response's extData, sends a local broadcast, and then either
 * opens an order screen through intentToDesc or just finishes. Failure and cancel show a toast and
 * finish at once.
 */
package com.ralroren.babamaipatient.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.activity.BillsActivity;
import com.ralroren.babamaipatient.activity.ChargeActivity;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.entity.OrderInfo4show;
import com.ralroren.babamaipatient.me.activity.InquirySubOrderStatusFinishedActivity;
import com.ralroren.babamaipatient.me.activity.PlusOrderFinishedActivity;
import com.ralroren.babamaipatient.webview.AfterPayWebActivity;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;
import java.util.Set;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    private IWXAPI api;

	private Handler handler;

	private TextView msg;

	/**
	 * Bound to the application context when the field is created, so the same manager is used
	 * app-wide and is ready before onCreate.
	 */
	private LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(RalroRenApplication.getInstance());
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);

		msg =(TextView) findViewById(R.id.msg);
		// Created on the main thread, so both delayed tasks in onResp run on the UI thread;
		// onCreate must run before any callback arrives.
		handler = new Handler();
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current when the activity is reused for a second payment
		// result.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {

		Log.d(TAG, "onPayFinish, errCode = " + req.transaction);
	}

	/**
	 * Reuses the incoming intent, whose extras came from extData, as the launch intent. Example:
	 * type "2" broadcasts status "3", then opens InquirySubOrderStatusFinishedActivity with type
	 * "2".
	 */
	private void intentToDesc(Intent intent) {
		String goodsType = intent.getStringExtra("type");
		String orderId = intent.getStringExtra("orderId");
		OrderInfo4show orderInfo4show = new OrderInfo4show();
		orderInfo4show.setOrderId(orderId);
		// A null type also lands in the "3" branch, since "1".equals(null) is false.
		if("1".equals(goodsType)){
			orderInfo4show.setOrderStatus("7");
		}else{
			orderInfo4show.setOrderStatus("3");
		}
		orderInfo4show.setGoodsType(goodsType);
		Intent intent2 = new Intent();
		intent2.setAction("order_changed_action");
		intent2.putExtra("orderInfo", orderInfo4show);
		// The broadcast goes out before navigation, so listeners update the order before the next
		// screen appears.
		lbm.sendBroadcast(intent2);
		if ("3".equals(goodsType)) {
			intent.setClass(WXPayEntryActivity.this, PlusOrderFinishedActivity.class);
			intent.putExtra("showBack", false);
			intent.putExtra("status", "3");
			startActivity(intent);
			ULog.e("intentToDesc", "首诊预约");
		} else if ("9".equals(goodsType)) {
			intent.setClass(WXPayEntryActivity.this, PlusOrderFinishedActivity.class);
			intent.putExtra("showBack", false);
			intent.putExtra("status", "3");
			startActivity(intent);
			ULog.e("intentToDesc", "复诊预约");
		} else if ("2".equals(goodsType)) {
			intent.setClass(WXPayEntryActivity.this, InquirySubOrderStatusFinishedActivity.class);
			intent.putExtra("showBack", false);
			intent.putExtra("type", "2");
			intent.putExtra("status", "3");
			startActivity(intent);
			ULog.e("intentToDesc", "诊前咨询");
		} else if ("5".equals(goodsType)) {
			intent.setClass(WXPayEntryActivity.this, InquirySubOrderStatusFinishedActivity.class);
			intent.putExtra("showBack", false);
			intent.putExtra("type", "5");
			intent.putExtra("status", "3");
			startActivity(intent);
			ULog.e("intentToDesc", "复诊");
		} else {
			// The fallback covers "1", null and any unlisted type. It builds a fresh intent, so
			// only goodsType (when non-empty), the url and orderId are passed on.
			Intent intent2Show = new Intent();
			intent2Show.setClass(WXPayEntryActivity.this, AfterPayWebActivity.class);
			if (!Utils.isEmpty(goodsType)) {
				intent2Show.putExtra("goodsType", goodsType);
			}
			intent2Show.putExtra("url", Common.SHOW);
			intent2Show.putExtra("orderId", orderId);
			startActivity(intent2Show);
		}
		// Every branch ends here; finishing also stops the 300 ms message loop through its
		// isFinishing check.
		finish();
	}

	@Override
	public void onResp(BaseResp baseResp) {

		Log.d(TAG, "onPayFinish, errCode = " + baseResp.errCode);
		// 5: WeChat pay command
		if(baseResp.getType() == 5){
			// Declared final so the delayed task below can read it.
			final PayResp payResp = (PayResp) baseResp;
			if(baseResp.errCode == 0){
				handler.postDelayed(new Runnable(){
					@Override
					public void run() {
						msg.setText("支付成功，正在跳转...");
						// Repeats only while the screen stays; it ends once the jump finishes it.
						if (!isFinishing()) {
							handler.postDelayed(this, 300);
						}
					}
				}, 300);
				// Runs after 3 seconds while the message loop keeps ticking.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {

						// extData is read as "className--json": split[0] picks the route and
						// split[1] holds the extras.
						String[] split = payResp.extData.split("--");
						if (BillsActivity.class.getName().equals(split[0])) {
							Intent intent = new Intent();
							Gson gson = new Gson();
							// Each JSON key becomes an extra; intentToDesc reads "type" and
							// "orderId" from them.
							Map<String, String> fromJson = gson.fromJson(split[1], Map.class);
							Set<String> keySet = fromJson.keySet();
							for (String key : keySet) {
								intent.putExtra(key, fromJson.get(key));
							}
							//发送广播给billsactivity
							Intent intent2 = new Intent();
							intent2.setAction("wx_pay_success_billsactivity");
							lbm.sendBroadcast(intent2);
							intentToDesc(intent);
						} else if (ChargeActivity.class.getName().equals(split[0])) {
							//发送广播给ChargeActivity
							Intent intent2 = new Intent();
							intent2.setAction("wx_pay_success_chargeactivity");
							lbm.sendBroadcast(intent2);
							// The charge route only notifies ChargeActivity and closes. If
							// split[0] matches neither class, the screen stays open.
							finish();
						}
					}
				}, 3000);
			}else if(baseResp.errCode == -1){
				Toast.makeText(this,"支付失败",Toast.LENGTH_SHORT).show();
				finish();
			}else if(baseResp.errCode == -2){
				Toast.makeText(this,"取消支付",Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}
}
