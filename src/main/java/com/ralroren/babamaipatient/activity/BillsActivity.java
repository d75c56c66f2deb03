/*
 * Lets the user pay for one order by balance, Alipay, WeChat or a web checkout, and then opens a
 * screen that matches the order's type. The launching intent supplies totalMoney, orderId and
 * type. initView binds the views, registers local receivers and fetches fresh user info so the
 * balance can be shown. pressEvent stores the chosen method in payWays and, on the pay button,
 * starts the matching request. Replies come back through the onSuccessResponse overloads, keyed by
 * request type. Balance, Alipay and web-checkout successes end in intentToDesc, a WeChat success
 * broadcast only closes the screen, and a short balance reaches onMInvalidate, which offers a
 * top-up.
 */
package com.ralroren.babamaipatient.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.entity.OrderInfo4show;
import com.ralroren.babamaipatient.entity.PayEntity;
import com.ralroren.babamaipatient.entity.UserInfo;
import com.ralroren.babamaipatient.entity.UserInfoWapper;
import com.ralroren.babamaipatient.me.activity.InquirySubOrderStatusFinishedActivity;
import com.ralroren.babamaipatient.me.activity.PlusOrderFinishedActivity;
import com.ralroren.babamaipatient.utils.PUtils;
import com.ralroren.babamaipatient.utils.PayResult;
import com.ralroren.babamaipatient.webview.AfterPayWebActivity;
import com.ralroren.babamaipatient.webview.QuaiQianWebViewActivity;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BillsActivity extends BaseActivity<JSONBaseEntity> {
	/**
	 * The PAY_ values are what the four method rows store in payWays, and they are read only in
	 * pressEvent's switch.
	 */
	private static final int PAY_YUE = 0;
	private static final int PAY_ZHIFUBAO = 1;
	private static final int PAY_WEIXIN = 2;
	private static final int PAY_KUAIQIAN = 3;

	/**
	 * Type codes handed to request() and switched on in the response callbacks; the balance
	 * request passes the literal 0, which is why its reply lands in the YUEPAY case.
	 */
	private static final int WEIXINPAY = 2;// 微信支付
	private static final int ZHIFUBAOPAY = 1;// 支付宝支付
	private static final int YUEPAY = 0;// 余额支付

	private static final int KUAIQIANPAY = 3;// 快钱支付

	/**
	 * Tags both the first user-info request and the refresh after a top-up, so both callbacks
	 * cache and display the reply the same way.
	 */
	private static final int GETUSERINFO = 4;

	private LinearLayout back;
	private ImageView yue_check, zhifubao_check, weixin_check, kuaiqian_check;

	private TextView money, balance;
	private Button pay;
	private RelativeLayout yue, zhifubao, weixin, kuaiqian;

	private String orderId;
	private AlertDialog blanceDialog;

	@Override
	public void initView() {

		super.initView();
		setContentView(R.layout.activity_bills);

		// Registration happens before showWxOrNot, which checks WeChat support through the same
		// msgApi.
		msgApi.registerApp("YOUR_WECHAT_APP_ID");

		back = (LinearLayout) findViewById(R.id.bills_return);
		pay = (Button) findViewById(R.id.pay_btn);

		money = (TextView) findViewById(R.id.money);

		yue = (RelativeLayout) findViewById(R.id.yue);
		zhifubao = (RelativeLayout) findViewById(R.id.zhifubao);
		weixin = (RelativeLayout) findViewById(R.id.weixin);
		// Must run after weixin is bound, since it sets that row's visibility.
		showWxOrNot();

		kuaiqian = (RelativeLayout) findViewById(R.id.kuaiqian);

		yue_check = (ImageView) findViewById(R.id.yue_check);
		zhifubao_check = (ImageView) findViewById(R.id.zhifubao_check);
		weixin_check = (ImageView) findViewById(R.id.weixin_check);
		kuaiqian_check = (ImageView) findViewById(R.id.kuaiqian_check);

		balance = (TextView) findViewById(R.id.balance);

		// Kept in a field because intentToDesc reads its "type" extra and reuses the intent to
		// start the result screen, and genPayReq serialises its extras.
		intent = getIntent();
		if (intent != null) {
			String totalMoney = intent.getStringExtra("totalMoney");
			orderId = intent.getStringExtra("orderId");
			// A missing or empty total leaves the amount and the web-checkout row as laid out; for
			// "0.5" the amount is formatted and the row is hidden because 0.5 is below 1.
			if (!Utils.isEmpty(totalMoney)) {
				money.setText("￥"
						+ Utils.getMoney(Double.parseDouble(totalMoney)));
				// 当支付的金额小于1的时候购隐藏快钱支付方式
				showKuaiqianOrNot(Double.parseDouble(totalMoney));
			}
		}

		back.setOnClickListener(this);
		pay.setOnClickListener(this);
		yue.setOnClickListener(this);
		zhifubao.setOnClickListener(this);
		weixin.setOnClickListener(this);
		kuaiqian.setOnClickListener(this);
		initLoadProgressDialog();
		// Both local receivers registered here are removed in onDestroy through the same lbm.
		registerReceiver();
		// 获取最新的信息
		Map<String, String> map = new HashMap<String, String>();
		// The reply is handled under GETUSERINFO, which caches it as "current_userinfo" and fills
		// the balance label.
		map.put("token", FileStorage.getInstance().getValue("token"));
		request(Common.GET_USERINFO_BY_TOKEN,
				PUtils.requestMapParam4Http(map), UserInfoWapper.class,
				GETUSERINFO);
	}

	/**
	 * 
	 * @Description:TODO(清除选择状态)
	 */
	private void clearConditions() {
		// Resets all four check marks so that only the row picked next shows as checked.
		yue_check.setImageResource(R.drawable.pay_uncheck);
		zhifubao_check.setImageResource(R.drawable.pay_uncheck);
		weixin_check.setImageResource(R.drawable.pay_uncheck);
		kuaiqian_check.setImageResource(R.drawable.pay_uncheck);
	}

	/**
	 * Switches on the clicked view id, including the two buttons of the dialog built in
	 * showBlanceDialog.
	 */
	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		switch (id) {
		// 返回
		case R.id.bills_return:
			finish();
			break;
		case R.id.yue:
			// 余额
			clearConditions();
			yue_check.setImageResource(R.drawable.pay_check);
			// Each row case clears the other marks and records its method here; the pay button
			// reads this value.
			payWays = PAY_YUE;
			break;
		case R.id.zhifubao:
			// 阿里巴巴
			clearConditions();
			zhifubao_check.setImageResource(R.drawable.pay_check);
			payWays = PAY_ZHIFUBAO;
			break;
		case R.id.weixin:
			// 微信
			clearConditions();
			weixin_check.setImageResource(R.drawable.pay_check);
			payWays = PAY_WEIXIN;
			break;
		case R.id.kuaiqian:
			// 快钱
			clearConditions();
			kuaiqian_check.setImageResource(R.drawable.pay_check);
			payWays = PAY_KUAIQIAN;
			break;
		case R.id.pay_btn:
			// 支付
			if (payWays == -1) {
				Toast.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show();

			} else {
				switch (payWays) {
				case PAY_YUE:
					// 余额支付
					Map<String, String> map = new HashMap<String, String>();
					map.put("token", FileStorage.getInstance().getValue("token"));
					map.put("orderId", orderId);
					// The literal type 0 equals YUEPAY, so success goes to intentToDesc, while a
					// short balance or a purchase limit comes back through onMInvalidate.
					request(Common.YUE_PAY, PUtils.requestMapParam4Http(map),
							PayEntity.class, 0);

					break;
				case PAY_ZHIFUBAO:
					// 阿里巴巴
					Map<String, String> zhifubaoMap = new HashMap<String, String>();
					zhifubaoMap.put("token", FileStorage.getInstance().getValue("token"));
					zhifubaoMap.put("orderId", orderId);
					// This overload takes no entity class; its ZHIFUBAOPAY reply is handled in the
					// String callback, which reads the signed order string from "obj".
					request(Common.ZHIFUBAOSIGN,
							PUtils.requestMapParam4Http(zhifubaoMap),
							ZHIFUBAOPAY);
					break;
				case PAY_WEIXIN:
					// 微信
					Map<String, String> weixinMap = new HashMap<String, String>();
					weixinMap.put("token", FileStorage.getInstance().getValue("token"));
					weixinMap.put("orderId", orderId);
					// The WEIXINPAY reply is handled in the String callback, which passes the
					// whole JSON to genPayReq.
					request(Common.WEINPAY,
							PUtils.requestMapParam4Http(weixinMap), WEIXINPAY);
					break;
				case PAY_KUAIQIAN:
					// 快钱
					Intent intent = new Intent();
					// The web screen gets the checkout url and the order id, and is started with
					// request code 0 for onActivityResult.
					intent.putExtra("url", Common.KUAIQIANPAY);
					intent.putExtra("orderId", orderId);
					intent.setClass(BillsActivity.this,
							QuaiQianWebViewActivity.class);
					startActivityForResult(intent, 0);
					break;
				default:
					break;
				}
			}
			break;
		// 取消充值弹出框
		case R.id.ask_question_canle:
			// These ids belong to the buttons inside the dialog built by showBlanceDialog, which
			// also assigns blanceDialog.
			blanceDialog.dismiss();
			break;
		// 确认充值
		case R.id.ask_question_sure:
			blanceDialog.dismiss();
			Intent intent = new Intent(this, ChargeActivity.class);
			intent.putExtra("comeFrom", BillsActivity.class.getName());
			// The top-up is the order total minus the cached balance, rounded up to a whole
			// number: total 35.5 with balance 20 gives ceil(15.5) = 16.
			int moneyNeedToCharge = (int) Math.ceil(Double.parseDouble(getIntent().getStringExtra("totalMoney"))-Double.parseDouble(FileStorage.getInstance().getObjectValue("current_userinfo", UserInfo.class).getRemainingSum()));
			intent.putExtra("moneyNeedToCharge", moneyNeedToCharge);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Only YUEPAY and GETUSERINFO are acted on here; other types get only the base handling.
	 */
	@Override
	public void onSuccessResponse(JSONBaseEntity t, int type) {
		super.onSuccessResponse(t, type);
		switch (type) {
		// 余额支付
		case YUEPAY:
			intentToDesc();
			break;
		case GETUSERINFO:
			// The cached object is what the top-up case in pressEvent reads to work out the
			// shortfall.
			FileStorage.getInstance().saveObjectValue("current_userinfo",
					((UserInfoWapper) t).getObj());
			balance.setText("余额:￥" + ((UserInfoWapper) t).getObj().getRemainingSum());
			break;
		default:
			break;
		}

	}

	/**
	 * Treats GETUSERINFO exactly like onSuccessResponse, so the cache and the balance label stay
	 * in step whichever callback delivers the user info.
	 */
	@Override
	public void onSuccessResponseNoProcessBar(JSONBaseEntity t, int type) {
		super.onSuccessResponseNoProcessBar(t, type);
		switch (type) {
		case GETUSERINFO:
			FileStorage.getInstance().saveObjectValue("current_userinfo",
					((UserInfoWapper) t).getObj());
			balance.setText("余额:￥" + ((UserInfoWapper) t).getObj().getRemainingSum());
			break;
		default:
			break;
		}

	}

	/**
	 * Raw JSON replies for the two app-based methods; unlike the entity callback, this one does
	 * not call super.
	 */
	@Override
	public void onSuccessResponse(final String jsonString, int type) {
		switch (type) {
		// 支付宝支付
		case ZHIFUBAOPAY:
			try {
				final JSONObject jsonObject = new JSONObject(jsonString);
				// PayTask.pay blocks until the payment ends, so it runs in doInBackground and the
				// result is handled on the UI thread in onPostExecute.
				AsyncTask<String, String, String> asyncTask = new AsyncTask<String, String, String>() {

					@Override
					protected String doInBackground(String... params) {
						PayTask aliPay = new PayTask(BillsActivity.this);
						String aliPayResultString = aliPay.pay(params[0]);
						return aliPayResultString;
					}

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						// Status "9000" shows success and goes to intentToDesc, "8000" only shows
						// a pending notice and stays here, and any other status shows failure.
						PayResult payResult = new PayResult(result);
						// 状态码
						String resultStatus = payResult.getResultStatus();
						// 判断状态码
						if (TextUtils.equals(resultStatus, "9000")) {
							// 成功
							Toast.makeText(BillsActivity.this, "支付成功",
									Toast.LENGTH_SHORT).show();
							intentToDesc();
						} else if (TextUtils.equals(resultStatus, "8000")) {
							Toast.makeText(BillsActivity.this,
									"支付结果确认中", Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(BillsActivity.this,
									"支付失败", Toast.LENGTH_SHORT).show();
						}

					}
				};
				// The server's "obj" string is the task's single parameter; if the key is missing,
				// JSONException is caught here and no payment starts.
				asyncTask.execute(jsonObject.getString("obj"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case WEIXINPAY:

			genPayReq(jsonString);
			break;
		default:
			break;
		}
	}

	/**
	 * Created while the activity's fields are set up, with this activity as context, and shared by
	 * showWxOrNot and genPayReq.
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	/**
	 * Closes this screen when action "wx_pay_success_billsactivity" arrives, skipping finish if
	 * the screen is already finishing.
	 */
	private BroadcastReceiver wxPaySuccessReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!BillsActivity.this.isFinishing()) {
				finish();
			}
		}
	};
	private Intent intent;
	/**
	 * -1 means no method has been chosen yet.
	 */
	private int payWays = -1;
	

	/**
	 * Copies the payment fields from the server's "obj" into a PayReq. extData is this class name,
	 * "--", then the launching extras as JSON, e.g.
	 * "com.ralroren.babamaipatient.activity.BillsActivity--{"orderId":"42"}".
	 */
	private void genPayReq(String payInfo) {
		PayReq req = null;
		try {

			JSONObject jObject = new JSONObject(payInfo);

			jObject = jObject.getJSONObject("obj");
			req = new PayReq();
			req.appId = "YOUR_WECHAT_APP_ID";
			req.partnerId = jObject.getString("partnerid");
			req.prepayId = jObject.getString("prepayid");
			req.packageValue = jObject.getString("package");
			req.nonceStr = jObject.getString("noncestr");
			req.timeStamp = jObject.getString("timestamp");
			req.sign = jObject.getString("sign");
			req.extData = BillsActivity.class.getName() + "--"
					+ parseBundleToJson(intent.getExtras());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		msgApi.sendReq(req);
	}

	/**
	 * Only the web checkout started with request code 0 is handled: result code 1 counts as paid,
	 * and any other result leaves the user on this screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 0 && resultCode == 1) {
			intentToDesc();
		}
	}

	/**
	 * Broadcasts "order_changed_action" with an OrderInfo4show holding orderId, type and status
	 * "7" for type "1" or "3" for any other type. It then opens the screen for that type: "3" and
	 * "9" go to PlusOrderFinishedActivity, "2" and "5" to InquirySubOrderStatusFinishedActivity,
	 * and anything else, null included, to AfterPayWebActivity.
	 */
	private void intentToDesc() {
		ULog.e("billsActivity-intentToDesc", parseBundleToJson(intent.getExtras()));
		String type = intent.getStringExtra("type");
		OrderInfo4show orderInfo4show = new OrderInfo4show();
		orderInfo4show.setOrderId(orderId);
		if ("1".equals(type)) {
			orderInfo4show.setOrderStatus("7");
		} else {
			orderInfo4show.setOrderStatus("3");
		}
		orderInfo4show.setGoodsType(type);
		Intent intentOrderChanged = new Intent();
		intentOrderChanged.setAction("order_changed_action");
		intentOrderChanged.putExtra("orderInfo", orderInfo4show);
		lbm.sendBroadcast(intentOrderChanged);
		// 复诊或首诊
		if ("3".equals(type)) {
			// The launching intent itself is redirected, so its original extras, such as orderId
			// and totalMoney, travel on with it.
			intent
					.setClass(this,
							PlusOrderFinishedActivity.class);
			intent.putExtra("showBack", false);
			intent.putExtra("status", "3");// 已支付状态
			startActivity(intent);
			ULog.e("intentToDesc", "首诊预约");
		}else if("9".equals(type)){
			intent
					.setClass(this,
							PlusOrderFinishedActivity.class);
			intent.putExtra("showBack", false);
			intent.putExtra("status", "3");// 已支付状态
			startActivity(intent);
			ULog.e("intentToDesc", "复诊预约");
		}
		// 诊前问诊
		else if ("2".equals(type)) {
			intent.setClass(this, InquirySubOrderStatusFinishedActivity.class);
			intent.putExtra("showBack", false);// 不显示返回按钮
			intent.putExtra("type", "2");// 诊前问诊
			intent.putExtra("status", "3");// 已支付状态
			startActivity(intent);
			ULog.e("intentToDesc", "诊前咨询");
		}
		// 复诊
		else if ("5".equals(type)) {
			intent.setClass(this, InquirySubOrderStatusFinishedActivity.class);
			intent.putExtra("showBack", false);// 不显示返回按钮
			intent.putExtra("type", "5");// 复诊
			intent.putExtra("status", "3");// 已支付状态
			startActivity(intent);
			ULog.e("intentToDesc", "复诊");
		}
		// 购药
		else {
			// A fresh intent is used here, so only goodsType (when type is non-empty), url and
			// orderId reach the web screen.
			Intent buyMedicineIntent = new Intent();
			buyMedicineIntent
					.setClass(BillsActivity.this, AfterPayWebActivity.class);
			if (!Utils.isEmpty(type))
				buyMedicineIntent.putExtra("goodsType", type);
			buyMedicineIntent.putExtra("url", Common.SHOW);
			buyMedicineIntent.putExtra("orderId", orderId);
			startActivity(buyMedicineIntent);
		}
		// Runs on every branch, so this screen always closes once the next one has been started.
		finish();
	}

	/**
	 * Takes over three codes, each hiding the loading indicator first: -15 opens the top-up
	 * dialog, -100 goes straight to intentToDesc, and -1010 shows a purchase-limit toast. Every
	 * other code goes to the base handler.
	 */
	@Override
	public void onMInvalidate(int m, int what) {
		// 余额不足
		if (m == -15) {
			hideLoading();
			// 弹出框
			showBlanceDialog();
		} else if (m == -100) {
			// 支付完成，此时点击余额支付
			hideLoading();
			intentToDesc();
		} else if(m ==-1010){
			hideLoading();
			Toast.makeText(BillsActivity.this, "已达到该商品的限购上限", Toast.LENGTH_SHORT)
			.show();
		}else {
			super.onMInvalidate(m, what);
		}
	}

	// 创建一个余额不足时弹出的dailog
	private void showBlanceDialog() {
		// A new dialog is built on each call and stored in blanceDialog; its buttons use this
		// activity as listener, so their clicks arrive in pressEvent.
		View inflateView = View.inflate(this,
				R.layout.view_ask_question_dialog, null);
		blanceDialog = new AlertDialog.Builder(this).create();
		Button cancle = (Button) inflateView.findViewById(R.id.ask_question_canle);
		Button sure = (Button) inflateView.findViewById(R.id.ask_question_sure);
		cancle.setOnClickListener(this);
		sure.setOnClickListener(this);
		blanceDialog.setCanceledOnTouchOutside(true);
		blanceDialog.setView(inflateView);
		blanceDialog.show();
	}

	/**
	 * 注册广播接收者
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("wx_pay_success_billsactivity");
		lbm.registerReceiver(wxPaySuccessReceiver, filter);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("charge_success");
		lbm.registerReceiver(chargeSuccessReceiver,
				intentFilter);
	}

	/**
	 * Removes both receivers that registerReceiver added to lbm.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		lbm.unregisterReceiver(wxPaySuccessReceiver);
		lbm.unregisterReceiver(chargeSuccessReceiver);
	}

	/**
	 * 充值成功后的广播接收器
	 */
	private BroadcastReceiver chargeSuccessReceiver = new BroadcastReceiver() {

		// On "charge_success" it fetches the user info again, so the cached "current_userinfo" and
		// the balance label show the topped-up amount.
		@Override
		public void onReceive(Context context, Intent intent) {
			// 获取最新的信息
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", FileStorage.getInstance().getValue("token"));
			requestNoProcessBar(Common.GET_USERINFO_BY_TOKEN,
					PUtils.requestMapParam4Http(map), UserInfoWapper.class,
					GETUSERINFO);

		}
	};

	/**
	 * 
	 * @Description:TODO(将bundle的数据解析成json)
	 */
	private String parseBundleToJson(Bundle bundle) {
		// Turns each non-null extra into a string with toString, e.g. orderId "42" and showBack
		// false become {"orderId":"42","showBack":"false"}, in HashMap key order.
		Map<String, String> map = new HashMap<String, String>();
		for (String key : bundle.keySet()) {
			if (bundle.get(key) != null) {
				map.put(key, bundle.get(key).toString());
			}
		}
		Gson gson = new Gson();
		return gson.toJson(map);
	}

	/**
	 * 
	 * @Description:TODO(根据微信是否可用显示或隐藏微信支付)
	 */
	private void showWxOrNot() {
		// Hides the WeChat row when PUtils reports the app missing or unsupported, so PAY_WEIXIN
		// can only be picked when it can be used.
		boolean isAvaiable = PUtils.isWXAppInstalledAndSupported(this, msgApi);
		if (isAvaiable) {
			weixin.setVisibility(View.VISIBLE);
		} else {
			weixin.setVisibility(View.GONE);
		}

	}

	/**
	 * 
	 * @Description:TODO(显示快钱购隐藏)
	 */
	private void showKuaiqianOrNot(double money) {
		// Exactly 1.0 shows the row and 0.99 hides it, so totals below 1 cannot be sent to the web
		// checkout.
		if (money >= 1.0) {
			kuaiqian.setVisibility(View.VISIBLE);
		} else {
			kuaiqian.setVisibility(View.GONE);
		}
	}
}
