/*
 * ORMLite entity for one chat message, stored in im_record and also Serializable so it can be
 * passed as a whole object. Each row has its own generated or supplied id, while recordId carries
 * the message id from the message source. Records are built either field by field or from a
 * CacheMsgInfo. An image bitmap can be attached in memory, but it is never persisted.
 */
package com.ralroren.babamaipatient.db.entity;

import android.graphics.Bitmap;

import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaipatient.entity.CacheMsgInfo;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 单条聊天记录
 */
@DatabaseTable(tableName = "im_record")
public class IMRecord implements Serializable {

	/**
	 * Fixes the Java serialization version, so changing the fields without changing this value can
	 * break reading records that were serialized earlier.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Required by ORMLite to build objects from rows.
	 */
	public IMRecord() {
	}
	/**
	 * @param recordId	这个对应整体的msgId
	 */
	public IMRecord(String id, String recordId,String subjectId, boolean sendByMe, String msg,
			byte msgType,long voiceLength, long time, boolean sendSuccess,boolean sendJust) {
		this.id = id;
		this.recordId = recordId;
		this.subjectId = subjectId;
		this.sendByMe = sendByMe;
		this.msg = msg;
		this.msgType = msgType;
		this.voiceLength = voiceLength;
		this.time = time;
		this.sendSuccess = sendSuccess;
		this.sendJust = sendJust;
	}
	
	/**
	 * 由消息信息构造，记录视为已发送成功，id使用新生成的UUID
	 */
	public IMRecord(CacheMsgInfo msgInfo,String subjectId,boolean sendByMe){
		this.id = Utils.getUUID();
		this.recordId = msgInfo.getMsgId();
		this.subjectId = subjectId;
		this.sendByMe = sendByMe;
		this.msg = msgInfo.getMsg();
		// getMsgLen() and getMsgType() must hold decimal numbers, and the type must fit in a byte
		// (-128 to 127). Otherwise parseLong or parseByte throws NumberFormatException and no
		// record is built.
		this.voiceLength = Long.parseLong(msgInfo.getMsgLen());
		this.msgType = Byte.parseByte(msgInfo.getMsgType());
		this.sendSuccess = true;
		this.sendJust = false;
		// time comes from the message's createTime, not from the moment this object is built.
		this.time = msgInfo.getCreateTime();
	}
	/**
	 * Primary key of im_record. It is set from Utils.getUUID() or from the caller, never from
	 * recordId.
	 */
	@DatabaseField(id = true)
	private String id;
	/**
	 * 这个对应整体的msgId，不是对应表的记录里面的id
	 */
	@DatabaseField
	private String recordId;
	/**
	 * 服务id
	 */
	@DatabaseField
	private String subjectId;
	/**
	 * 该条消息是不是由自己发出的
	 */
	@DatabaseField
	private boolean sendByMe;

	@DatabaseField
	private String msg;

	@DatabaseField
	private byte msgType;
	@DatabaseField
	private long voiceLength;
	/**
	 * 发送消息的时间
	 */
	@DatabaseField
	private long time;
	/**
	 * 是否发送成功
	 */
	@DatabaseField
	private boolean sendSuccess;
	/**
	 * 是否刚发出去
	 */
	@DatabaseField
	private boolean sendJust;
	/**
	 * 用于存放图片的bitmap，不存入数据库
	 */
	private transient Bitmap bitmap;
	
	/**
	 * transient keeps the bitmap out of Java serialization, so a deserialized record returns null
	 * here until setBitmap is called again.
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public boolean isSendJust() {
		return sendJust;
	}

	public void setSendJust(boolean sendJust) {
		this.sendJust = sendJust;
	}

	public String getRecordId() {
		return recordId;
	}

	

	/**
	 * 记录的表id
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public boolean isSendByMe() {
		return sendByMe;
	}

	public void setSendByMe(boolean sendByMe) {
		this.sendByMe = sendByMe;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public byte getMsgType() {
		return msgType;
	}

	public void setMsgType(byte msgType) {
		this.msgType = msgType;
	}

	public long getVoiceLength() {
		return voiceLength;
	}

	public void setVoiceLength(long voiceLength) {
		this.voiceLength = voiceLength;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public boolean isSendSuccess() {
		return sendSuccess;
	}

	public void setSendSuccess(boolean sendSuccess) {
		this.sendSuccess = sendSuccess;
	}

}
