/*
 * Wraps a single IMStatusInfo in obj on top of JSONBaseEntity; obj is null until set.
 */
package com.ralroren.babamaipatient.entity;

import com.ralroren.ralroren.entity.JSONBaseEntity;

public class IMStatusInfoEntity extends JSONBaseEntity {
	private IMStatusInfo obj;

	public IMStatusInfo getObj() {
		return obj;
	}

	public void setObj(IMStatusInfo obj) {
		this.obj = obj;
	}
}
