/*
 * Creates and starts an H.264 MediaCodec encoder whose input comes from a Surface, filling the
 * muxer, bufferInfo, encoder and trackIndex fields it shares with EncoderBase. Callers render
 * frames into getInputSurface.
 */
package com.ralviria.recordlib.service.hardware;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import com.ralviria.recordlib.service.core.RecordConfig;

import java.io.IOException;

@TargetApi(18)
public class VideoEncoderCore extends EncoderBase {
    private Surface inputSurface;

    public VideoEncoderCore(int width, int height, int bitRate, RecordConfig config, Muxer muxer) throws IOException {
        this.muxer = muxer;
        this.bufferInfo = new MediaCodec.BufferInfo();
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
        // frames are fed through an input Surface
        format.setInteger("color-format", 2130708361);
        format.setInteger("bitrate", bitRate);
        format.setInteger("bitrate-mode", 2);
        format.setInteger("frame-rate", config.getFrameRate());
        // key frame interval rounded from milliseconds to seconds
        format.setInteger("i-frame-interval", (config.getIFrameIntervalMs() + 500) / 1000);
        this.encoder = MediaCodec.createEncoderByType("video/avc");
        // Flag 1 configures the codec as an encoder, with no output surface or crypto.
        this.encoder.configure(format, null, null, 1);
        try {
            // The input surface has to be created between configure and start; if that fails,
            // getInputSurface returns null.
            this.inputSurface = this.encoder.createInputSurface();
        } catch (Exception e) {
            Log.e("VideoEncoderCore", "Create InputSurface failed");
        }
        this.encoder.start();
        // -1 marks that no muxer track is set.
        this.trackIndex = -1;
    }

    public Surface getInputSurface() {
        return this.inputSurface;
    }
}
