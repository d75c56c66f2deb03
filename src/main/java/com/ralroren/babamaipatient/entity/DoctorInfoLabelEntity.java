/*
 * Pairs a doctor id with a list of DoctorInfoLabelInfo entries and extends JSONBaseEntity. Both
 * values stay null until their setters are called.
 */
package com.ralroren.babamaipatient.entity;

import com.ralroren.ralroren.entity.JSONBaseEntity;

import java.util.List;

public class DoctorInfoLabelEntity extends JSONBaseEntity{
	private String doctorId;
	private List<DoctorInfoLabelInfo> list;
	public String getDoctorId() {
		return doctorId;
	}
	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}
	public List<DoctorInfoLabelInfo> getList() {
		return list;
	}
	public void setList(List<DoctorInfoLabelInfo> list) {
		this.list = list;
	}
	
}
