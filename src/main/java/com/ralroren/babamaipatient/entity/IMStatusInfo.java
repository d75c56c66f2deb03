/*
 * Chat session state as two read-only text codes, the comment status and the chat status.
 */
package com.ralroren.babamaipatient.entity;

import java.io.Serializable;

/**
 * 会话状态: 评价状态与聊天状态.
 */
public class IMStatusInfo implements Serializable {
	private String commentStatus;
	private String imStatus;

	public String getCommentStatus() {
		return commentStatus;
	}

	public String getImStatus() {
		return imStatus;
	}
}
