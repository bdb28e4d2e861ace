// Stand-in for recordlib's MediaCodec encoder base
// (com.ralviria.recordlib.service.hardware.EncoderBase, missing from the tree), an encoder part:
// holds the codec, its output info, the muxer and the muxer track that VideoEncoderCore sets, and
// drains what the codec has ready into the muxer without waiting for more.
package com.ralviria.recordlib.service.hardware;

import android.media.MediaCodec;
import android.util.Log;

import java.nio.ByteBuffer;

public abstract class EncoderBase {
    protected MediaCodec encoder;
    protected MediaCodec.BufferInfo bufferInfo;
    protected Muxer muxer;
    protected int trackIndex;

    public MediaCodec getCodec() {
        return encoder;
    }

    /**
     * Hands every output buffer the codec has ready to the muxer (if there is one) and releases it.
     * Returns when the codec has nothing ready or reports end of stream.
     */
    public void drainEncoder(boolean endOfStream) {
        if (encoder == null) {
            return;
        }
        while (true) {
            int index = encoder.dequeueOutputBuffer(bufferInfo, 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (muxer != null) {
                    trackIndex = muxer.addTrack(encoder.getOutputFormat());
                }
            } else if (index >= 0) {
                ByteBuffer data = encoder.getOutputBuffer(index);
                if (muxer != null) {
                    muxer.onEncodedBuffer(encoder, index, (int) (bufferInfo.presentationTimeUs / 1000), data, bufferInfo);
                }
                encoder.releaseOutputBuffer(index, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    public void release() {
        if (encoder != null) {
            try {
                encoder.stop();
                encoder.release();
            } catch (IllegalStateException e) {
                Log.e("EncoderBase", "release: " + e);
            }
            encoder = null;
        }
    }
}
