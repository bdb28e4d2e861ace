/*
 * Wraps a CameraSession as a Streamer and StreamControl, and forwards decoded player video
 * textures to it. Most getters fall back to zero, null or AudioUtils defaults when no recorder is
 * set. The camera id, bitrate, pause, media-info and texture calls reach the recorder directly, so
 * they need one. Stats flushes are throttled and queued as FlushTask jobs on a private
 * single-thread executor, which runs them one at a time off the caller's thread.
 */
package com.ralviria.recordlib.service.core;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.Log;

import com.ralviria.recordlib.service.hardware.CameraSession;
import com.ralviria.recordlib.service.streamer.StreamControl;
import com.ralviria.recordlib.service.util.FocusController;
import com.ralviria.recordlib.service.util.MediaInfo;
import com.ralviria.recordlib.service.util.audio.AudioUtils;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HardwareStreamer implements Streamer, StreamControl, KSYMediaPlayer.OnVideoTextureListener
{

    /**
     * Volatile because FlushTask clears it on the executor thread while callers read it on their
     * own threads.
     */
    volatile boolean streaming;
    CameraSession recorder;
    /**
     * A single thread keeps queued flushes in submission order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private RecordConfig config;
    private long lastFlushTime;
    private KSYMediaPlayer player;

    @Override
    public long getSentBytes()
    {
        return recorder == null ? 0 : recorder.getSentBytes();
    }

    public void setCameraId(int id)
    {
        recorder.setCameraId(id);
    }

    @Override
    public void drawOverlay(Bitmap image, float x, float y, float scale, float alpha)
    {
        if (recorder != null)
        {
            recorder.drawOverlay(image, x, y, scale, alpha);
        }
    }

    @Override
    public boolean flushStats(boolean forceFlush)
    {
        // The value is in milliseconds despite the name, and it is compared against a 1000 ms
        // window.
        long currentTimeSeconds = System.currentTimeMillis();
        // Throttles flushes: with the last flush at 5000 ms, an unforced call at 5600 ms returns
        // false, and one at 6000 ms goes ahead if streaming is set.
        if (currentTimeSeconds - lastFlushTime >= 1000 || forceFlush)
        {
            if (streaming || forceFlush)
            {
                // The time is recorded before submitting, so a rejected submit still counts as a
                // flush and still returns true.
                lastFlushTime = currentTimeSeconds;
                try
                {
                    // Only queues the flush; the true result does not mean the flush has finished.
                    executor.submit(new FlushTask(this));
                } catch (Exception e)
                {
                    Log.e("KSYHardwareStreamer", "Exception: " + Log.getStackTraceString(e));
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public int getFrameCount()
    {
        return recorder == null ? 0 : recorder.getFrameCount();
    }

    @Override
    public void setBitrate(int bitrateKbps)
    {
        recorder.setBitrate(bitrateKbps);
    }

    public void setPaused(boolean needToPaused)
    {
        recorder.setPaused(needToPaused);
    }

    @Override
    public int getVideoWidth()
    {
        return recorder != null ? recorder.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight()
    {
        return recorder != null ? recorder.getVideoHeight() : 0;
    }

    @Override
    public long getRecordedBytes()
    {
        return recorder == null ? 0 : recorder.getRecordedBytes();
    }

    @Override
    public int getFrameRate()
    {
        return recorder == null ? 0 : recorder.getFrameRate();
    }

    @Override
    public RecordConfig getStreamConfig()
    {
        return config;
    }

    @Override
    public MediaInfo getMediaInfo()
    {
        return recorder.getMediaInfo();
    }

    @Override
    public FocusController getFocusController()
    {
        return recorder == null ? null : recorder.getFocusController();
    }

    @Override
    public void startPlayer()
    {
        if (player != null)
            player.start();
    }

    @Override
    public int getAudioBufferSize()
    {
        // Audio values come from the recorder once it exists and from library defaults before
        // that.
        return recorder != null ? recorder.getAudioBufferSize() : AudioUtils.getDefaultBufferMinSize();
    }

    @Override
    public int getAudioSampleRate()
    {
        return recorder != null ? recorder.getAudioSampleRate() : AudioUtils.getDefaultSampleRate();
    }


    @Override
    public void onVideoTextureAvailable(IMediaPlayer mp, SurfaceTexture surface, int textureId)
    {
        // Hands the player's texture and current video size to the recorder, so the recorder must
        // be set before the player delivers frames.
        recorder.updateVideoTexture(surface, textureId, mp.getVideoWidth(), mp.getVideoHeight());
    }
}
