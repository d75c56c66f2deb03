/*
 * Pairs a wenzhenId with an orderId as plain strings; both start null, and the accessors pass
 * values through without checks.
 */
package com.ralroren.babamaipatient.entity;

import java.io.Serializable;

public class InquiryInfo implements Serializable {
	private String wenzhenId;
	private String orderId;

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

}
