/*
 * A lazily created singleton that forwards player statistics to StatsClient under a tag built from
 * the player version. init must run before reporting: its first call stores the context and tag,
 * sets credentials and a two-minute upload interval, and queues an InitTask on a two-thread pool,
 * while later calls only resume the client. submitTask queues a ReportTask on the same pool. The
 * reportEvent overloads skip null events and print rather than throw the client's exceptions.
 */
package com.ksyun.media.player.stats;

import android.content.Context;
import android.os.Handler;

import com.ralviria.stats.client.StatsClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Sends player statistics through the stats client.
 */
public class EventReporter {
    /**
     * Shared by InitTask and ReportTask; with two threads a report may run alongside
     * initialization.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(2);
    private boolean initialized = false;
    private static EventReporter instance;
    private Context context;
    private String statsTag;

    private EventReporter() {
    }

    public static EventReporter getInstance() {
        synchronized (EventReporter.class) {
            if (instance == null) {
                instance = new EventReporter();
            }
            return instance;
        }
    }

    /**
     * Drops the dots from the version, so "1.5.2" gives "ksyplayer_android_152"; a null version
     * leaves the tag null.
     */
    private String buildStatsTag(String version) {
        if (version == null)
            return null;
        StringBuffer sb = new StringBuffer();
        String[] parts = version.split("\\.");
        sb.append("ksyplayer_android_");
        for (int i = 0; i < parts.length; i++) {
            sb.append(parts[i]);
        }
        return sb.toString();
    }

    public void init(Context context, Handler handler, String version) {
        // A repeated call ignores its context, handler and version arguments.
        if (initialized) {
            StatsClient.getInstance().resume();
        } else {
            this.context = context;
            this.statsTag = buildStatsTag(version);
            StatsClient.getInstance(this.context).setCredentials("YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET");
            // 120 * 1 * 1000 = 120000 ms, an upload every two minutes.
            StatsClient.getInstance().setUploadInterval(120 * 1 * 1000L);
            executor.execute(new InitTask(handler, this.context));
            initialized = true;
        }
    }

    public void submitTask(Handler handler) {
        if (null != executor) {
            executor.execute(new ReportTask(handler));
        }
    }

    public void reportEvent(String event) {
        if (null == event)
            return;
        try {
            StatsClient.getInstance().report(event, statsTag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportEvent(JSONObject event) {
        if (null!=event){
            try {
                StatsClient.getInstance().report(event.toString(), statsTag);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void reportEvent(JSONObject event, boolean force) {
        if (null!=event){
            try {
                StatsClient.getInstance().report(event.toString(), statsTag,force);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
