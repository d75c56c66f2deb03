/*
 * Holds a list of DistrictArea entries with a PageInfo for paging and a timestamp. It satisfies
 * IOverdue by returning that timestamp from getTimeStamp.
 */
package com.ralroren.babamaipatient.entity;

import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.entity.PageInfo;
import com.ralroren.babamaipatient.cache.IOverdue;

import java.util.List;

public class DistrictAreaEntity extends JSONBaseEntity implements IOverdue {
	private List<DistrictArea> list;
	private PageInfo page;
	/**
	 * Is 0 until setTimeStamp is called, and getTimeStamp reports whatever value was last set.
	 */
	private long timeStamp;

	public List<DistrictArea> getList() {
		return list;
	}

	public void setList(List<DistrictArea> list) {
		this.list = list;
	}

	public PageInfo getPage() {
		return page;
	}

	public void setPage(PageInfo page) {
		this.page = page;
	}

	@Override
	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

}
