/*
 * Response whose list holds the message ids of a session as plain strings.
 */
package com.ralroren.babamaipatient.entity;

import com.ralroren.ralroren.entity.JSONBaseEntity;

import java.util.List;

/**
 * 会话的消息 id 列表.
 */
public class MessageIdCacheEntity extends JSONBaseEntity {
	private List<String> list;

	public List<String> getList() {
		return list;
	}
}
