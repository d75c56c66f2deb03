// Stand-in for the Umeng push SDK's PushAgent (no push service behind it): enable() gives this device a
// registration id, kept in its preferences, and reports it to the callback on the main looper; aliases are
// kept in memory; no message is ever delivered.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PushAgent {

	private static PushAgent instance;

	private Context context;
	private IUmengRegisterCallback registerCallback;
	/** aliasType -> alias */
	private final Map<String, String> aliases = new HashMap<String, String>();

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	public void onAppStart() {
	}

	public void setRegisterCallback(IUmengRegisterCallback callback) {
		registerCallback = callback;
	}

	public void setPushIntentServiceClass(Class<? extends UmengBaseIntentService> clazz) {
	}

	public void enable(IUmengRegisterCallback callback) {
		SharedPreferences sp = context.getSharedPreferences(UmengRegistrar.PREFS, Context.MODE_PRIVATE);
		String id = sp.getString(UmengRegistrar.KEY_ID, "");
		if (id.length() == 0) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(UmengRegistrar.KEY_ID, id).commit();
		}
		final String registrationId = id;
		final IUmengRegisterCallback cb = callback != null ? callback : registerCallback;
		if (cb != null) {
			new Handler(Looper.getMainLooper()).post(() -> cb.onRegistered(registrationId));
		}
	}

	public synchronized boolean addAlias(String alias, String aliasType) {
		aliases.put(aliasType, alias);
		return true;
	}

	public synchronized boolean removeAlias(String alias, String aliasType) {
		if (alias != null && alias.equals(aliases.get(aliasType))) {
			aliases.remove(aliasType);
		}
		return true;
	}
}
