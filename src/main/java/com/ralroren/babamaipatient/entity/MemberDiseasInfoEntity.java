package com.ralroren.babamaipatient.entity;

import com.ralroren.ralroren.entity.JSONBaseEntity;

import java.util.List;

/**
 * Response entity whose list of MemberCaseInfo rows sits under list; list is null until it is
 * set.
 */
public class MemberDiseasInfoEntity extends JSONBaseEntity {

	private List<MemberCaseInfo> list;

	public List<MemberCaseInfo> getList() {
		return list;
	}

	public void setList(List<MemberCaseInfo> list) {
		this.list = list;
	}
	
}
