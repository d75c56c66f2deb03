/*
 * Plain holder for one record that links an order to a doctor: identifiers, the doctor's display
 * name and picture, an order creation time and several status strings. Every field has a matching
 * getter and setter that store and return values unchanged, with no validation. Any consistency
 * between orderStatus, wenzhenStatus and commentStatus therefore rests with whoever fills the
 * object.
 */
package com.ralroren.babamaipatient.entity;

import java.io.Serializable;

public class IMDoctorSubInfo implements Serializable {
	/**
	 * oid has no comment, and nothing here relates it to orderId, so treat the two as separate
	 * values.
	 */
	private String oid;
	private String commentStatus;// 是否已评价过
	private String fuzhenId;// 复诊id
	private String orderId;// 订单id
	private String did;// 医生id
	private String doctorName;// 医生名称
	private String doctorHeadPic;// 医生头像
	/**
	 * This is a primitive long, so an unset value reads as 0 rather than null; callers cannot tell
	 * a missing time from a time of zero.
	 */
	private long orderCreateTime;// 订单创建时间

	private String medicalId;// 问诊ID

	/**
	 * Statuses are kept as raw strings, so comparisons must match the exact text that was stored;
	 * null means never set.
	 */
	private String wenzhenStatus; // 问诊状态
	private String orderStatus;// 订单状态
	private String serviceId;// 申请ID

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getCommentStatus() {
		return commentStatus;
	}

	public void setCommentStatus(String commentStatus) {
		this.commentStatus = commentStatus;
	}

	public String getFuzhenId() {
		return fuzhenId;
	}

	public void setFuzhenId(String fuzhenId) {
		this.fuzhenId = fuzhenId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public String getDoctorHeadPic() {
		return doctorHeadPic;
	}

	public void setDoctorHeadPic(String doctorHeadPic) {
		this.doctorHeadPic = doctorHeadPic;
	}

	public long getOrderCreateTime() {
		return orderCreateTime;
	}

	public void setOrderCreateTime(long orderCreateTime) {
		this.orderCreateTime = orderCreateTime;
	}

	public String getMedicalId() {
		return medicalId;
	}

	public void setMedicalId(String medicalId) {
		this.medicalId = medicalId;
	}

	public String getWenzhenStatus() {
		return wenzhenStatus;
	}

	public void setWenzhenStatus(String wenzhenStatus) {
		this.wenzhenStatus = wenzhenStatus;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

}
