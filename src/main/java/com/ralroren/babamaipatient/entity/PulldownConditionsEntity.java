/*
 * Holds a list of PulldownConditions on top of JSONBaseEntity; setList keeps the given reference
 * and getList returns it, or null if it was never set.
 */
package com.ralroren.babamaipatient.entity;

import com.ralroren.ralroren.entity.JSONBaseEntity;

import java.util.List;

public class PulldownConditionsEntity extends JSONBaseEntity {
	private List<PulldownConditions> list;

	public List<PulldownConditions> getList() {
		return list;
	}

	public void setList(List<PulldownConditions> list) {
		this.list = list;
	}

}
