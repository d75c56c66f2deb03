/*
 * ORMLite entity for one entry in subject_index, a per-service index row keyed by a UUID. Each row
 * links a subjectId to its service kind, order, times, status codes and a count. A row can be
 * built from a CacheSubjectInfo, which maps the subject type to serviceId, or it can have every
 * field passed in. The count in numCount, not the stored isShowPoint column, decides whether the
 * red-dot reminder is reported as shown.
 */
package com.ralroren.babamaipatient.db.entity;

import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaipatient.entity.CacheSubjectInfo;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 服务索引表
 */
@DatabaseTable(tableName = "subject_index")
public class SubjectIndex implements Serializable {

	/**
	 * ORMLite uses this constructor when it reads rows, and numCount still starts at 0 through its
	 * initializer.
	 */
	public SubjectIndex() {
	}

	/**
	 * Copies only the time, subject id and the two status codes from sInfo. orderId, seckillTime,
	 * totalPrice, activityText and isShowPoint keep their defaults, and numCount stays 0. id is a
	 * new UUID, so each call produces a separate row.
	 */
	public SubjectIndex(CacheSubjectInfo sInfo) {
		this.id = Utils.getUUID();
		this.activityTime = sInfo.getActivityTime();
		this.subjectId = sInfo.getSubjectId();
		this.commentStatus = sInfo.getCommentStatus();
		this.imStatus = sInfo.getImStatus();
		// Subject type "2" becomes serviceId "1" (inquiry) and type "5" becomes "2" (revisit). Any
		// other type leaves serviceId null.
		if (sInfo.getSubjectType().equals("2")) {
			this.serviceId = "1";
		} else if (sInfo.getSubjectType().equals("5")) {
			this.serviceId = "2";
		}
	}

	/**
	 * Sets every column directly, including numCount, which overrides the initializer's 0.
	 */
	public SubjectIndex(String id, String serviceId, String subjectId,
			String orderId, long seckillTime, float totalPrice,
			long activityTime, String activityText, String commentStatus,
			String imStatus, Boolean isShowPoint, Integer numCount) {
		this.id = id;
		this.serviceId = serviceId;
		this.subjectId = subjectId;
		this.orderId = orderId;
		this.seckillTime = seckillTime;
		this.totalPrice = totalPrice;
		this.activityTime = activityTime;
		this.activityText = activityText;
		this.commentStatus = commentStatus;
		this.imStatus = imStatus;
		this.isShowPoint = isShowPoint;
		this.numCount = numCount;
	}

	/**
	 * 数量，大于0时显示红点提醒
	 */
	@DatabaseField
	private Integer numCount = 0;
	/**
	 * 主键id
	 */
	@DatabaseField(id = true)
	private String id;

	/**
	 * 服务id,1：问诊，2：复诊
	 */
	@DatabaseField
	private String serviceId;
	/**
	 * 系统生成的服务id
	 */
	@DatabaseField
	private String subjectId;
	/**
	 * 订单id
	 */
	@DatabaseField
	private String orderId;
	/**
	 * 杀单时间
	 */
	@DatabaseField
	private long seckillTime;
	/**
	 * 总费用
	 */
	@DatabaseField
	private float totalPrice;
	/**
	 * 活动时间
	 */
	@DatabaseField
	private long activityTime;
	/**
	 * 对“当前服务”的文字描述信息
	 */
	@DatabaseField
	private String activityText;
	/**
	 * 评价状态 0：未评价，5：已评价，8:待评价，3:有评价 1.申请退款 -1.无评价
	 */
	@DatabaseField
	private String commentStatus;
	/**
	 * Im状态 0：除待接诊和病历准备中外其他情况，1：待接诊，2：病历准备中，7；已结案
	 */
	@DatabaseField
	private String imStatus;

	/**
	 * 是否显示该服务红点提醒
	 */
	@DatabaseField
	private Boolean isShowPoint;

	/**
	 * Unboxes numCount into an int.
	 */
	public int getNumCount() {
		return numCount;
	}

	public void setNumCount(int numCount) {
		this.numCount = numCount;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public long getSeckillTime() {
		return seckillTime;
	}

	public void setSeckillTime(long seckillTime) {
		this.seckillTime = seckillTime;
	}

	public float getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(float totalPrice) {
		this.totalPrice = totalPrice;
	}

	public long getActivityTime() {
		return activityTime;
	}

	public void setActivityTime(long activityTime) {
		this.activityTime = activityTime;
	}

	public String getActivityText() {
		return activityText;
	}

	public void setActivityText(String activityText) {
		this.activityText = activityText;
	}

	/**
	 * Reports true exactly when numCount is above 0, for example 3 gives true and 0 gives false.
	 * It does not read the isShowPoint column.
	 */
	public boolean isShowPoint() {
		return numCount > 0 ? true : false;
	}

	/**
	 * Writes the isShowPoint column only. To change what isShowPoint() returns, change numCount
	 * instead.
	 */
	public void setShowPoint(boolean isShowPoint) {
		this.isShowPoint = isShowPoint;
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
}
