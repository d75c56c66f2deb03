/*
 * One answer as Gson reads it, Serializable so it can go into an Intent extra. createTime is a
 * primitive long, while zanCount is boxed so that absence shows.
 */
package com.ralroren.ralroren.entity;

import java.io.Serializable;

/**
 * 我的回答中的一条; contentType "6" 时 content 是 JSON 文本.
 */
public class AnswerInfo implements Serializable {
	private String content;
	private String contentType;
	private long createTime;
	private String wendaId;
	/** null 时不显示点赞数 */
	private Integer zanCount;

	public String getContent() {
		return content;
	}

	public String getContentType() {
		return contentType;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getWendaId() {
		return wendaId;
	}

	public Integer getZanCount() {
		return zanCount;
	}
}
