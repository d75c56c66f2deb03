/*
 * Holds one page of questions and its paging data. The fields only have getters and are set when
 * the response is parsed.
 */
package com.ralroren.babamaipatient.entity;

import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.entity.PageInfo;

import java.util.List;

/**
 * 问题列表 (MYASKLIST, HOTESTANSWER, NEWASKQUESTION) 的分页结果.
 */
public class AskAnswerEntity extends JSONBaseEntity {
	/**
	 * Rows of the current page; PageInfo below carries its paging data.
	 */
	private List<AskAnswerInfo> list;
	private PageInfo page;

	public List<AskAnswerInfo> getList() {
		return list;
	}

	public PageInfo getPage() {
		return page;
	}
}
