/*
 * Holds one page of asked questions and its PageInfo. The fields only have getters and are set
 * when the response is parsed.
 */
package com.ralroren.babamaipatient.entity;

import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.entity.PageInfo;

import java.util.List;

/**
 * 我的提问记录的分页结果.
 */
public class AskEntity extends JSONBaseEntity {
	private List<AskInfo> list;
	private PageInfo page;

	public List<AskInfo> getList() {
		return list;
	}

	public PageInfo getPage() {
		return page;
	}
}
