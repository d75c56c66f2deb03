/*
 * Third-party account binding state: binding tells whether the account is bound, with token and
 * openId alongside.
 */
package com.ralroren.babamaipatient.entity;

/**
 * 第三方账号的绑定状态; 已绑定时带 token.
 */
public class QQLoginStatusInfo {
	private String token;
	private String openId;
	private boolean binding;

	public String getToken() {
		return token;
	}

	public String getOpenId() {
		return openId;
	}

	public boolean isBinding() {
		return binding;
	}
}
