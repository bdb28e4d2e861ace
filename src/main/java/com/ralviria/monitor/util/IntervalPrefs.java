/*
 * Reads integer settings from a private shared-preferences store; init must run with a Context
 * before any getter, because the getters use the static handle directly.
 */
package com.ralviria.monitor.util;

import android.content.Context;
import android.content.SharedPreferences;

public class IntervalPrefs {
    private static SharedPreferences preferences = null;
    private static SharedPreferences.Editor editor = null;

    public static int getInterval() {
        // Returns 9999 when no interval has been stored yet.
        return getInt("interval_key", 9999);
    }

    public static int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }


    public static void init(Context context) {
        // Later calls keep the first handle and ignore their Context.
        if (preferences == null)
            preferences = context.getSharedPreferences("interval", Context.MODE_PRIVATE);
    }
}
