/*
 * Extends JSONBaseEntity with a boolean obj; because it is primitive, it reads false rather than
 * null when never set.
 */
package com.ralroren.babamaipatient.entity;

import com.ralroren.ralroren.entity.JSONBaseEntity;

public class PlusDiseasDesInfoEntity extends JSONBaseEntity {

	private boolean obj;

	public boolean isObj() {
		return obj;
	}

	public void setObj(boolean obj) {
		this.obj = obj;
	}

}
