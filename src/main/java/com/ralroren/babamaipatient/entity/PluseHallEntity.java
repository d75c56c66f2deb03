/*
 * Paged article list: the PulseHallInfo rows of one page plus their PageInfo. The class name is
 * spelled differently from the row class.
 */
package com.ralroren.babamaipatient.entity;

import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.entity.PageInfo;

import java.util.List;

/**
 * 把脉堂文章列表 (SELCMSARTICLEPAGELIST) 的分页结果.
 */
public class PluseHallEntity extends JSONBaseEntity {
	private List<PulseHallInfo> list;
	private PageInfo page;

	public List<PulseHallInfo> getList() {
		return list;
	}

	public PageInfo getPage() {
		return page;
	}
}
