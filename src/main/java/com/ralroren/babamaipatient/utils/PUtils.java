/*
 * Maps a push SocketEntity to the activity it should open and builds the intent extras that
 * activity reads. FunIdConvertToActivity switches on the SocketFunId resolved from the entity's
 * funId. The four order-related cases share one rule on the OrderInfo inside notifyBody. Any other
 * value falls back to FragmentTabActivity. makeIntent4SpecificActivity then fills extras chosen by
 * that target class, and the caller sets the component afterwards. A separate helper checks
 * whether WeChat is installed and supports the API.
 */
package com.ralroren.babamaipatient.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralroren.ralroren.entity.IMBody;
import com.ralroren.ralroren.entity.OrderInfo;
import com.ralroren.ralroren.entity.SocketEntity;
import com.ralroren.ralroren.enums.SocketFunId;
import com.ralroren.ralroren.util.ParamsUtils;
import com.ralroren.babamaipatient.activity.FragmentTabActivity;
import com.ralroren.babamaipatient.doctor.activity.DoctorPersonalActivity;
import com.ralroren.babamaipatient.doctor.activity.InquiryActivity;
import com.ralroren.babamaipatient.home.activity.AskAnswerDetailsActivity;
import com.ralroren.babamaipatient.me.activity.InquirySubOrderStatusActivity;
import com.ralroren.babamaipatient.me.activity.MyCouponActivity;
import com.ralroren.babamaipatient.me.activity.PlusOrderStatusActivity;
import com.ralroren.babamaipatient.webview.ActivitiesWebViewActivity;
import com.ralroren.babamaipatient.webview.PulseHallWebViewActivity;
import com.google.gson.Gson;
import com.tencent.mm.sdk.openapi.IWXAPI;

public class PUtils extends ParamsUtils {

	public static Class<? extends Activity> FunIdConvertToActivity(SocketEntity socketEntity) {
		Class targetClass;
		// Every branch, including default, assigns targetClass exactly once.
		switch (SocketFunId.getSocketFunId(socketEntity.getFunId())) {

		// 收到问题的回复
		case USER_WENDA_REMIND_REPLY:
			targetClass = AskAnswerDetailsActivity.class;
			break;

		// 收到脉问助手新文
		case USER_BAMAITANG_NEW:
			targetClass = PulseHallWebViewActivity.class;
			break;

		// 医生端创建订单成功之后，提醒患者到支付宝支付
		case USER_ORDER_REMIND_PAY:
			// The cast requires notifyBody's "orderInfo" entry to already be an OrderInfo object.
			OrderInfo orderInfo1 = (OrderInfo) socketEntity.getD().getNotifyBody().get("orderInfo");
			// 大处方订单
			if ("1".equals(orderInfo1.getIsActivity()) || "1".equals(orderInfo1.getOrderType())) {
				targetClass = ActivitiesWebViewActivity.class;
			}
			// 加号订单
			else if (orderInfo1.getOrderType().equals("3") || orderInfo1.getOrderType().equals("9")) {
				targetClass = PlusOrderStatusActivity.class;
			}
			// 咨询订单
			else {
				targetClass = InquirySubOrderStatusActivity.class;
			}
			break;

		// 医生端创建订单成功之后，提醒患者到支付宝支付
		case USER_IM_REMIND_PAY:
			targetClass = InquiryActivity.class;
			break;

		// 订单被医生接受之后，提醒患者到订单列表查看订单详情
		case USER_ORDER_ACCEPT:
			OrderInfo orderInfo2 = (OrderInfo) socketEntity.getD().getNotifyBody().get("orderInfo");
			// 大处方订单
			if ("1".equals(orderInfo2.getIsActivity()) || "1".equals(orderInfo2.getOrderType())) {
				targetClass = ActivitiesWebViewActivity.class;
			}
			// 加号订单
			else if (orderInfo2.getOrderType().equals("3") || orderInfo2.getOrderType().equals("9")) {
				targetClass = PlusOrderStatusActivity.class;
			}
			// 咨询订单
			else {
				targetClass = InquirySubOrderStatusActivity.class;
			}
			break;

		// 订单被医生拒绝之后，提醒患者到订单列表查看订单详情
		case USER_ORDER_REFUSE:
			OrderInfo orderInfo3 = (OrderInfo) socketEntity.getD().getNotifyBody().get("orderInfo");
			// 大处方订单
			if ("1".equals(orderInfo3.getIsActivity()) || "1".equals(orderInfo3.getOrderType())) {
				targetClass = ActivitiesWebViewActivity.class;
			}
			// 加号订单
			else if (orderInfo3.getOrderType().equals("3") || orderInfo3.getOrderType().equals("9")) {
				targetClass = PlusOrderStatusActivity.class;
			}
			// 咨询订单
			else {
				targetClass = InquirySubOrderStatusActivity.class;
			}
			break;

		// 订单评论状态提醒
		case USER_ORDER_REMIND_COMMENT:
			OrderInfo orderInfo4 = (OrderInfo) socketEntity.getD().getNotifyBody().get("orderInfo");
			// 大处方订单
			if ("1".equals(orderInfo4.getIsActivity()) || "1".equals(orderInfo4.getOrderType())) {
				targetClass = ActivitiesWebViewActivity.class;
			}
			// 加号订单
			else if (orderInfo4.getOrderType().equals("3") || orderInfo4.getOrderType().equals("9")) {
				targetClass = PlusOrderStatusActivity.class;
			}
			// 咨询订单
			else {
				targetClass = InquirySubOrderStatusActivity.class;
			}
			break;

		// 提醒到医生首页
		case USER_DOCTOR_HOME:
			targetClass = DoctorPersonalActivity.class;
			break;

		// 优惠精领取到我
		case USER_VOUCHER_GET:
			targetClass = MyCouponActivity.class;
			break;

		// Do other func
		default:
			// For the default target, makeIntent4SpecificActivity adds no extras.
			targetClass = FragmentTabActivity.class;
			break;
		}

		return targetClass;
	}

