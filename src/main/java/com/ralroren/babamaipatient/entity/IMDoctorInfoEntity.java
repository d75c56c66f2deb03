/*
 * Wraps one IMDoctorInfo in obj on top of JSONBaseEntity, and obj stays null until setObj is
 * called.
 */
package com.ralroren.babamaipatient.entity;

import com.ralroren.ralroren.entity.JSONBaseEntity;

public class IMDoctorInfoEntity extends JSONBaseEntity {
	private IMDoctorInfo obj;

	public IMDoctorInfo getObj() {
		return obj;
	}

	public void setObj(IMDoctorInfo obj) {
		this.obj = obj;
	}
}
