/*
 * Paged response for the conversation list: the CacheSubjectInfo rows of one page plus the
 * PageInfo describing that page.
 */
package com.ralroren.babamaipatient.entity;

import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.entity.PageInfo;

import java.util.List;

/**
 * 会话列表 (CACHEMSGINDEX) 的分页结果.
 */
public class CacheSubjectEntity extends JSONBaseEntity {
	private List<CacheSubjectInfo> list;
	private PageInfo page;

	public List<CacheSubjectInfo> getList() {
		return list;
	}

	public PageInfo getPage() {
		return page;
	}
}
