/*
 * Non-paged list of DepartmentInfo entries carried in a JSONBaseEntity response.
 */
package com.ralroren.babamaipatient.entity;

import com.ralroren.ralroren.entity.JSONBaseEntity;

import java.util.List;

/**
 * 科室列表.
 */
public class DepartmentEntity extends JSONBaseEntity {
	private List<DepartmentInfo> list;

	public List<DepartmentInfo> getList() {
		return list;
	}
}
