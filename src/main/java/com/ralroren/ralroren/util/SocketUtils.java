/*
 * Turns a message received over the socket connection into effects inside the app, chosen by its
 * numeric funId mapped to a SocketFunId kind. sendInnerBroadcast sends the message out as a
 * LocalBroadcastManager broadcast whose action and extras depend on the kind, so open screens can
 * react. generateNotifications posts a system notification instead, and does so only while the
 * application is in the background. Both methods read the same SocketEntity fields: funId, plus
 * the d payload with its title, content, ticker and notifyBody.
 */
package com.ralroren.ralroren.util;

import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ralroren.ralroren.R;
import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.entity.IMBody;
import com.ralroren.ralroren.entity.SocketEntity;
import com.ralroren.ralroren.enums.SocketFunId;
import com.google.gson.Gson;

public class SocketUtils {
	
	/**
	 * Obtained once when the class loads, from the application instance, and reused for every
	 * broadcast sent by sendInnerBroadcast.
	 */
	private static LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(RalroRenApplication.getInstance());
	
	/**
	 * Maps the message kind to a local broadcast. The four user order kinds carry the raw notify
	 * body as an "orderInfo" JSON string, and the IM kinds unpack it into separate extras. The
	 * remaining kinds send an action plus at most a few fields, and a kind with no case here sends
	 * nothing.
	 */
	public static void sendInnerBroadcast(SocketEntity socketEntity) {
		int funId = socketEntity.getFunId();
		Gson gson = new Gson();
		// The notify body is serialized to JSON up front, even though several branches ignore it,
		// so the string is ready for the cases that forward it or parse it again.
		String notifyBody = gson.toJson(socketEntity.getD().getNotifyBody());
		socketEntity.getNotifyId();
		// The IM, pulse-hall and voucher branches use this shared intent as it is. The other
		// branches replace it or build a separately named intent.
		Intent intent = new Intent();
		switch (SocketFunId.getSocketFunId(funId)) {
		case USER_ORDER_REMIND_PAY: // 提醒去支付
			Intent orderRemindPayIntent = new Intent();
			// Each order broadcast has its own action string, but all four put the same notify
			// JSON under "orderInfo", so a receiver must parse the order data itself.
			orderRemindPayIntent.setAction("user_order_remind_pay");
			orderRemindPayIntent.putExtra("orderInfo", notifyBody);
			lbm.sendBroadcast(orderRemindPayIntent);
			
			ULog.i("Socket 长连接", "提醒去支付");
			break;
		case USER_ORDER_ACCEPT: // 用户订单提醒医生接单了
			Intent acceptOrderIntent = new Intent();
			acceptOrderIntent.setAction("user_order_accept");
			acceptOrderIntent.putExtra("orderInfo", notifyBody);
			lbm.sendBroadcast(acceptOrderIntent);
			
			ULog.i("Socket 长连接", "用户订单提醒医生接单了");
			break;
		case USER_ORDER_REFUSE: // 用户订单提醒医生拒绝了
			Intent refuseOrderIntent = new Intent();
			refuseOrderIntent.setAction("user_order_refuse");
			refuseOrderIntent.putExtra("orderInfo", notifyBody);
			lbm.sendBroadcast(refuseOrderIntent);
			
			ULog.i("Socket 长连接", "用户订单提醒医生拒绝了");
			break;
		case USER_ORDER_REMIND_COMMENT: // 用户订单提醒去评价
			Intent remindCommentIntent = new Intent();
			remindCommentIntent.setAction("user_order_remind_comment");
			remindCommentIntent.putExtra("orderInfo", notifyBody);
			lbm.sendBroadcast(remindCommentIntent);
			
			ULog.i("Socket 长连接", "用户订单提醒去评价");
			break;
		case USER_WENDA_REMIND_REPLY: // 用户问答提醒回复
			intent = new Intent();
			// The two doctor branches below send this same action. This branch adds funId, while
			// they add subjectType (and did), so a receiver can tell them apart by which extras
			// are present.
			intent.setAction("com.ralroren.new.order.comming");
			intent.putExtra("funId", funId);
			lbm.sendBroadcast(intent);
			
			ULog.i("Socket 长连接", "发送了一条问答新来广播");
			break;
		case USER_IM_REMIND_PAY: // 用户IM聊天支付提醒
			// The body goes through a JSON round trip: whatever getNotifyBody returns is written
			// out above and read back here as an IMBody. The payload's field names must therefore
			// match IMBody for these extras to be filled.
			IMBody patientImBody = gson.fromJson(notifyBody, IMBody.class);
			
			intent.setAction("com.ralroren.im");
			// The subject id travels under the key "sessionId" and the message id under
			// "messageId". Receivers read these key names, not the IMBody field names.
			intent.putExtra("sessionId", patientImBody.getSubjectId());
			intent.putExtra("subjectType", patientImBody.getSubjectType());
			intent.putExtra("msg", patientImBody.getMsg());
			intent.putExtra("messageId", patientImBody.getMsgId());
			intent.putExtra("funId", funId);
			intent.putExtra("msgType", patientImBody.getMsgType());
			intent.putExtra("msgLen", patientImBody.getMsgLen());
			lbm.sendBroadcast(intent);
			
			ULog.i("Socket 长连接", "发送了一条IM聊天新来广播");
			break;
		case USER_BAMAITANG_NEW: // 把脉堂有新的消息
			intent.setAction("com.ralroren.pulsehall");
			lbm.sendBroadcast(intent);
			
			ULog.i("Socket 长连接", "发送一条新的把脉堂消息");
			break;
		case USER_VOUCHER_GET: // 用户获得了新的优惠劵
			intent.setAction("user_voucher_get_action");
			lbm.sendBroadcast(intent);
			ULog.i("Socket 长连接", "发送一条获得优惠券消息");
			break;
		// Sends the same "com.ralroren.im" action as the patient IM case; receivers tell the two
		// apart only by the funId extra.
		case DOCTOR_IM_REMIND_PAY: // 医生IM聊天支付提醒
			IMBody doctorImBody = gson.fromJson(notifyBody, IMBody.class);
			
			intent.setAction("com.ralroren.im");
			intent.putExtra("sessionId", doctorImBody.getSubjectId());
			intent.putExtra("subjectType", doctorImBody.getSubjectType());
			intent.putExtra("msg", doctorImBody.getMsg());
			intent.putExtra("messageId", doctorImBody.getMsgId());
			intent.putExtra("funId", funId);
			intent.putExtra("msgType", doctorImBody.getMsgType());
			intent.putExtra("msgLen", doctorImBody.getMsgLen());
			lbm.sendBroadcast(intent);
			
			ULog.i("Socket 长连接", "发送了一条IM聊天新来广播");
			break;
		case DOCTOR_ORDER_REMIND_PAYED://订单已支付提醒
			intent = new Intent();
			intent.setAction("com.ralroren.new.order.comming");
			// Requires the notify body to hold both "subjectType" and "did". toString() is called
			// on each value, so a missing key throws NullPointerException before the broadcast is
			// sent.
			intent.putExtra("subjectType",socketEntity.getD().getNotifyBody().get("subjectType").toString());
			intent.putExtra("did", socketEntity.getD().getNotifyBody().get("did").toString());
			lbm.sendBroadcast(intent);
			break;
		case DOCTOR_WENDA_REMIND_REPLY:
			intent = new Intent();
			intent.setAction("com.ralroren.new.order.comming");
			intent.putExtra("subjectType", socketEntity.getD().getNotifyBody().get("subjectType").toString());
			lbm.sendBroadcast(intent);
			break;
		case DOCTOR_WENDA_WENDA_SETTLE:
			intent = new Intent();
			intent.setAction("doctor_wenda_wenda_settle");
			lbm.sendBroadcast(intent);
			break;
			
		case DOCTOR_WENDA_IM_OFF://私有问答已自动转普通问答
			intent = new Intent();
			intent.setAction("doctor_wenda_im_off");
			lbm.sendBroadcast(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Posts a system notification for the message, but only while the application is not in the
	 * foreground; otherwise the method returns without doing anything. Tapping the notification
	 * fires a broadcast that carries the whole entity as JSON. The notification text comes from
	 * the payload's title, content and ticker.
	 */
	public static void generateNotifications(SocketEntity socketEntity, boolean fromNative) {
		if(!RalroRenApplication.getInstance().isAppForeground()){
		int funId = socketEntity.getFunId();
		Intent intent = new Intent();
		Gson gson = new Gson();
		// The full entity, not only the notify body, is stored as a JSON string under
		// "socketEntity", so whoever receives the click can rebuild the SocketEntity with Gson.
		intent.putExtra("socketEntity", gson.toJson(socketEntity));
		intent.setExtrasClassLoader(SocketEntity.class.getClassLoader());
		// Client type "d" selects the doctor click action, and any other value selects the patient
		// action. The same test picks the notification icon in the branches below.
		String action = Utils.getClientType().equals("d") ? "doctor.notification.click" : "patient.notification.click";
		intent.setAction(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The funId is the request code, so each kind of notification has its own PendingIntent:
		// with FLAG_UPDATE_CURRENT a new post replaces the extras of its own kind only, as it
		// replaces that kind's notification.
		PendingIntent contentIndent = PendingIntent.getBroadcast(RalroRenApplication.getInstance() , funId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// The cases pass the same title, content, ticker and icon, and differ only in the numeric
		// constant placed before the PendingIntent. Kinds with no case of their own fall to
		// default and still get a notification, using the default's constant.
		switch (SocketFunId.getSocketFunId(funId)) {
		case USER_ORDER_REMIND_PAY:
			NotificationsUtils.makeNotification(socketEntity.getD().getTitle(), 
					socketEntity.getD().getContent(), 
					socketEntity.getD().getTicker(), 
					Utils.getClientType().equals("d") ? R.drawable.doctor_icon : R.drawable.patient_icon, 
							false, true, RalroRenApplication.getInstance(), 0xFFF0, contentIndent);
			break;
		case USER_ORDER_ACCEPT:
			NotificationsUtils.makeNotification(socketEntity.getD().getTitle(), 
					socketEntity.getD().getContent(), 
					socketEntity.getD().getTicker(), 
					Utils.getClientType().equals("d") ? R.drawable.doctor_icon : R.drawable.patient_icon, 
							false, true, RalroRenApplication.getInstance(), 0xFFF1, contentIndent);
			break;
		case USER_ORDER_REFUSE:
			NotificationsUtils.makeNotification(socketEntity.getD().getTitle(), 
					socketEntity.getD().getContent(), 
					socketEntity.getD().getTicker(), 
					Utils.getClientType().equals("d") ? R.drawable.doctor_icon : R.drawable.patient_icon, 
							false, true, RalroRenApplication.getInstance(), 0xFFF2, contentIndent);
			break;
		case USER_ORDER_REMIND_COMMENT:
			NotificationsUtils.makeNotification(socketEntity.getD().getTitle(), 
					socketEntity.getD().getContent(), 
					socketEntity.getD().getTicker(), 
					Utils.getClientType().equals("d") ? R.drawable.doctor_icon : R.drawable.patient_icon, 
							false, true, RalroRenApplication.getInstance(), 0xFFF3, contentIndent);
			break;
		case USER_WENDA_REMIND_REPLY:
			NotificationsUtils.makeNotification(socketEntity.getD().getTitle(), 
					socketEntity.getD().getContent(), 
					socketEntity.getD().getTicker(), 
					Utils.getClientType().equals("d") ? R.drawable.doctor_icon : R.drawable.patient_icon, 
							false, true, RalroRenApplication.getInstance(), 0xFFF4, contentIndent);
			break;
		case USER_IM_REMIND_PAY:
			NotificationsUtils.makeNotification(socketEntity.getD().getTitle(), 
					socketEntity.getD().getContent(), 
					socketEntity.getD().getTicker(), 
					Utils.getClientType().equals("d") ? R.drawable.doctor_icon : R.drawable.patient_icon, 
							false, true, RalroRenApplication.getInstance(), 0xFFF6, contentIndent);
			break;
		case USER_BAMAITANG_NEW:
			NotificationsUtils.makeNotification(socketEntity.getD().getTitle(), 
					socketEntity.getD().getContent(), 
					socketEntity.getD().getTicker(), 
					Utils.getClientType().equals("d") ? R.drawable.doctor_icon : R.drawable.patient_icon, 
							false, true, RalroRenApplication.getInstance(), 0xFFFD, contentIndent);
			break;
		case USER_VOUCHER_GET:
			NotificationsUtils.makeNotification(socketEntity.getD().getTitle(), 
					socketEntity.getD().getContent(), 
					socketEntity.getD().getTicker(), 
					Utils.getClientType().equals("d") ? R.drawable.doctor_icon : R.drawable.patient_icon, 
							false, true, RalroRenApplication.getInstance(), 0xFF02, contentIndent);
			break;
		case DOCTOR_IM_REMIND_PAY:
			NotificationsUtils.makeNotification(socketEntity.getD().getTitle(), 
					socketEntity.getD().getContent(), 
					socketEntity.getD().getTicker(), 
					Utils.getClientType().equals("d") ? R.drawable.doctor_icon : R.drawable.patient_icon, 
							false, true, RalroRenApplication.getInstance(), 0xFFF5, contentIndent);
			break;
		case DOCTOR_ORDER_REMIND_PAYED:
			// Only subjectType values "3" and "9" produce a notification. Any other value yields
			// none, and so does a value stored as a non-String such as a number, because equals
			// compares against String literals.
			if("3".equals(socketEntity.getD().getNotifyBody().get("subjectType"))||"9".equals(socketEntity.getD().getNotifyBody().get("subjectType"))){
				NotificationsUtils.makeNotification(socketEntity.getD().getTitle(),
						socketEntity.getD().getContent(),
						socketEntity.getD().getTicker(),
						Utils.getClientType().equals("d") ? R.drawable.doctor_icon : R.drawable.patient_icon,
								false, true, RalroRenApplication.getInstance(), 0xFFF9, contentIndent);
			}
			break;
		case DOCTOR_WENDA_REMIND_REPLY:
			NotificationsUtils.makeNotification(socketEntity.getD().getTitle(),
					socketEntity.getD().getContent(),
					socketEntity.getD().getTicker(),
					Utils.getClientType().equals("d") ? R.drawable.doctor_icon : R.drawable.patient_icon,
							false, true, RalroRenApplication.getInstance(), 0xFFF7, contentIndent);
			break;
			
		case DOCTOR_WENDA_WENDA_SETTLE://收到问答派单结算通知
			NotificationsUtils.makeNotification(socketEntity.getD().getTitle(),
					socketEntity.getD().getContent(),
					socketEntity.getD().getTicker(),
					Utils.getClientType().equals("d") ? R.drawable.doctor_icon : R.drawable.patient_icon,
							false, true, RalroRenApplication.getInstance(), 0xFFFA, contentIndent);
			break;
			
		case DOCTOR_WENDA_IM_OFF://私有问答自动转普通问答
			NotificationsUtils.makeNotification(socketEntity.getD().getTitle(),
					socketEntity.getD().getContent(),
					socketEntity.getD().getTicker(),
					Utils.getClientType().equals("d") ? R.drawable.doctor_icon : R.drawable.patient_icon,
							false, true, RalroRenApplication.getInstance(), 0xFFFB, contentIndent);
			break;
			
		// This kind and DOCTOR_WENDA_ASK_AGAIN get a notification here but fall into the empty
		// default of sendInnerBroadcast.
		case USER_DOCTOR_HOME :
			NotificationsUtils.makeNotification(socketEntity.getD().getTitle(),
					socketEntity.getD().getContent(),
					socketEntity.getD().getTicker(),
					Utils.getClientType().equals("d") ? R.drawable.doctor_icon : R.drawable.patient_icon,
							false, true, RalroRenApplication.getInstance(), 0xFF01, contentIndent);
			break;
			
		case DOCTOR_WENDA_ASK_AGAIN:
			NotificationsUtils.makeNotification(socketEntity.getD().getTitle(),
					socketEntity.getD().getContent(),
					socketEntity.getD().getTicker(),
					Utils.getClientType().equals("d") ? R.drawable.doctor_icon : R.drawable.patient_icon,
							false, true, RalroRenApplication.getInstance(), 0xFFFD, contentIndent);
			break;
			
		default:
			NotificationsUtils.makeNotification(socketEntity.getD().getTitle(), 
					socketEntity.getD().getContent(), 
					socketEntity.getD().getTicker(), 
					Utils.getClientType().equals("d") ? R.drawable.doctor_icon : R.drawable.patient_icon, 
							false, true, RalroRenApplication.getInstance(), 0xFFFC, contentIndent);
			break;
		}
		}
	}
}
