/*
 * Order data that Gson fills, from the order-info response and, through SocketInfo.getNotifyBody,
 * from a push payload's orderInfo map. Every field is read-only from outside, and Serializable
 * lets a whole order go into an Intent extra.
 */
package com.ralroren.ralroren.entity;

import java.io.Serializable;

/**
 * 订单详情 (ORDERINFO 的 obj, 也是订单推送 notifyBody 里的 orderInfo).
 */
public class OrderInfo implements Serializable {
	private String activityUrl;
	/**
	 * A primitive, so a missing value reads as 0.0 rather than null.
	 */
	private double cashPrice;
	private String commentStatus;
	private String consigneePhone;
	/** 加号日期 "MM/dd" */
	private String date;
	private String did;
	private String startHour;
	private String endHour;
	private String goodsRelId;
	private String isActivity;
	private String orderCode;
	private String orderId;
	private String orderStatus;
	private String orderType;
	private String serviceAddress;
	/** "1" 上午, 其他 下午 */
	private String timeType;
	/**
	 * Kept as text, unlike cashPrice; Utils.getMoney(String) formats it when it is numeric and
	 * returns any other text unchanged.
	 */
	private String totalPrice;
	private long xiadanTime;

	public String getActivityUrl() {
		return activityUrl;
	}

	public double getCashPrice() {
		return cashPrice;
	}

	public String getCommentStatus() {
		return commentStatus;
	}

	public String getConsigneePhone() {
		return consigneePhone;
	}

	public String getDate() {
		return date;
	}

	public String getDid() {
		return did;
	}

	public String getStartHour() {
		return startHour;
	}

	public String getEndHour() {
		return endHour;
	}

	public String getGoodsRelId() {
		return goodsRelId;
	}

	public String getIsActivity() {
		return isActivity;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public String getOrderType() {
		return orderType;
	}

	public String getServiceAddress() {
		return serviceAddress;
	}

	public String getTimeType() {
		return timeType;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public long getXiadanTime() {
		return xiadanTime;
	}
}
