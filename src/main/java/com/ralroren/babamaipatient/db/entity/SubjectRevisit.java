/*
 * ORMLite entity for the main record of a revisit (复诊) service in subject_revisit. It has the same
 * shape as SubjectInquiry plus lastMedicalId, which holds the previous medical record id. It can
 * be filled from a CacheSubjectInfo or field by field, and otherwise only has getters and setters.
 */
package com.ralroren.babamaipatient.db.entity;

import com.ralroren.babamaipatient.entity.CacheSubjectInfo;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 复诊主表
 */
@DatabaseTable(tableName = "subject_revisit")
public class SubjectRevisit {

	/**
	 * ORMLite uses this constructor when it reads rows.
	 */
	public SubjectRevisit() {
	}

	/**
	 * Fills only the subject, order and doctor fields from caInfo. medicalId and lastMedicalId
	 * stay null, and seckillTime and orderCreateTime stay 0.
	 */
	public SubjectRevisit(CacheSubjectInfo caInfo) {
		this.subjectId = caInfo.getSubjectId();
		// serviceId is always "2" on this path, matching the revisit code that SubjectIndex gives
		// to subject type "5".
		this.serviceId = "2";
		this.doctorHeadPic = caInfo.getDoctorHeadPic();
		this.name = caInfo.getDoctorName();
		this.did = caInfo.getDid();
		// oid is filled with the doctor id, the same value as did.
		this.oid = caInfo.getDid();
		this.orderId = caInfo.getOrderId();
	}

	/**
	 * Parameter order puts lastMedicalId right after medicalId and before did. Callers that pass
	 * values by position must follow this order.
	 */
	public SubjectRevisit(String subjectId, String serviceId, String orderId,
			String medicalId, String lastMedicalId, String did,
			String doctorHeadPic, String name, long seckillTime,
			long orderCreateTime, String oid) {
		this.subjectId = subjectId;
		this.serviceId = serviceId;
		this.orderId = orderId;
		this.medicalId = medicalId;
		this.lastMedicalId = lastMedicalId;
		this.did = did;
		this.doctorHeadPic = doctorHeadPic;
		this.name = name;
		this.seckillTime = seckillTime;
		this.orderCreateTime = orderCreateTime;
		this.oid = oid;
	}

	/**
	 * 服务id
	 */
	@DatabaseField
	private String subjectId;

	/**
	 * 服务类型id，2：复诊
	 */
	@DatabaseField
	private String serviceId;
	/**
	 * 订单id
	 */
	@DatabaseField
	private String orderId;
	/**
	 * 病历id
	 */
	@DatabaseField
	private String medicalId;
	/**
	 * 上次的病历id
	 */
	@DatabaseField
	private String lastMedicalId;
	/**
	 * 医师id
	 */
	@DatabaseField
	private String did;
	/**
	 * 医师头像
	 */
	@DatabaseField
	private String doctorHeadPic;
	/**
	 * 医师名称
	 */
	@DatabaseField
	private String name;
	/**
	 * 杀单截止时间
	 */
	@DatabaseField
	private long seckillTime;
	/**
	 * 订单创建时间
	 */
	@DatabaseField
	private long orderCreateTime;
	/**
	 * oid has no description in this table. The CacheSubjectInfo constructor copies did into it.
	 */
	@DatabaseField
	private String oid;

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getMedicalId() {
		return medicalId;
	}

	public void setMedicalId(String medicalId) {
		this.medicalId = medicalId;
	}

	/**
	 * lastMedicalId is only set by the full constructor or by setLastMedicalId, never by the
	 * CacheSubjectInfo constructor.
	 */
	public String getLastMedicalId() {
		return lastMedicalId;
	}

	public void setLastMedicalId(String lastMedicalId) {
		this.lastMedicalId = lastMedicalId;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getDoctorHeadPic() {
		return doctorHeadPic;
	}

	public void setDoctorHeadPic(String doctorHeadPic) {
		this.doctorHeadPic = doctorHeadPic;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getSeckillTime() {
		return seckillTime;
	}

	public void setSeckillTime(long seckillTime) {
		this.seckillTime = seckillTime;
	}

	public long getOrderCreateTime() {
		return orderCreateTime;
	}

	public void setOrderCreateTime(long orderCreateTime) {
		this.orderCreateTime = orderCreateTime;
	}

}
