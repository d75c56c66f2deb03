// Stand-in for the Umeng analytics SDK's AnalyticsConfig: the setting is accepted; nothing is uploaded.
package com.umeng.analytics;

public class AnalyticsConfig {

	public static void enableEncrypt(boolean enable) {
	}
}
