/*
 * Exposes a streaming backend's counters, video and audio parameters, overlay drawing, bitrate
 * control and stats flushing. KSYStreamer reaches its backend only through this type.
 */
package com.ralviria.recordlib.service.core;

import android.graphics.Bitmap;

import com.ralviria.recordlib.service.util.FocusController;
import com.ralviria.recordlib.service.util.MediaInfo;

public interface Streamer
{

    long getSentBytes();

    void drawOverlay(Bitmap image, float x, float y, float scale, float alpha);

    /**
     * Returns whether a flush was started; forceFlush skips any throttling.
     */
    boolean flushStats(boolean forceFlush);
    int getFrameCount();

    void setBitrate(int bitrate);

    int getVideoWidth();
    int getVideoHeight();

    long getRecordedBytes();

    int getFrameRate();

    RecordConfig getStreamConfig();

    MediaInfo getMediaInfo();

    FocusController getFocusController();

    int getAudioBufferSize();

    int getAudioSampleRate();
}
