/*
 * Holds one page of answers together with its paging data; both fields only have getters and are
 * filled when the response is parsed.
 */
package com.ralroren.babamaipatient.entity;

import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.entity.PageInfo;

import java.util.List;

/**
 * 问答详情的回答列表 (ANSWERLIST) 的分页结果.
 */
public class AaDetailEntity extends JSONBaseEntity {
	private List<AaDetailInfo> list;
	private PageInfo page;

	public List<AaDetailInfo> getList() {
		return list;
	}

	public PageInfo getPage() {
		return page;
	}
}
