/*
 * Holds a list of PlusReservaInfo on top of JSONBaseEntity; getList returns the same list
 * reference that setList stored, or null.
 */
package com.ralroren.babamaipatient.entity;

import com.ralroren.ralroren.entity.JSONBaseEntity;

import java.util.List;

public class PlusReservaEntity extends JSONBaseEntity {
	private List<PlusReservaInfo> list;

	public List<PlusReservaInfo> getList() {
		return list;
	}

	public void setList(List<PlusReservaInfo> list) {
		this.list = list;
	}

}
