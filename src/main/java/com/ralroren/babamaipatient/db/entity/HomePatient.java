/*
 * ORMLite entity for one family member shown in the home screen's patient list, stored in the
 * home_patient table. Rows are keyed by patientId, so two objects with the same patientId map to
 * the same row. Apart from the constructors, every member is a plain field with a getter and
 * setter, and none of them check or convert their values.
 */
package com.ralroren.babamaipatient.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 首页的用户(家庭成员)列表
 */
@DatabaseTable(tableName = "home_patient")
public class HomePatient {
	/**
	 *手动填写的年龄 
	 */
	@DatabaseField
	private String age;
	/**
	 * age is a free-text String stored next to patientBirthday. No code here derives one from the
	 * other, so each must be kept up to date separately.
	 */
	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	/**
	 * ORMLite needs this no-argument constructor to create objects when it reads rows back from
	 * the table.
	 */
	public HomePatient() {
	}

	/**
	 * Parameter order differs from field order: age comes last, after status, although the age
	 * field is declared first. Callers that pass values by position must follow the parameter
	 * list.
	 */
	public HomePatient(String patientId, String uid, String patientName,
			String patientHeadPic, String patientSex, long patientBirthday,
			String allergicHistory, String relationship, String diseaseHistory,
			String patientMobile, String idCard, int status,String age) {
		this.patientId = patientId;
		this.uid = uid;
		this.patientName = patientName;
		this.patientHeadPic = patientHeadPic;
		this.patientSex = patientSex;
		this.patientBirthday = patientBirthday;
		this.allergicHistory = allergicHistory;
		this.relationship = relationship;
		this.diseaseHistory = diseaseHistory;
		this.patientMobile = patientMobile;
		this.idCard = idCard;
		this.status = status;
		this.age = age;
	}
	/**
	 * Primary key of home_patient. Saving an object whose patientId already exists refers to that
	 * existing row rather than adding a new one.
	 */
	@DatabaseField(id = true)
	private String patientId;
	@DatabaseField
	private String uid;
	@DatabaseField
	private String patientName;
	@DatabaseField
	private String patientHeadPic;
	@DatabaseField
	private String patientSex;
	/**
	 * patientBirthday is a long with no default other than 0, which is what the no-argument
	 * constructor leaves it at.
	 */
	@DatabaseField
	private long patientBirthday;
	@DatabaseField
	private String allergicHistory;//过敏史
	@DatabaseField
	private String relationship;
	@DatabaseField
	private String diseaseHistory;//病史

	@DatabaseField
	private String patientMobile;
	@DatabaseField
	private String idCard;
	/**
	 * status is an int column that defaults to 0 when it is not set.
	 */
	@DatabaseField
	private int status;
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
	public String getDiseaseHistory() {
		return diseaseHistory;
	}
	public void setDiseaseHistory(String diseaseHistory) {
		this.diseaseHistory = diseaseHistory;
	}
	
}
