// Stand-in for the Umeng push SDK's UmengRegistrar: returns the registration id PushAgent.enable gave this device.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

	static final String PREFS = "umeng_push_standin";
	static final String KEY_ID = "registration_id";

	/** "" until PushAgent.enable has registered the device. */
	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ID, "");
	}
}
