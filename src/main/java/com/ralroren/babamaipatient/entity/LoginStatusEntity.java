/*
 * Wraps one QQLoginStatusInfo in obj on top of JSONBaseEntity; it does nothing beyond storing and
 * returning that reference.
 */
package com.ralroren.babamaipatient.entity;

import com.ralroren.ralroren.entity.JSONBaseEntity;

public class LoginStatusEntity extends JSONBaseEntity {
	private QQLoginStatusInfo obj;

	public QQLoginStatusInfo getObj() {
		return obj;
	}

	public void setObj(QQLoginStatusInfo obj) {
		this.obj = obj;
	}
}
