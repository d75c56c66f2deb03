/*
 * One answer in a question's detail list. It is Serializable, so it can be put in an Intent or a
 * Bundle. userId and userType have no setters and only change through parsing, while content, the
 * counts and zaned can also be changed afterwards through their setters.
 */
package com.ralroren.babamaipatient.entity;

import java.io.Serializable;

/**
 * 问答详情里的一条回答; contentType "1" 文字, "6" JSON 文本 {textContent, picUrl}.
 */
public class AaDetailInfo implements Serializable {
	private String answerId;
	private String content;
	private String contentType;
	/**
	 * A long epoch value; this class does not state its unit.
	 */
	private long createTime;
	private String headPic;
	private String name;
	private String toName;
	private String userId;
	/** "1" 为医生 */
	private String userType;
	private int zanCount;
	private boolean zaned;

	public String getAnswerId() {
		return answerId;
	}

	public void setAnswerId(String answerId) {
		this.answerId = answerId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getToName() {
		return toName;
	}

	public void setToName(String toName) {
		this.toName = toName;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserType() {
		return userType;
	}

	public int getZanCount() {
		return zanCount;
	}

	public void setZanCount(int zanCount) {
		this.zanCount = zanCount;
	}

	public boolean isZaned() {
		return zaned;
	}

	public void setZaned(boolean zaned) {
		this.zaned = zaned;
	}
}
