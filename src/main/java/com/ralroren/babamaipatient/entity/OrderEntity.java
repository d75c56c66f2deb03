/*
 * Paged order list: the OrderInfo4show rows of one page plus the PageInfo for that page.
 */
package com.ralroren.babamaipatient.entity;

import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.entity.PageInfo;

import java.util.List;

/**
 * 我的订单 (LIST110) 的分页结果.
 */
public class OrderEntity extends JSONBaseEntity {
	private List<OrderInfo4show> list;
	private PageInfo page;

	public List<OrderInfo4show> getList() {
		return list;
	}

	public PageInfo getPage() {
		return page;
	}
}