	public static Intent makeIntent4SpecificActivity(Class<? extends Activity> specificActivity,
			SocketEntity socketEntity) {

		Intent intent = new Intent();
		Gson gson = new Gson();
		// notifyBody is serialised back to JSON so the IM branch can re-read it as an IMBody.
		String notifyBody = gson.toJson(socketEntity.getD().getNotifyBody());

		if (specificActivity.equals(InquiryActivity.class)) {

			IMBody imBody = gson.fromJson(notifyBody, IMBody.class);

			// commentStatus is always "2" for intents built from a push.
			intent.putExtra("commentStatus", "2");

			intent.putExtra("subjectType", imBody.getSubjectType());
			// The extra named sessionId carries the body's subjectId.
			intent.putExtra("sessionId", imBody.getSubjectId());

		} else if (specificActivity.equals(AskAnswerDetailsActivity.class)) {

			// notifyBody must contain "subjectId", because toString is called on it directly.
			intent.putExtra("wendaId", socketEntity.getD().getNotifyBody().get("subjectId").toString());

		} else if (specificActivity.equals(PulseHallWebViewActivity.class)) {

			intent.putExtra("url", socketEntity.getD().getNotifyBody().get("url").toString());
		}

		else if (specificActivity.equals(PlusOrderStatusActivity.class)) {

			OrderInfo orderInfo = (OrderInfo) socketEntity.getD().getNotifyBody().get("orderInfo");

			// Fixed type marker. The status, did and orderId extras come from the embedded
			// OrderInfo.
			intent.putExtra("type", "jiahao");
			intent.putExtra("status", orderInfo.getOrderStatus());
			intent.putExtra("did", orderInfo.getDid());
			intent.putExtra("orderId", orderInfo.getOrderId());
			intent.putExtra("from", "MyOrderActivity");
		} else if (specificActivity.equals(InquirySubOrderStatusActivity.class)) {

			OrderInfo orderInfo = (OrderInfo) socketEntity.getD().getNotifyBody().get("orderInfo");

			// 咨询订单
			if (orderInfo.getOrderType().equals("2")) {
				intent.putExtra("type", "2");
			}
			// 点播订单
			else {
				intent.putExtra("type", "5");
			}

			intent.putExtra("status", orderInfo.getOrderStatus());
			intent.putExtra("did", orderInfo.getDid());
			intent.putExtra("orderId", orderInfo.getOrderId());
			intent.putExtra("from", "MyOrderActivity");
		} else if (specificActivity.equals(ActivitiesWebViewActivity.class)) {
			OrderInfo orderInfo = (OrderInfo) socketEntity.getD().getNotifyBody().get("orderInfo");

			// Here the type extra passes the order's own orderType through, instead of using a
			// fixed marker.
			intent.putExtra("totalMoney", orderInfo.getTotalPrice());
			intent.putExtra("orderId", orderInfo.getOrderId());
			intent.putExtra("status", orderInfo.getOrderStatus());
			intent.putExtra("type", orderInfo.getOrderType());
			intent.putExtra("url", orderInfo.getActivityUrl());

		} else if (specificActivity.equals(DoctorPersonalActivity.class)) {
			// notifyBody must contain "did".
			intent.putExtra("currentDid", socketEntity.getD().getNotifyBody().get("did").toString());

		} else if (specificActivity.equals(MyCouponActivity.class)) {
			// Fixed title and type; nothing from the entity is read.
			intent.putExtra("title", "优惠券");
			intent.putExtra("type", "2");
		}
		return intent;

	}

	/**
	 * 判断是否已经安装微信并且微信版本支持api
	 * 
	 * 
	 * @param context
	 * @param Iwxapi
	 * @return
	 */
	public static boolean isWXAppInstalledAndSupported(Context context, IWXAPI Iwxapi) {

		// Both conditions must hold: WeChat is installed and its version supports the API.
		boolean sIsWXAppInstalledAndSupported = Iwxapi.isWXAppInstalled() && Iwxapi.isWXAppSupportAPI();

		return sIsWXAppInstalledAndSupported;
	}

}
