/*
 * Top level of a push notification as Gson reads it: funId is numeric, notifyId stays text and the
 * payload sits in d; setters let one be built by hand.
 */
package com.ralroren.ralroren.entity;

/**
 * 长连接/友盟推送的一条通知: {"funId","notifyId","d"}.
 */
public class SocketEntity {
	private int funId;
	private String notifyId;
	private SocketInfo d;

	public int getFunId() {
		return funId;
	}

	public void setFunId(int funId) {
		this.funId = funId;
	}

	public String getNotifyId() {
		return notifyId;
	}

	public void setNotifyId(String notifyId) {
		this.notifyId = notifyId;
	}

	public SocketInfo getD() {
		return d;
	}

	public void setD(SocketInfo d) {
		this.d = d;
	}
}
