/*
 * Serializable bean holding a tag's fields (id, name, type, remark, status flags, key, weight,
 * socre, picture URL), with plain getters and setters and no logic of its own.
 */
package com.ralroren.babamaipatient.entity;

import java.io.Serializable;

public class BbmTagFormBean implements Serializable {
	
	/**
	 * Java serialization checks this value when it reads an object back; changing it makes
	 * previously serialized instances fail to load.
	 */
	private static final long serialVersionUID = 1L;
	
	private String picUrl;
	private String tagId;
	private String tagName;
	private String tagTypeId;
	private String tagRemark;
	/**
	 * The status fields are boxed Short, so they stay null until set, and unboxing a null into a
	 * short throws NullPointerException.
	 */
	private Short dataStatus;
	private Short dataUserStatus;
	private Short dataIsValid;
	private String tagKey;
	/**
	 * Boxed Integer, so it can be null just like the status fields.
	 */
	private Integer weight;
    private String tagTypeName;
    
    private Integer socre;
    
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
	public String getTagTypeName() {
		return tagTypeName;
	}
	public void setTagTypeName(String tagTypeName) {
		this.tagTypeName = tagTypeName;
	}
	public Integer getSocre() {
		return socre;
	}
	public void setSocre(Integer socre) {
		this.socre = socre;
	}
	
    
}
