/*
 * Paged coupon response that combines the CouponsInfo rows of one page with their PageInfo.
 */
package com.ralroren.babamaipatient.entity;

import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.entity.PageInfo;

import java.util.List;

/**
 * 优惠券列表的分页结果.
 */
public class CouponEntity extends JSONBaseEntity {
	private List<CouponsInfo> list;
	private PageInfo page;

	public List<CouponsInfo> getList() {
		return list;
	}

	public PageInfo getPage() {
		return page;
	}
}
