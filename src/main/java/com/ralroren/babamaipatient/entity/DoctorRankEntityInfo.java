/*
 * Paged doctor list: the DoctorRankInfo rows of one page together with the PageInfo for that page.
 */
package com.ralroren.babamaipatient.entity;

import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.entity.PageInfo;

import java.util.List;

/**
 * 医生列表的分页结果.
 */
public class DoctorRankEntityInfo extends JSONBaseEntity {
	private List<DoctorRankInfo> list;
	private PageInfo page;

	public List<DoctorRankInfo> getList() {
		return list;
	}

	public PageInfo getPage() {
		return page;
	}
}
