// Stand-in for the Baidu location SDK (com.baidu.location.LocationClient). This device has no
// positioning service: start() reports no fix, unless a test gave one with setTestLocation, which
// start() then hands to every registered listener.
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static BDLocation testLocation;

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	/** Tests only: the fix that start() reports; null means no fix. */
	public static void setTestLocation(BDLocation location) {
		testLocation = location;
	}

	public LocationClient(Context context) {
	}

	public void setAK(String key) {
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Reports once, synchronously, on the calling thread; Baidu's client reports asynchronously
	 * and repeats at the scan span.
	 */
	public void start() {
		if (testLocation != null) {
			// A listener may unregister itself while it handles the fix.
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(testLocation);
			}
		}
	}

	public void stop() {
	}
}
