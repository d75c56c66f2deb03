/*
 * Holds a list of MemberCaseInfo on top of JSONBaseEntity; the setter keeps the caller's list
 * reference, so later changes to that list show through getList.
 */
package com.ralroren.babamaipatient.entity;

import com.ralroren.ralroren.entity.JSONBaseEntity;

import java.util.List;

public class MemberCaseInfoEntity extends JSONBaseEntity {

	private List<MemberCaseInfo> list;

	public List<MemberCaseInfo> getList() {
		return list;
	}

	public void setList(List<MemberCaseInfo> list) {
		this.list = list;
	}

}
