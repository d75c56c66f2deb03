/*
 * Wraps one SubOrderInfo in obj on top of JSONBaseEntity; obj is null until setObj runs.
 */
package com.ralroren.babamaipatient.entity;

import com.ralroren.ralroren.entity.JSONBaseEntity;

public class SubOrderInfoEntity extends JSONBaseEntity {
	private SubOrderInfo obj;

	public SubOrderInfo getObj() {
		return obj;
	}

	public void setObj(SubOrderInfo obj) {
		this.obj = obj;
	}

}
