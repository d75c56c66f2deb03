/*
 * Pairs a fuzhenId with an orderId as plain strings; both start null, and the accessors pass
 * values through unchanged.
 */
package com.ralroren.babamaipatient.entity;

import java.io.Serializable;

public class SubOrderInfo implements Serializable {
	private String fuzhenId;
	private String orderId;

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

}
