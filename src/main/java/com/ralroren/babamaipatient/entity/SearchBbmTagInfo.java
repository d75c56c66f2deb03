/*
 * Describes one tag: its ids and names, its tag type, a picture address, a remark, a weight and
 * three status values. All of these are reached through pass-through getters and setters with no
 * checks.
 */
package com.ralroren.babamaipatient.entity;

import java.io.Serializable;

public class SearchBbmTagInfo implements Serializable {
	private String picUrl;
	private String tagId;
	private String tagName;
	private String tagTypeId;
	private String tagTypeName;
	private String tagKey;
	/**
	 * Boxed Integer, so null marks an absent weight; unboxing it into an int, as in a sort
	 * comparison, throws NullPointerException.
	 */
	private Integer weight;
	private String tagRemark;
	/**
	 * dataStatus, dataUserStatus and dataIsValid are boxed Short, so each may be null. Compare
	 * them with equals or after a null check, since == on boxed values compares references outside
	 * the small cached range.
	 */
	private Short dataStatus;
	private Short dataUserStatus;
	private Short dataIsValid;

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public String getTagTypeId() {
		return tagTypeId;
	}

	public void setTagTypeId(String tagTypeId) {
		this.tagTypeId = tagTypeId;
	}

	public String getTagTypeName() {
		return tagTypeName;
	}

	public void setTagTypeName(String tagTypeName) {
		this.tagTypeName = tagTypeName;
	}

	public String getTagKey() {
		return tagKey;
	}

	public void setTagKey(String tagKey) {
		this.tagKey = tagKey;
	}

	public Integer getWeight() {
		return weight;
	}

	public void setWeight(Integer weight) {
		this.weight = weight;
	}

	public String getTagRemark() {
		return tagRemark;
	}

	public void setTagRemark(String tagRemark) {
		this.tagRemark = tagRemark;
	}

	public Short getDataStatus() {
		return dataStatus;
	}

	public void setDataStatus(Short dataStatus) {
		this.dataStatus = dataStatus;
	}

	public Short getDataUserStatus() {
		return dataUserStatus;
	}

	public void setDataUserStatus(Short dataUserStatus) {
		this.dataUserStatus = dataUserStatus;
	}

	public Short getDataIsValid() {
		return dataIsValid;
	}

	public void setDataIsValid(Short dataIsValid) {
		this.dataIsValid = dataIsValid;
	}

}
