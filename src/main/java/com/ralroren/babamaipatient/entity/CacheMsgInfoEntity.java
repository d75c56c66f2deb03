/*
 * Carries a non-paged list of CacheMsgInfo messages on top of the JSONBaseEntity response base.
 */
package com.ralroren.babamaipatient.entity;

import com.ralroren.ralroren.entity.JSONBaseEntity;

import java.util.List;

/**
 * 聊天消息列表.
 */
public class CacheMsgInfoEntity extends JSONBaseEntity {
	private List<CacheMsgInfo> list;

	public List<CacheMsgInfo> getList() {
		return list;
	}
}
