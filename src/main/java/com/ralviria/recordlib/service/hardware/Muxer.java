package com.ralviria.recordlib.service.hardware;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;

import com.ralviria.recordlib.service.core.RecordConfig;

import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public abstract class Muxer
{
    protected RecordConfig config;
    /**
     * Sizes lastTimestamps, so valid track indices are 0 and 1.
     */
    final private int maxTracks = 2;
    protected int addedTracks;
    protected int endedTracks;
    protected long firstTimestamp;
    protected long[] lastTimestamps = new long[maxTracks];
    protected FORMAT first;


    /**
     * Instantiates a new Muxer.
     *
     * @param config the recordConfig
     * @param format the Muxer format
     */
    protected Muxer(RecordConfig config, FORMAT format)
    {
        setup(config, format);
    }

    /**
     * Keeps the timestamps of a track strictly increasing.
     *
     * @param pts        the timestamp relative to the first one
     * @param trackIndex the track index
     * @return the adjusted timestamp
     */
    private long adjustTimestamp(long pts, int trackIndex)
    {
        long adjustedTimestamp;
        // An equal or earlier timestamp is moved 9643 past the last one; for example, last 50000
        // and pts 40000 give 59643.
        if (lastTimestamps[trackIndex] >= pts)
        {
            lastTimestamps[trackIndex] += 9643L;
            adjustedTimestamp = lastTimestamps[trackIndex];
        }
        else
        {
            lastTimestamps[trackIndex] = pts;
            adjustedTimestamp = pts;
        }
        return adjustedTimestamp;
    }

    private void setup(RecordConfig config, FORMAT format)
    {
        this.config = config;
        this.first = format;
        addedTracks = 0;
        endedTracks = 0;
        firstTimestamp = 0;
        // Clears the per-track history so a reused muxer starts again from zero.
        for (int i = 0; i < lastTimestamps.length; i++)
        {
            lastTimestamps[i] = 0;
        }
    }

    /**
     * Closes the muxer.
     */
    public abstract void close();

    /**
     * Gets url.
     *
     * @return the url
     */
    public String getUrl()
    {
        return config.getUrl();
    }

    /**
     * Is all tracks ended boolean.
     *
     * @return the boolean
     */
    protected boolean isAllTracksEnded()
    {
        // Also true before any track is added, since 0 equals 0.
        return addedTracks == endedTracks;
    }

    /**
     * Mark track ended.
     */
    protected void markTrackEnded()
    {
        endedTracks++;
    }

    /**
     * Add media codec track
     *
     * @param mediaFormat the media format
     * @return the track index
     */
    public int addTrack(MediaFormat mediaFormat)
    {
        // Indices follow call order; a third call returns 2, which is outside lastTimestamps.
        addedTracks++;
        return addedTracks - 1;
    }

    /**
     * Compute timestamp long.
     *
     * @param pts        the pts
     * @param trackIndex the track index
     * @return the timestamp
     */
    protected long computeTimestamp(long pts, int trackIndex)
    {
        long mainTrackTimestamp = 0;
        // The first frame sets the origin and returns 0. Zero also marks the origin as unset, so a
        // pts of 0 makes the next frame the origin. For example, a first pts of 1000000 followed
        // by 1033000 gives 33000.
        if (firstTimestamp == 0)
        {
            firstTimestamp = pts;
        }
        else
        {
            mainTrackTimestamp = pts - firstTimestamp;
            mainTrackTimestamp = adjustTimestamp(mainTrackTimestamp, trackIndex);
        }
        return mainTrackTimestamp;
    }

    /**
     * Resets the muxer state with a new config and format.
     *
     * @param recordConfig the record config
     * @param first        the Muxer format
     */
    public void reset(RecordConfig recordConfig, FORMAT first)
    {
        setup(recordConfig, first);
    }

    public void setState(int state)
    {

    }

    /**
     * Handles an encoded buffer; marks the track ended at end of stream.
     *
     * @param codec     the codec
     * @param index     the index
     * @param timestamp the timestamp
     * @param data      the data
     * @param info      the info
     */
    public void onEncodedBuffer(MediaCodec codec, int index, int timestamp, ByteBuffer data, MediaCodec.BufferInfo info)
    {
        // This base version only counts buffers that end a stream.
        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
        {
            markTrackEnded();
        }
    }

    /**
     * Is hls boolean.
     *
     * @return the boolean
     */
    protected boolean isHls()
    {
        boolean isHls = false;
        switch (first)
        {
            case HLS:
                isHls = true;
                break;
            default:
                break;
        }
        return isHls;
    }

    // true from API 21 on; below that only for RTMP
    protected boolean isRtmpLegacy()
    {
        boolean isLegacy = true;
        if (Build.VERSION.SDK_INT < 21)
        {
            switch (first)
            {
                case RTMP:
                    break;
                default:
                    isLegacy = false;
                    break;
            }
        }
        return isLegacy;
    }

    public enum FORMAT
    {
        MPEG4, HLS, RTMP
    }
}
