/*
 * Wraps one UserInfo in obj on top of JSONBaseEntity and declares itself Serializable with a fixed
 * serialVersionUID of 1L.
 */
package com.ralroren.babamaipatient.entity;

import com.ralroren.ralroren.entity.JSONBaseEntity;

import java.io.Serializable;

public class UserInfoWapper extends JSONBaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private UserInfo obj;

	public UserInfo getObj() {
		return obj;
	}

	public void setObj(UserInfo obj) {
		this.obj = obj;
	}

}
