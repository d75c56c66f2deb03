/*
 * Groups tags under one tag type: the type's id, name, key, picture, remark, weight and status
 * values, plus tagList holding the SearchBbmTagInfo entries of that type. Accessors store and
 * return values as given.
 */
package com.ralroren.babamaipatient.entity;

import java.io.Serializable;
import java.util.List;

public class SearchLabelInfo implements Serializable {

	private String tagTypeId;
	private String tagTypeName;
	private String tagTypeKey;

	private String picUrl;
	private String tagTypeRemark;
	/**
	 * Boxed like the status fields below, so weight and each Short may be null; unbox them only
	 * after a null check.
	 */
	private Integer weight;
	private Short dataStatus;
	private Short dataUserStatus;
	private Short dataIsValid;

	/**
	 * Each SearchBbmTagInfo carries its own tagTypeId, and nothing here checks that it matches
	 * this object's tagTypeId; the list is stored and returned by reference and is null until set.
	 */
	private List<SearchBbmTagInfo> tagList;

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

	public String getTagTypeKey() {
		return tagTypeKey;
	}

	public void setTagTypeKey(String tagTypeKey) {
		this.tagTypeKey = tagTypeKey;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getTagTypeRemark() {
		return tagTypeRemark;
	}

	public void setTagTypeRemark(String tagTypeRemark) {
		this.tagTypeRemark = tagTypeRemark;
	}

	public Integer getWeight() {
		return weight;
	}

	public void setWeight(Integer weight) {
		this.weight = weight;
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

	public List<SearchBbmTagInfo> getTagList() {
		return tagList;
	}

	public void setTagList(List<SearchBbmTagInfo> tagList) {
		this.tagList = tagList;
	}

}
