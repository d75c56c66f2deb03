/*
 * Result of a third-party binding: a read-only token and openid. The getter is getOpenid, not
 * getOpenId.
 */
package com.ralroren.babamaipatient.entity;

/**
 * 第三方登录绑定后返回的 token 与 openid.
 */
public class QQloginInfo {
	private String token;
	private String openid;

	public String getToken() {
		return token;
	}

	public String getOpenid() {
		return openid;
	}
}
