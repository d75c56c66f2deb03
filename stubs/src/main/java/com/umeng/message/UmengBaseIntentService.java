// Stand-in for the Umeng push SDK's UmengBaseIntentService: a plain IntentService that hands each intent it
// is started with to onMessage. Nothing in the stand-in push service starts it.
package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public class UmengBaseIntentService extends IntentService {

	public UmengBaseIntentService() {
		super("UmengBaseIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		onMessage(this, intent);
	}

	protected void onMessage(Context context, Intent intent) {
	}
}
