/*
 * ORMLite entity for one received notification in notification_recorder, keyed by notifyId. It
 * stores the body as text, a creation time and a read flag. Each member is a plain field with a
 * getter and setter.
 */
package com.ralroren.babamaipatient.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 通知消息记录表
 */
@DatabaseTable(tableName = "notification_recorder")
public class NotificationRecorder {
	/**
	 * ORMLite uses this constructor when it reads rows.
	 */
	public NotificationRecorder() {
	}

	public NotificationRecorder(String notifyId, String notifyBody,
			long createTime, boolean isRead) {
		// notifyId is the primary key, so a second notification with the same id refers to the
		// existing row.
		this.notifyId = notifyId;
		this.notifyBody = notifyBody;
		this.createTime = createTime;
		this.isRead = isRead;
	}

	/**
	 * 通知消息id
	 */
	@DatabaseField(id = true)
	private String notifyId;
	/**
	 * 通知消息内容，以文本方式保存
	 */
	@DatabaseField
	private String notifyBody;
	/**
	 * 创建时间
	 */
	@DatabaseField
	private long createTime;
	/**
	 * 是否已经阅读
	 */
	@DatabaseField
	private boolean isRead;

	public boolean isRead() {
		return isRead;
	}

	/**
	 * The setter is named setRead for the isRead field, which matches the isRead() getter.
	 */
	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public String getNotifyId() {
		return notifyId;
	}

	public void setNotifyId(String notifyId) {
		this.notifyId = notifyId;
	}

	public String getNotifyBody() {
		return notifyBody;
	}

	public void setNotifyBody(String notifyBody) {
		this.notifyBody = notifyBody;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

}
