/*
 * Holds one consultation with a doctor: wenzhenId, the doctor's id, name and head picture, an
 * order creation time, a medicalId, status strings, orderId and oid, and a serviceId. It is
 * Serializable and only stores what the setters are given, and no field is derived from another.
 */
package com.ralroren.babamaipatient.entity;

import java.io.Serializable;

public class IMDoctorInfo implements Serializable {
    private String wenzhenId;
    private String did;
    private String doctorName;
    private String doctorHeadPic;
    /**
     * Is a primitive long, so it reads 0 when never set rather than null.
     */
    private long orderCreateTime;
    private String medicalId;
    /**
     * wenzhenStatus, orderStatus and commentStatus are free-form Strings, so any value is
     * accepted, and checks must use equals.
     */
    private String wenzhenStatus;
    private String orderId;
    private String orderStatus;
    private String commentStatus;
    /**
     * oid and orderId are separate fields, so setting one leaves the other unchanged.
     */
    private String oid;
    private String serviceId;
    
	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getWenzhenId() {
		return wenzhenId;
	}

	public void setWenzhenId(String wenzhenId) {
		this.wenzhenId = wenzhenId;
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

    public String getCommentStatus() {
        return commentStatus;
    }

    public void setCommentStatus(String commentStatus) {
        this.commentStatus = commentStatus;
    }
}
