/*
 * Shows the purchase-success screen with two actions: going back to the main tab screen, or
 * fetching the order named by the "orderId" extra. The reply's "obj" is parsed into an OrderInfo.
 * When its isActivity is "1", the activity web view opens with the order's url, total price, id,
 * status and type, and this screen closes; otherwise nothing visible changes.
 */
package com.ralroren.babamaipatient.activity;

import android.content.Intent;
import android.view.View;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.entity.OrderInfo;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.utils.PUtils;
import com.ralroren.babamaipatient.webview.ActivitiesWebViewActivity;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseSuccessActivity extends BaseActivity<JSONBaseEntity> {
	/**
	 * onSuccessResponse does not check this tag, so it treats every successful reply as order
	 * info.
	 */
	private static final int ORDERINFO = 1;

	@Override
	public void initView() {
		super.initView();
		initLoadProgressDialog();

		setContentView(R.layout.activity_purchase_success);
		findViewById(R.id.back_to_front).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(PurchaseSuccessActivity.this, FragmentTabActivity.class);
				// REORDER_TO_FRONT brings an existing tab screen forward.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
			}
		});
		findViewById(R.id.order_detail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> params = new HashMap<String, String>();
			 	params = new HashMap<String, String>();
				params.put("token", FileStorage.getInstance().getValue("token"));
				// The order id comes from the intent that launched this screen.
				params.put("orderId", getIntent().getStringExtra("orderId"));
				request(Common.ORDERINFO, PUtils.requestMapParam4Http(params), ORDERINFO);
			}
		});

	}

	@Override
	public void onSuccessResponse(String jsonString, int requestCode) {
		super.onSuccessResponse(jsonString, requestCode);
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			Gson gson = new Gson();
			// "obj" is read as a JSON string and then mapped by Gson.
			OrderInfo order = gson.fromJson(jsonObject.getString("obj"), OrderInfo.class);
			// Only the exact string "1" opens the web view.
			if (order.getIsActivity().equals("1")) {
				Intent mintent = new Intent();
				mintent.setClass(PurchaseSuccessActivity.this, ActivitiesWebViewActivity.class);
				mintent.putExtra("url", order.getActivityUrl());
				mintent.putExtra("totalMoney", order.getTotalPrice());
				mintent.putExtra("orderId", order.getOrderId());
				mintent.putExtra("status", order.getOrderStatus());
				mintent.putExtra("type", order.getOrderType());

				startActivity(mintent);
				finish();
			}

		} catch (JSONException e) {
			// Only JSONException is caught here.
			e.printStackTrace();
		}
	}
}
