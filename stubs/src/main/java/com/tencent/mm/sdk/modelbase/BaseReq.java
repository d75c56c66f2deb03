// Stand-in for the WeChat SDK's BaseReq: a request sent to WeChat through IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;

	/** The command: 1 = auth, 2 = send message (share), 5 = pay. */
	public abstract int getType();
}
