// Stand-in for the Alipay SDK's PayTask (Alipay is not installed on this host): pay() answers an unpaid
// result, resultStatus 6001 (cancelled); only setTestAnswer gives another status, for the next call.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static String testResultStatus;

	/** Test hook: the next pay() answers with this resultStatus (e.g. "9000" paid) and an empty memo. */
	public static synchronized void setTestAnswer(String resultStatus) {
		testResultStatus = resultStatus;
	}

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		String status = "6001";
		String memo = "未安装支付宝，支付已取消";
		synchronized (PayTask.class) {
			if (testResultStatus != null) {
				status = testResultStatus;
				memo = "";
				testResultStatus = null;
			}
		}
		return "resultStatus={" + status + "};memo={" + memo + "};result={}";
	}
}
