/*
 * Couples a Streamer with stats reporting and a once-a-second timestamp overlay. The overlay
 * position, scale, alpha, font size and showTimestamp switch are package fields read by
 * TimeOverlayTask on a Timer thread. Stopping ends and disables the stats session, clears the
 * streaming flag, reports the stop and forces a stats flush. Anything that needs the streamer
 * requires config and streamer to be set first.
 */
package com.ralviria.recordlib.service.core;

import com.ralviria.recordlib.service.stats.StatsReporter;
import com.ralviria.recordlib.service.stats.StatsSession;
import com.ralviria.recordlib.service.stats.StreamStats;
import com.ralviria.recordlib.service.streamer.StreamerEngine;
import com.ralviria.recordlib.service.util.audio.AudioUtils;

import java.util.Timer;

public class KSYStreamer
{

    boolean showTimestamp;
    float overlayX;
    float overlayY;
    float overlayScale;
    float overlayAlpha;
    int fontSize;
    Streamer streamer;
    public StreamerEngine engine;
    public StreamStats stats;
    private Timer overlayTimer;
    private volatile String streamId;
    private volatile String streamName;
    private volatile boolean streaming;
    private StatsSession statsSession;

    private RecordConfig config;


    private void checkEnvironment()
    {
        // Throws IllegalStateException instead of failing later with a null dereference when
        // config or streamer is missing.
        if (config == null || streamer == null)
        {
            throw new IllegalStateException("method invoking failed  consider init order,should set config first!");
        }

    }

    private int getAudioSampleRate()
    {
        return (streamer != null) ? streamer.getAudioSampleRate() : AudioUtils.getDefaultSampleRate();

    }

    private int getAudioSampleSize()
    {
        return (streamer != null) ? streamer.getAudioBufferSize() : AudioUtils.getDefaultBufferMinSize();

    }


    private String getCurrentStreamID()
    {
        return streamId;
    }


    private void initStatModuleOnce()
    {
        // The class-wide lock serializes initialisation across all instances; nothing happens
        // without a stats session.
        synchronized (KSYStreamer.class)
        {
            if (statsSession != null)
                statsSession.init(config, stats, streamId, streamName);
        }
    }

    /**
     * Is volume valid boolean.
     *
     * @param volume the volume
     * @return the boolean
     */
    private boolean isVolumeValid(float volume)
    {
        // Both ends are inclusive: 0 and 2 pass, and 2.01 fails.
        return volume >= 0f && volume <= 2f;
    }


    /**
     * Stop recording
     *
     * @param quitCode quit code passed to the stats session
     * @return the result of the final forced stats flush
     */
    private boolean stopStreamInternal(int quitCode)
    {
        if (statsSession != null) {
            statsSession.onStop(true, quitCode);
            statsSession.setEnabled(false);
        }
        streaming = false;
        // This check runs after the stats session and flag are updated, so a missing config or
        // streamer throws only after those steps.
        checkEnvironment();
        StatsReporter.getInstance().onStreamStopped(engine);
        // A forced flush bypasses the one-second throttle and the streaming check in the streamer.
        return streamer.flushStats(true);

    }

    private void wmiHideTime()
    {
        if (overlayTimer != null)
        {
            overlayTimer.cancel();
            overlayTimer = null;
        }
    }

    private void wmiShowTime()
    {
        if (overlayTimer == null)
        {
            overlayTimer = new Timer();
            // The first draw comes after 100 ms and then every 1000 ms until wmiHideTime cancels
            // the timer. A cancelled Timer cannot be rescheduled, so the field is cleared there.
            overlayTimer.schedule(new TimeOverlayTask(this), 100, 1000);
        }
    }


}
