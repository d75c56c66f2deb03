/*
 * One order row for display: ids, status and goods type with their label texts, comment status,
 * price, seller, picture, page url and tag list. Setters exist only for id, status, status label,
 * goods type and comment status. Only those can change on an existing object; every other field
 * stays as it was filled.
 */
package com.ralroren.babamaipatient.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 订单列表中的一条, 也用于订单状态变化的广播.
 */
public class OrderInfo4show implements Serializable {
	private String orderId;
	private String orderStatus;
	private String orderStatusLable;
	private String goodsType;
	private String goodsTypeLable;
	private String goodsRelId;
	private String commentStatus;
	/**
	 * cashPrice is text, so it must be parsed before any arithmetic.
	 */
	private String cashPrice;
	private String sellerId;
	private String picUrl;
	private String h5Url;
	private List<String> lableList;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getOrderStatusLable() {
		return orderStatusLable;
	}

	public void setOrderStatusLable(String orderStatusLable) {
		this.orderStatusLable = orderStatusLable;
	}

	public String getGoodsType() {
		return goodsType;
	}

	public void setGoodsType(String goodsType) {
		this.goodsType = goodsType;
	}

	public String getGoodsTypeLable() {
		return goodsTypeLable;
	}

	public String getGoodsRelId() {
		return goodsRelId;
	}

	public String getCommentStatus() {
		return commentStatus;
	}

	public void setCommentStatus(String commentStatus) {
		this.commentStatus = commentStatus;
	}

	public String getCashPrice() {
		return cashPrice;
	}

	public String getSellerId() {
		return sellerId;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getH5Url() {
		return h5Url;
	}

	public List<String> getLableList() {
		return lableList;
	}
}
