// Stand-in for recordlib's stats reporter (com.ralviria.recordlib.service.stats.StatsReporter,
// missing from the tree), an outside statistics service: it sends nothing and writes each report
// to the log under the tag "StatsReporter", where a run or test can read it.
package com.ralviria.recordlib.service.stats;

import android.util.Log;

import com.ralviria.recordlib.service.streamer.StreamerEngine;

public class StatsReporter {
    private static final String TAG = "StatsReporter";
    private static StatsReporter instance;

    public static synchronized StatsReporter getInstance() {
        if (instance == null) {
            instance = new StatsReporter();
        }
        return instance;
    }

    public void report(int code, int value1, int value2, String message) {
        Log.i(TAG, "report " + code + " " + value1 + " " + value2 + " " + message);
    }

    public void reportError(int code, int value1, int value2, String message) {
        Log.i(TAG, "error " + code + " " + value1 + " " + value2 + " " + message);
    }

    public void onStreamStopped(StreamerEngine engine) {
        Log.i(TAG, "stream stopped");
    }
}
