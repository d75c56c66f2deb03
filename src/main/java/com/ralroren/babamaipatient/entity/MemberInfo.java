/*
 * Describes one patient profile under the account, with a getter and a setter for every field, so
 * edit screens can fill it in and send it back. The check flag marks selection in a list. sync
 * copies a fresh server copy into an existing object, so that row keeps its identity and its
 * selection state.
 */
package com.ralroren.babamaipatient.entity;

import java.io.Serializable;

/**
 * 就诊人 (家庭成员).
 */
public class MemberInfo implements Serializable {
	private String patientId;
	private String uid;
	private String patientName;
	private String patientHeadPic;
	/** "1" 男, "0" 女 */
	private String patientSex;
	/** 0 为未知 */
	private long patientBirthday;
	private String allergicHistory;
	/** "0" 为账号本人 */
	private String relationship;
	private String diseaseHistory;
	private String patientMobile;
	private String idCard;
	/**
	 * status is an int, unlike the text codes used for sex and relationship.
	 */
	private int status;
	/**
	 * age is text kept apart from patientBirthday; nothing here derives one from the other.
	 */
	private String age;
	/** 界面选中标记, 不来自服务器 */
	private boolean check;

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPatientName() {
		return patientName;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public String getPatientHeadPic() {
		return patientHeadPic;
	}

	public void setPatientHeadPic(String patientHeadPic) {
		this.patientHeadPic = patientHeadPic;
	}

	public String getPatientSex() {
		return patientSex;
	}

	public void setPatientSex(String patientSex) {
		this.patientSex = patientSex;
	}

	public long getPatientBirthday() {
		return patientBirthday;
	}

	public void setPatientBirthday(long patientBirthday) {
		this.patientBirthday = patientBirthday;
	}

	public String getAllergicHistory() {
		return allergicHistory;
	}

	public void setAllergicHistory(String allergicHistory) {
		this.allergicHistory = allergicHistory;
	}

	public String getRelationship() {
		return relationship;
	}

	public void setRelationship(String relationship) {
		this.relationship = relationship;
	}

	public String getDiseaseHistory() {
		return diseaseHistory;
	}

	public void setDiseaseHistory(String diseaseHistory) {
		this.diseaseHistory = diseaseHistory;
	}

	public String getPatientMobile() {
		return patientMobile;
	}

	public void setPatientMobile(String patientMobile) {
		this.patientMobile = patientMobile;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	/**
	 * 用 other 的资料更新本条, 保留本条的选中标记.
	 */
	public void sync(MemberInfo other) {
		// Copies all thirteen data fields from other, patientId included, and never touches check,
		// so other must be non-null. Example: a checked row synced with a server copy whose check
		// is false stays checked. Any new field must be added here, or sync leaves it stale.
		patientId = other.patientId;
		uid = other.uid;
		patientName = other.patientName;
		patientHeadPic = other.patientHeadPic;
		patientSex = other.patientSex;
		patientBirthday = other.patientBirthday;
		allergicHistory = other.allergicHistory;
		relationship = other.relationship;
		diseaseHistory = other.diseaseHistory;
		patientMobile = other.patientMobile;
		idCard = other.idCard;
		status = other.status;
		age = other.age;
	}
}
