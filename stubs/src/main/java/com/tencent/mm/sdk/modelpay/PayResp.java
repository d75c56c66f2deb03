// Stand-in for the WeChat SDK's PayResp: the answer to a PayReq, carrying back its extData.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

	public String extData;

	@Override
	public int getType() {
		return 5;
	}
}
