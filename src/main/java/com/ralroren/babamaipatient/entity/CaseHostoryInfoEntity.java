/*
 * Paged response for a patient's case history: the MemberCaseInfo rows of one page plus the
 * PageInfo for that page.
 */
package com.ralroren.babamaipatient.entity;

import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.entity.PageInfo;

import java.util.List;

/**
 * 病历列表 (MEMBERDISEAHISTORYLIST) 的分页结果.
 */
public class CaseHostoryInfoEntity extends JSONBaseEntity {
	private List<MemberCaseInfo> list;
	private PageInfo page;

	public List<MemberCaseInfo> getList() {
		return list;
	}

	public PageInfo getPage() {
		return page;
	}
}
