/*
 * Gson-filled paging position; missing numbers read as 0 because both fields are primitive ints.
 */
package com.ralroren.ralroren.entity;

/**
 * 分页信息: 当前页(从1开始)与每页条数.
 */
public class PageInfo {
	private int currPage;
	private int pageSize;

	public int getCurrPage() {
		return currPage;
	}

	public int getPageSize() {
		return pageSize;
	}
}
