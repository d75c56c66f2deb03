/*
 * Paged hospital list: the HospitalInfo rows of one page plus their PageInfo.
 */
package com.ralroren.babamaipatient.entity;

import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.entity.PageInfo;

import java.util.List;

/**
 * 医院列表的分页结果.
 */
public class HospitalEntity extends JSONBaseEntity {
	private List<HospitalInfo> list;
	private PageInfo page;

	public List<HospitalInfo> getList() {
		return list;
	}

	public PageInfo getPage() {
		return page;
	}
}
