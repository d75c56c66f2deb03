// Stand-in for the Baidu location SDK's LocationClient (no location device or service behind it): start()
// reports one result to the listeners on the main looper: no fix (no address) unless a test has
// called setTestAnswer.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static BDLocation testAnswer;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Runnable report = () -> {
		BDLocation location = testAnswer != null ? testAnswer : new BDLocation();
		for (BDLocationListener l : listeners) {
			l.onReceiveLocation(location);
		}
	};
	/** Test hook: the result that later start() calls report (null: no fix). */
	public static void setTestAnswer(BDLocation location) {
		testAnswer = location;
	}

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		handler.post(report);
	}

	public void stop() {
		handler.removeCallbacks(report);
	}
}
