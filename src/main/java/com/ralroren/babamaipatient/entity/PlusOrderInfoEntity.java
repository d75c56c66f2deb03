/*
 * Wraps one PlusOrderInfo in obj on top of JSONBaseEntity; obj remains null until setObj is
 * called.
 */
package com.ralroren.babamaipatient.entity;

import com.ralroren.ralroren.entity.JSONBaseEntity;

public class PlusOrderInfoEntity extends JSONBaseEntity {
	private PlusOrderInfo obj;

	public PlusOrderInfo getObj() {
		return obj;
	}

	public void setObj(PlusOrderInfo obj) {
		this.obj = obj;
	}

}
