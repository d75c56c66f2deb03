/*
 * One case record for a patient: id, doctor name, creation time, symptom text, pictures and a
 * check flag.
 */
package com.ralroren.babamaipatient.entity;

import java.io.Serializable;

/**
 * 就诊人的一条病历.
 */
public class MemberCaseInfo implements Serializable {
	private String medicalId;
	private String doctorName;
	private long createTime;
	/** 病情描述 */
	private String symptom;
	/** 图片地址，多张用 "," 连接 */
	private String pics;
	/** 界面选中标记, 不来自服务器 */
	private boolean check;

	public String getMedicalId() {
		return medicalId;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getSymptom() {
		return symptom;
	}

	public String getPics() {
		return pics;
	}

	public boolean isCheck() {
		return check;
	}

	/**
	 * check is the only field with a setter, so a screen can toggle selection without touching the
	 * server data.
	 */
	public void setCheck(boolean check) {
		this.check = check;
	}
}
