/*
 * Extracts only resultStatus from an Alipay result string: it splits on ";" and takes the text
 * between "resultStatus={" and the last "}" of that part.
 */
package com.ralroren.babamaipatient.utils;

import android.text.TextUtils;

/**
 * 支付宝支付结果：resultStatus={..};memo={..};result={..}
 */
public class PayResult {
	private String resultStatus;

	public PayResult(String rawResult) {
		// Null or empty input leaves resultStatus null.
		if (TextUtils.isEmpty(rawResult))
			return;
		for (String resultParam : rawResult.split(";")) {
			if (resultParam.startsWith("resultStatus={")) {
				// For "resultStatus={9000};memo={};result={ok}" this yields "9000".
				resultStatus = resultParam.substring("resultStatus={".length(), resultParam.lastIndexOf("}"));
			}
		}
	}

	/**
	 * 9000 成功，8000 处理中
	 */
	public String getResultStatus() {
		return resultStatus;
	}
}
