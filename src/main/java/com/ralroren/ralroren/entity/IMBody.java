/*
 * Read-only holder that Gson fills field by field; every value, msgLen included, is kept as a
 * String, so any numeric use needs parsing by the caller.
 */
package com.ralroren.ralroren.entity;

/**
 * 推送里的聊天消息体 (notifyBody), 由 Gson 从 notifyBody 的 JSON 解析.
 */
public class IMBody {
	private String subjectId;
	private String subjectType;
	private String msg;
	private String msgId;
	private String msgType;
	private String msgLen;

	public String getSubjectId() {
		return subjectId;
	}

	public String getSubjectType() {
		return subjectType;
	}

	public String getMsg() {
		return msg;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getMsgType() {
		return msgType;
	}

	public String getMsgLen() {
		return msgLen;
	}
}
