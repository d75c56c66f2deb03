/*
 * Non-paged list of MemberInfo patients carried in a JSONBaseEntity response.
 */
package com.ralroren.babamaipatient.entity;

import com.ralroren.ralroren.entity.JSONBaseEntity;

import java.util.List;

/**
 * 就诊人列表.
 */
public class MemberEntity extends JSONBaseEntity {
	private List<MemberInfo> list;

	public List<MemberInfo> getList() {
		return list;
	}
}
