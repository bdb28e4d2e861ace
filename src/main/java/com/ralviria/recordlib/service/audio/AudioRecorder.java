package com.ralviria.recordlib.service.audio;

import android.media.AudioRecord;
import android.util.Log;

import com.ralviria.recordlib.service.stats.StatsReporter;

import java.nio.ByteBuffer;

/**
 * AudioRecord wrapper that reports error -2003 when recording does not start, and keeps exceptions
 * from read, release and stop away from callers.
 */
public class AudioRecorder extends AudioRecord {

    /**
     * Instantiates a new Audio recorder.
     *
     * @param audioSource      the audio source
     * @param sampleRateInHz   the sample rate in hz
     * @param channelConfig    the channel config
     * @param audioFormat      the audio format
     * @param bufferSizeInByte the buffer size in byte
     */
    public AudioRecorder(int audioSource, int sampleRateInHz, int channelConfig,
                         int audioFormat, int bufferSizeInByte) {
        super(audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSizeInByte);
    }

    /**
     * Checks whether the recorder is actually recording and reports a missing permission otherwise.
     *
     * @return true if the recorder is recording
     */
    public boolean hasRecordPermission() {
        boolean hasPermission = true;
        // A recorder that failed to start is not in the recording state, which is reported here as
        // missing permission.
        if (getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            hasPermission = false;
            StatsReporter.getInstance().reportError(-2003, 0, 0, null);
            Log.e("KSYAudioRecorder", "-------no audio permission");
        }
        return hasPermission;
    }

    @Override
    public int read(ByteBuffer audioBuffer, int sizeInBytes) {
        try {
            return super.read(audioBuffer, sizeInBytes);
        } catch (Exception ex) {
            // Any failure returns -1, so callers get a negative count instead of an exception.
            return -1;
        }
    }

    @Override
    public void release() {
        try {
            super.release();
        } catch (Exception ex) {
            Log.e("KSYAudioRecorder", "the release");
            ex.printStackTrace();
        }
    }

    @Override
    public void startRecording() {
        try {
            super.startRecording();
            // startRecording can return without throwing yet not record, so the state is checked
            // afterwards.
            hasRecordPermission();
        } catch (IllegalStateException ex) {
            StatsReporter.getInstance().reportError(-2003, 0, 0, null);
            Log.e("KSYAudioRecorder", "-------no audio permission");
            ex.printStackTrace();
        }
    }

    @Override
    public void stop() {
        try {
            super.stop();
        } catch (Exception e) {
            // IllegalStateException, thrown when stopping an uninitialized recorder, is dropped
            // silently; other errors are printed.
            if (!(e instanceof IllegalStateException))
                e.printStackTrace();
        }
    }
}
