// Stand-in for the stats client (com.ralviria.stats.client.StatsClient), an outside statistics
// service: it keeps the credentials and upload interval it is given, collects reported events with
// their tag, and on upload (or a forced report) packs them with the monitor's GzipUtils and drops
// them: nothing leaves this machine. Reports and uploads are logged under the tag "StatsClient".
package com.ralviria.stats.client;

import android.content.Context;
import android.util.Log;

import com.ralviria.monitor.util.GzipUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StatsClient {
    private static final String TAG = "StatsClient";
    private static StatsClient instance;

    private final List<String> pending = new ArrayList<String>();
    private Context context;
    private String accessKeyId;
    private String accessKeySecret;
    private long uploadIntervalMs;
    private boolean paused;

    public static synchronized StatsClient getInstance() {
        if (instance == null) {
            instance = new StatsClient();
        }
        return instance;
    }

    public static synchronized StatsClient getInstance(Context context) {
        getInstance().context = context;
        return instance;
    }

    public void setCredentials(String accessKeyId, String accessKeySecret) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
    }

    public void setUploadInterval(long intervalMs) {
        this.uploadIntervalMs = intervalMs;
    }

    public void resume() {
        paused = false;
    }

    public void report(String event, String tag) {
        report(event, tag, false);
    }

    /** force uploads right away, with everything collected so far. */
    public void report(String event, String tag, boolean force) {
        synchronized (pending) {
            pending.add(tag + " " + event);
        }
        Log.i(TAG, "report " + tag + " " + event);
        if (force) {
            upload();
        }
    }

    public void upload() {
        StringBuilder body = new StringBuilder();
        int count;
        synchronized (pending) {
            count = pending.size();
            for (String line : pending) {
                body.append(line).append('\n');
            }
            pending.clear();
        }
        if (count == 0) {
            return;
        }
        try {
            int size = GzipUtils.compress(body.toString()).size();
            Log.i(TAG, "upload " + count + " reports, " + size + " bytes");
        } catch (IOException e) {
            Log.e(TAG, "upload failed: " + e);
        }
    }
}
