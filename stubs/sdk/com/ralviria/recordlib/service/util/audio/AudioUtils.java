// Stand-in for recordlib's audio helpers
// (com.ralviria.recordlib.service.util.audio.AudioUtils, missing from the tree): the default
// capture format (44.1 kHz mono 16-bit) and the PCM byte-to-sample conversion MicrophoneEncoder
// uses.
package com.ralviria.recordlib.service.util.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;

import java.nio.ByteBuffer;

public class AudioUtils {
    private static final int DEFAULT_SAMPLE_RATE = 44100;

    public static int getDefaultSampleRate() {
        return DEFAULT_SAMPLE_RATE;
    }

    /** The recorder's minimum buffer, in bytes, for the default format. */
    public static int getDefaultBufferMinSize() {
        return AudioRecord.getMinBufferSize(DEFAULT_SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
    }

    /**
     * Reads count 16-bit samples from the start of the buffer, in the buffer's own byte order (the
     * order the encoder path writes them back in). The buffer's position is left as it is.
     */
    public static short[] byteToShortArray(ByteBuffer buffer, int count) {
        short[] samples = new short[count];
        for (int i = 0; i < count; i++) {
            samples[i] = buffer.getShort(i * 2);
        }
        return samples;
    }
}
