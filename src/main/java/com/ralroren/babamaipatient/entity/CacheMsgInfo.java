/*
 * One chat message the server keeps: id, body, length, type, creation time and sender id, all
 * read-only.
 */
package com.ralroren.babamaipatient.entity;

import java.io.Serializable;

/**
 * 服务器上缓存的一条聊天消息 (CACHEMSGINFOTURL).
 */
public class CacheMsgInfo implements Serializable {
	private String msgId;
	private String msg;
	/**
	 * msgLen is text, not a number.
	 */
	private String msgLen;
	private String msgType;
	private long createTime;
	private String fromUserId;

	public String getMsgId() {
		return msgId;
	}

	public String getMsg() {
		return msg;
	}

	public String getMsgLen() {
		return msgLen;
	}

	public String getMsgType() {
		return msgType;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getFromUserId() {
		return fromUserId;
	}
}
