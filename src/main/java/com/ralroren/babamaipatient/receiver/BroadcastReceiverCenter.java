/*
 * Keeps two app-wide local-broadcast receivers. The first turns each incoming chat message into a
 * stored record plus a conversation update and re-broadcasts both. The second sets "1" unread
 * flags in storage for order, voucher, pulse-hall and question-reply pushes. init must run before
 * any relay, since relayIM sends through the manager it stores, and unload removes the same two
 * receivers. hasUnreadIM answers from the conversation table that relayIM keeps up to date.
 */
package com.ralroren.babamaipatient.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.ralroren.ralroren.enums.SocketFunId;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaipatient.db.entity.IMRecord;
import com.ralroren.babamaipatient.db.entity.SubjectIndex;
import com.ralroren.babamaipatient.db.util.DbHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用级的广播中心：把长连接来的聊天消息存库后转发给页面（com.ralroren.im.sec），
 * 并记下各类推送的未读标记
 */
public class BroadcastReceiverCenter {

	/**
	 * Set by init and used by relayIM to send the re-broadcast; static state shared by all
	 * callers.
	 */
	private static LocalBroadcastManager lbm;
	private static BroadcastReceiver imReceiver;
	private static BroadcastReceiver unreadReceiver;

	public static void init(Context app, LocalBroadcastManager lbm) {
		BroadcastReceiverCenter.lbm = lbm;
		imReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				relayIM(intent);
			}
		};
		lbm.registerReceiver(imReceiver, new IntentFilter("com.ralroren.im"));

		unreadReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// The four order actions in the filter all start with "user_order_", so one prefix
				// test covers them.
				if (action.startsWith("user_order_")) {
					FileStorage.getInstance().saveValue("orderUnread", "1");
				} else if (action.equals("user_voucher_get_action")) {
					FileStorage.getInstance().saveValue("voucherUnread", "1");
				} else if (action.equals("com.ralroren.pulsehall")) {
					FileStorage.getInstance().saveValue("pulsehallUnread", "1");
				} else if (SocketFunId.getSocketFunId(intent.getIntExtra("funId", 0)) == SocketFunId.USER_WENDA_REMIND_REPLY) {
					FileStorage.getInstance().saveValue("askAnswerUnread", "1");
				}
			}
		};
		IntentFilter unreadFilter = new IntentFilter();
		unreadFilter.addAction("user_order_remind_pay");
		unreadFilter.addAction("user_order_accept");
		unreadFilter.addAction("user_order_refuse");
		unreadFilter.addAction("user_order_remind_comment");
		unreadFilter.addAction("user_voucher_get_action");
		unreadFilter.addAction("com.ralroren.pulsehall");
		unreadFilter.addAction("com.ralroren.new.order.comming");
		lbm.registerReceiver(unreadReceiver, unreadFilter);
	}

	/**
	 * Unregisters the two receivers created by init from the given manager.
	 */
	public static void unload(Context app, LocalBroadcastManager lbm) {
		lbm.unregisterReceiver(imReceiver);
		lbm.unregisterReceiver(unreadReceiver);
	}

	/** 是否有会话还有未读的聊天消息 */
	public static boolean hasUnreadIM() {
		// Loads all conversation rows and stops at the first with a positive count; an empty table
		// gives false.
		for (SubjectIndex subjectIndex : new DbHelper<SubjectIndex>().queryForAll(SubjectIndex.class)) {
			if (subjectIndex.getNumCount() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 医生发来的消息：存入聊天记录，会话移到最前并加未读数，再转发给聊天页和会话列表
	 */
	private static void relayIM(Intent intent) {
		String subjectId = intent.getStringExtra("sessionId");
		String msgId = intent.getStringExtra("messageId");
		long now = System.currentTimeMillis();
		// A missing or non-numeric "msgType" or "msgLen" extra makes the parse throw
		// NumberFormatException before anything is stored.
		IMRecord imRecord = new IMRecord(Utils.getUUID(), msgId, subjectId, false, intent.getStringExtra("msg"),
				Byte.parseByte(intent.getStringExtra("msgType")), Long.parseLong(intent.getStringExtra("msgLen")),
				now, true, false);
		Map<String, Object> where = new HashMap<String, Object>();
		where.put("recordId", msgId);
		new DbHelper<IMRecord>().createIfNotExists(imRecord, where);
		// In the conversation list, type 2 shows as an image placeholder and type 3 as a voice
		// placeholder; other types show the message text.
		String activityText = imRecord.getMsgType() == 2 ? "[图片]" : imRecord.getMsgType() == 3 ? "[语音]" : imRecord.getMsg();

		DbHelper<SubjectIndex> dbSubjectIndex = new DbHelper<SubjectIndex>();
		List<SubjectIndex> list = dbSubjectIndex.queryForEq(SubjectIndex.class, "subjectId", subjectId);
		SubjectIndex subjectIndex;
		// An existing conversation gets its unread count raised by one, its dot turned on, and its
		// time and preview replaced.
		if (list.size() > 0) {
			subjectIndex = list.get(0);
			subjectIndex.setNumCount(subjectIndex.getNumCount() + 1);
			subjectIndex.setShowPoint(true);
			subjectIndex.setActivityTime(now);
			subjectIndex.setActivityText(activityText);
			dbSubjectIndex.update(subjectIndex);
		} else {
			// 服务类型 "2" 对应咨询（serviceId 1），其他为复诊（serviceId 2）
			subjectIndex = new SubjectIndex(Utils.getUUID(), "2".equals(intent.getStringExtra("subjectType")) ? "1" : "2",
					subjectId, null, 0, 0, now, activityText, null, null, true, 1);
			dbSubjectIndex.create(subjectIndex);
		}

		// Pages listening for this action receive both the new record and the updated or newly
		// created conversation row.
		Intent sec = new Intent("com.ralroren.im.sec");
		sec.putExtra("imRecord", imRecord);
		sec.putExtra("subjectIndex", subjectIndex);
		lbm.sendBroadcast(sec);
	}
}
