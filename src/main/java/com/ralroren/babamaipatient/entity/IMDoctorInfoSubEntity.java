/*
 * Carries one IMDoctorSubInfo in obj, alongside whatever state JSONBaseEntity contributes; obj
 * stays null until setObj runs.
 */
package com.ralroren.babamaipatient.entity;

import com.ralroren.ralroren.entity.JSONBaseEntity;

public class IMDoctorInfoSubEntity extends JSONBaseEntity {

	private IMDoctorSubInfo obj;

	public IMDoctorSubInfo getObj() {
		return obj;
	}

	public void setObj(IMDoctorSubInfo obj) {
		this.obj = obj;
	}
}
