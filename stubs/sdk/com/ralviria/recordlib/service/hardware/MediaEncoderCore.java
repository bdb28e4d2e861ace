// Stand-in for recordlib's audio encoder core
// (com.ralviria.recordlib.service.hardware.MediaEncoderCore, missing from the tree), an encoder
// part: like VideoEncoderCore it makes and starts a MediaCodec encoder, here AAC with the sample
// rate, bitrate and channels MicrophoneEncoder gives, and keeps the rate and channel mask the
// microphone is opened with.
package com.ralviria.recordlib.service.hardware;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.IOException;

public class MediaEncoderCore extends EncoderBase {
    final int sampleRate;
    final int channelConfig;
    private final EncoderListener listener;

    public MediaEncoderCore(int sampleRate, int bitRate, int channels, EncoderListener listener) throws IOException {
        this.sampleRate = sampleRate;
        this.channelConfig = channels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        this.listener = listener;
        this.bufferInfo = new MediaCodec.BufferInfo();
        MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", sampleRate, channels);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        this.encoder = MediaCodec.createEncoderByType("audio/mp4a-latm");
        this.encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        this.encoder.start();
        this.trackIndex = -1;
    }
}
