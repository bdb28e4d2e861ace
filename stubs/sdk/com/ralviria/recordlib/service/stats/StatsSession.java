// Stand-in for recordlib's per-stream stats session
// (com.ralviria.recordlib.service.stats.StatsSession, missing from the tree), part of the outside
// statistics service: it keeps the stream ids and the enabled flag and logs start and stop under
// the tag "StatsSession".
package com.ralviria.recordlib.service.stats;

import android.util.Log;

import com.ralviria.recordlib.service.core.RecordConfig;

public class StatsSession {
    private static final String TAG = "StatsSession";
    private String streamId;
    private String streamName;
    private boolean enabled = true;

    public void init(RecordConfig config, StreamStats stats, String streamId, String streamName) {
        this.streamId = streamId;
        this.streamName = streamName;
        Log.i(TAG, "init " + streamId + " " + streamName);
    }

    public void onStop(boolean stopped, int quitCode) {
        if (enabled) {
            Log.i(TAG, "stop " + streamId + " " + streamName + " quit " + quitCode);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
