/*
 * Home page question block: a title and its AskAnswerInfo list. Unlike AskInfo, it does not
 * implement Serializable.
 */
package com.ralroren.babamaipatient.entity;

import java.util.List;

/**
 * 首页热门问答: 标题与问题列表.
 */
public class HomeWenDaList {
	private String title;
	private List<AskAnswerInfo> list;

	public String getTitle() {
		return title;
	}

	public List<AskAnswerInfo> getList() {
		return list;
	}
}
