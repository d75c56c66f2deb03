/*
 * Gson-filled page of answers: list holds the entries and page the position; either is null when
 * absent.
 */
package com.ralroren.ralroren.entity;

import java.util.List;

/**
 * 我的回答列表 (MYANSWERLIST) 的分页结果.
 */
public class AnswerEntity extends JSONBaseEntity {
	private List<AnswerInfo> list;
	private PageInfo page;

	public List<AnswerInfo> getList() {
		return list;
	}

	public PageInfo getPage() {
		return page;
	}
}
