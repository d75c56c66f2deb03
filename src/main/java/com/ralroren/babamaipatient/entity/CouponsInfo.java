/*
 * One coupon: id, name, discount amount, doctor name, start and end time, remark and status, with
 * only getters.
 */
package com.ralroren.babamaipatient.entity;

import java.io.Serializable;

/**
 * 一张优惠券; status "3" 可用, "4"/"5" 已用, "6" 过期.
 */
public class CouponsInfo implements Serializable {
	private String couponId;
	private String couponName;
	private double discountAmount;
	private String doctorName;
	private long startTime;
	private long endTime;
	private String remark;
	/**
	 * status is held as text, so compare it with string literals such as "3", never with numbers.
	 */
	private String status;

	public String getCouponId() {
		return couponId;
	}

	public String getCouponName() {
		return couponName;
	}

	public double getDiscountAmount() {
		return discountAmount;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public String getRemark() {
		return remark;
	}

	public String getStatus() {
		return status;
	}
}
