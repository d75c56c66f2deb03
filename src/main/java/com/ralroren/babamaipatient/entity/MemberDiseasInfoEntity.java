package com.ralroren.babamaipatient.entity;

import com.ralroren.ralroren.entity.JSONBaseEntity;

import java.util.List;

/**
 * Response entity whose list of MemberDiseaInfo rows sits under list; list is null until it is
 * set.
 */
public class MemberDiseasInfoEntity extends JSONBaseEntity {

	private List<MemberDiseaInfo> list;

	public List<MemberDiseaInfo> getList() {
		return list;
	}

	public void setList(List<MemberDiseaInfo> list) {
		this.list = list;
	}
	
}
