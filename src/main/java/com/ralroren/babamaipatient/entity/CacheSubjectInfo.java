/*
 * Holds one cached subject entry: the subject id and type, the doctor's id, name and head picture,
 * an activity time, comment and IM status strings, and an order id. Plain getters and setters
 * store values verbatim with no checks, and it is Serializable so an entry can be written out and
 * read back whole.
 */
package com.ralroren.babamaipatient.entity;

import java.io.Serializable;

/**
 * Has no declared serialVersionUID, so changing the set of fields changes the computed one and
 * breaks reading of entries serialized before the change.
 */
public class CacheSubjectInfo implements Serializable {

    private String subjectId;
    private String subjectType;
    private String did;
    private String doctorName;
    /**
     * Is a primitive long, so an entry whose time was never set reports 0 rather than null.
     */
    private long activityTime;
    private String doctorHeadPic;
	/**
	 * The status fields are Strings rather than enums, so any value is accepted, and comparisons
	 * must use equals.
	 */
	private String commentStatus;
	private String imStatus;
	private String orderId;
	
	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getImStatus() {
		return imStatus;
	}

	public void setImStatus(String imStatus) {
		this.imStatus = imStatus;
	}

	public String getCommentStatus() {
		return commentStatus;
	}

	public void setCommentStatus(String commentStatus) {
		this.commentStatus = commentStatus;
	}

	public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectType() {
        return subjectType;
    }

    public void setSubjectType(String subjectType) {
        this.subjectType = subjectType;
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

    public long getActivityTime() {
        return activityTime;
    }

    public void setActivityTime(long activityTime) {
        this.activityTime = activityTime;
    }

    public String getDoctorHeadPic() {
        return doctorHeadPic;
    }

    public void setDoctorHeadPic(String doctorHeadPic) {
        this.doctorHeadPic = doctorHeadPic;
    }

}
