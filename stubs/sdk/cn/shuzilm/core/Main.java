// Stand-in for the shuzilm device-identification SDK (cn.shuzilm.core.Main): go() reports the
// device to that service; no such service is reached from here, so it does nothing.
package cn.shuzilm.core;

import android.content.Context;

public class Main {

	public static void go(Context context, String channel, String deviceId) {
	}
}
