/*
 * Pairs a jiahaoId with an orderId as plain strings; both start null, and the accessors store and
 * return them unchanged.
 */
package com.ralroren.babamaipatient.entity;

import java.io.Serializable;

public class PlusOrderInfo implements Serializable {
	private String jiahaoId;
	private String orderId;

	public String getJiahaoId() {
		return jiahaoId;
	}

	public void setJiahaoId(String jiahaoId) {
		this.jiahaoId = jiahaoId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

}
