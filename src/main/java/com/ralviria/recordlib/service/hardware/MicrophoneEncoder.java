/*
 * Captures microphone PCM on its own thread and passes each buffer through volume, the raw-data
 * listener, a pitch and tempo effect, reverb and two mixers before queueing it to a MediaCodec
 * held by MediaEncoderCore. The constructor configures the encoder and starts the thread at once.
 * The thread opens the recorder, then waits on lock until startRecording sets recording and
 * notifies. While recording, each loop pass drains encoded output and then fills one input buffer;
 * while paused it sleeps in 100 ms steps instead. stopRecording ends the loop, after which the
 * thread sends end of stream, drains, and releases the recorder, encoder and reverb.
 */
package com.ralviria.recordlib.service.hardware;

import android.annotation.TargetApi;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.util.Log;

import com.ralviria.recordlib.service.audio.AudioRecorder;
import com.ralviria.recordlib.service.core.RecordConfig;
import com.ralviria.recordlib.service.stats.StatsReporter;
import com.ralviria.recordlib.service.util.audio.AudioEffect;
import com.ralviria.recordlib.service.util.audio.AudioUtils;
import com.ralviria.recordlib.service.util.audio.OnAudioRawDataListener;
import com.ralviria.recordlib.service.util.audio.OnBgmMixerListener;
import com.ralviria.recordlib.service.util.audio.OnPipMixerListener;
import com.ralviria.recordlib.service.util.audio.PcmPlayer;
import com.ralviria.recordlib.service.util.audio.ReverbUtils;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

@TargetApi(16)
public class MicrophoneEncoder implements Runnable {
    private AudioEffect audioEffect;
    private boolean effectCreated;
    private int sampleRate;
    private int channels;
    private float tempo;
    private float pitch;
    private float speed;
    /**
     * Wall-clock milliseconds at startRecording, and 0 until then; joinStoppedThread uses a
     * nonzero value to tell that recording was started.
     */
    private volatile long recordStartTime;
    /**
     * Latest video offset in milliseconds, from setVideoOffset; while it is 0 the drift check is
     * off.
     */
    private volatile long videoTimestamp;
    private boolean threadRunning;
    private AudioRecorder audioRecorder;
    private MediaEncoderCore encoderCore;
    private MediaCodec mediaCodec;
    private int inputBufferIndex;
    private int readSize;
    private long presentationTimeUs;
    private volatile boolean recording;
    private Thread audioThread;
    private int minBufferSize;
    private OnAudioRawDataListener rawDataListener;
    private OnBgmMixerListener bgmMixerListener;
    private OnPipMixerListener pipMixerListener;
    /**
     * Guards the start handshake: run waits on it until startRecording sets recording and
     * notifies.
     */
    private final Object lock;
    private long frameCount;
    private long byteCount;
    private boolean paused;
    /**
     * Handle from ReverbUtils.create, 0 while none exists; it is created and deleted on the audio
     * thread.
     */
    private long reverbHandle;
    private int reverbLevel;
    /**
     * Last level pushed to the reverb handle, so setLevel runs only when reverbLevel changes.
     */
    private int appliedReverbLevel;
    private boolean reverbEnabled;
    private boolean effectEnabled;
    private boolean muted;
    private float volume;
    private boolean playbackEnabled;
    private EncoderListener listener;
    private PcmPlayer pcmPlayer;

    public MicrophoneEncoder(RecordConfig config, EncoderListener listener) throws IOException {
        this.lock = new Object();
        this.frameCount = 0;
        this.byteCount = 0;
        this.paused = false;
        this.reverbHandle = 0;
        this.reverbLevel = 0;
        this.appliedReverbLevel = 0;
        this.reverbEnabled = false;
        this.effectEnabled = false;
        this.muted = false;
        this.volume = 1.0F;
        this.playbackEnabled = false;
        this.listener = listener;
        configure(config);
        this.pcmPlayer = new PcmPlayer();
    }

    private void configure(RecordConfig config) throws IOException {
        // The configured bitrate is multiplied by 1000, so 128 becomes 128000.
        this.encoderCore = new MediaEncoderCore(config.getAudioSampleRate(), config.getAudioBitrate() * 1000, config.getAudioChannels(), this.listener);
        this.mediaCodec = null;
        this.threadRunning = false;
        this.recording = false;
        this.effectCreated = false;
        this.sampleRate = config.getAudioSampleRate();
        this.channels = config.getAudioChannels();
        this.recordStartTime = 0;
        this.videoTimestamp = 0;
        // Runs from both the constructor and reset, and startThread returns early while
        // threadRunning is still true.
        startThread();
        Log.i("MicrophoneEncoder", "Finished init. encoder : " + this.encoderCore.encoder);
    }

    private void sendAudioToEncoder(boolean endOfStream) {
        // Fills at most one input buffer per call; with a dequeue timeout of 0, a call that finds
        // no free buffer reads nothing and leaves the audio in the recorder.
        if (this.mediaCodec == null) {
            this.mediaCodec = this.encoderCore.getCodec();
        }
        try {
            ByteBuffer[] inputBuffers = this.mediaCodec.getInputBuffers();
            this.inputBufferIndex = this.mediaCodec.dequeueInputBuffer(0);
            if (this.inputBufferIndex >= 0) {
                ByteBuffer buffer = inputBuffers[this.inputBufferIndex];
                ((Buffer) buffer).clear();
                // Reads at most minBufferSize bytes straight into the codec's input buffer.
                this.readSize = this.audioRecorder.read(buffer, this.minBufferSize);
                // Timestamps use the monotonic nanoTime clock in microseconds, not
                // recordStartTime.
                this.presentationTimeUs = System.nanoTime() / 1000;
                // drift between the audio clock and the latest video timestamp
                int diff = (int) Math.abs((System.currentTimeMillis() - this.recordStartTime) - this.videoTimestamp);
                // For example, 12000 ms since start against a video timestamp of 6000 gives a diff
                // of 6000, which is over 5000, so it is logged and reported.
                if (this.videoTimestamp > 0 && diff > 5000) {
                    Log.e("MicrophoneEncoder", "the pts diff between video and audio is " + String.valueOf(diff));
                    StatsReporter.getInstance().report(-2004, diff, 0, null);
                }
                if (this.readSize == -3) {
                    Log.e("MicrophoneEncoder", "Audio read error: invalid operation");
                }
                if (this.readSize == -2) {
                    Log.e("MicrophoneEncoder", "Audio read error: bad value");
                }
                if (endOfStream) {
                    Log.i("MicrophoneEncoder", "EOS received in sendAudioToEncoder");
                    // Flag 4 marks end of stream; the bytes read are queued raw, skipping all
                    // processing below.
                    this.mediaCodec.queueInputBuffer(this.inputBufferIndex, 0, this.readSize, this.presentationTimeUs, 4);
                } else if (this.readSize > 0) {
                    // Bytes become 16-bit samples, so a 4096-byte read yields 2048 samples.
                    short[] data = AudioUtils.byteToShortArray(buffer, this.readSize / 2);
                    int lenght = data.length;
                    if (this.volume != 1.0F) {
                        for (int i = 0; i < lenght; i++) {
                            // Scaled samples are clipped to the 16-bit range: 20000 at volume 2.0
                            // gives 40000, which is stored as 32767.
                            data[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, (int) (((float) data[i]) * this.volume)));
                        }
                    }
                    if (this.rawDataListener != null) {
                        // The listener sees volume-scaled samples before effect, reverb and
                        // mixers, and each stage may return a new array.
                        data = this.rawDataListener.OnAudioRawData(data, lenght);
                    }
                    if (this.effectEnabled) {
                        // The effect is built on first use with the pitch, speed and tempo held at
                        // that moment; later setPitch, setSpeed or setTempo calls do not reach an
                        // effect that already exists.
                        if (!this.effectCreated) {
                            this.audioEffect = new AudioEffect(this.sampleRate, this.channels);
                            this.audioEffect.create();
                            this.audioEffect.setPitchSemiTones(this.pitch);
                            this.audioEffect.setSpeed(this.speed);
                            this.audioEffect.setTempo(this.tempo);
                            this.effectCreated = true;
                        }
                        if (this.audioEffect != null) {
                            // Processed in place with the same sample count.
                            this.audioEffect.putData(data, data.length);
                            this.audioEffect.getData(data, data.length);
                        }
                    }
                    if (this.reverbEnabled) {
                        if (this.reverbHandle == 0) {
                            this.reverbHandle = ReverbUtils.create(this.sampleRate);
                            // Resetting the applied level to 0 makes any nonzero level get pushed
                            // to the new handle just below.
                            this.appliedReverbLevel = 0;
                        }
                        if (this.appliedReverbLevel != this.reverbLevel) {
                            this.appliedReverbLevel = this.reverbLevel;
                            ReverbUtils.setLevel(this.reverbHandle, this.reverbLevel);
                        }
                        // A level of 0 skips reverb processing.
                        if (this.appliedReverbLevel > 0) {
                            data = ReverbUtils.process(this.reverbHandle, data, lenght);
                        }
                    }
                    if (this.bgmMixerListener != null) {
                        data = this.bgmMixerListener.onBgmMixer(data, lenght);
                    }
                    if (this.pipMixerListener != null) {
                        data = this.pipMixerListener.onPipMixer(data, lenght);
                    }
                    if (this.playbackEnabled && !this.muted) {
                        // Local monitoring plays the fully processed samples and is suppressed
                        // while muted.
                        this.pcmPlayer.play(data);
                    }
                    ((Buffer) buffer).clear();
                    // The read bytes are replaced by the processed samples; a 4096-byte buffer
                    // holds at most 2048 of them.
                    lenght = Math.min(data.length, buffer.capacity() / 2);
                    // The samples the listeners returned are written up to the buffer capacity,
                    // and that count may differ from what was read.
                    for (int index = 0; index < lenght; index++) {
                        short sample = data[index];
                        if (this.muted) {
                            // Muted audio is still encoded as silence, so timestamped buffers keep
                            // flowing to the codec.
                            sample = (short) 0;
                        }
                        buffer.putShort(sample);
                    }
                    try {
                        // The size is the byte count written, so 2048 samples queue 4096 bytes.
                        this.mediaCodec.queueInputBuffer(this.inputBufferIndex, 0, buffer.position(), this.presentationTimeUs, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Throwable t) {
            // Any failure drops only this buffer, and the loop calls again on its next pass.
            Log.e("MicrophoneEncoder", "_offerAudioEncoder exception");
            t.printStackTrace();
        }
    }

    public void setRawDataListener(OnAudioRawDataListener listener) {
        this.rawDataListener = listener;
    }

    public void setBgmMixerListener(OnBgmMixerListener listener) {
        this.bgmMixerListener = listener;
    }

    public void setPipMixerListener(OnPipMixerListener listener) {
        this.pipMixerListener = listener;
    }

    private void startThread() {
        if (this.threadRunning) {
            Log.w("MicrophoneEncoder", "Audio thread running when start requested");
            return;
        }
        this.audioThread = new Thread(this, "MicrophoneEncoder");
        // 10 is Thread.MAX_PRIORITY.
        this.audioThread.setPriority(10);
        this.audioThread.start();
        this.threadRunning = true;
    }

    /**
     * Only playback and the effect are freed here. The recorder and encoder are released by the
     * audio thread once stopRecording ends its loop, and after a stop this waits for that thread.
     */
    public void release() {
        joinStoppedThread();
        if (this.pcmPlayer != null) {
            this.pcmPlayer.release();
            this.pcmPlayer = null;
        }
        if (this.audioEffect != null) {
            this.audioEffect.destroy();
        }
        this.effectCreated = false;
    }

    public void startRecording() {
        Log.i("MicrophoneEncoder", "startRecording");
        // Held so that notify wakes run only after recording and the counters are set.
        synchronized (this.lock) {
            this.recordStartTime = System.currentTimeMillis();
            this.paused = false;
            this.byteCount = 0;
            this.frameCount = 0;
            this.recording = true;
            this.lock.notify();
        }
    }

    public void pause() {
        this.paused = true;
        // Clearing the video timestamp switches the drift check off until setVideoOffset is called
        // again.
        this.videoTimestamp = 0;
    }

    public void resume() {
        this.paused = false;
    }

    public void reset(RecordConfig config) throws IOException {
        Log.i("MicrophoneEncoder", "reset");
        if (this.threadRunning) {
            Log.e("MicrophoneEncoder", "reset called before stop completed");
        }
        joinStoppedThread();
        // Builds a fresh encoder core and audio thread.
        configure(config);
    }

    private void joinStoppedThread() {
        // Joins only after recording has started and then stopped; before startRecording the
        // thread is still waiting on lock, and joining would block.
        if (this.audioThread != null && !this.recording && this.recordStartTime != 0) {
            try {
                this.audioThread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller.
                Thread.currentThread().interrupt();
            }
        }
    }

    public void stopRecording() {
        Log.i("MicrophoneEncoder", "stopRecording");
        synchronized (this.lock) {
            this.paused = false;
            if (this.audioThread != null) {
                // If the thread is still waiting in lock.wait, the interrupt makes it release
                // everything and return without recording; in the loop, an interrupted sleep is
                // caught and the cleared flag ends the loop.
                this.audioThread.interrupt();
            }
            this.recording = false;
            this.pcmPlayer.stop();
        }
    }

    @Override
    public void run() {
        // The recorder is created and started on this thread before the wait, so capture begins
        // before startRecording.
        createAudioRecord();
        this.audioRecorder.startRecording();
        synchronized (this.lock) {
            // The loop rechecks recording, so a wakeup without it set goes back to waiting.
            while (!this.recording) {
                try {
                    this.lock.wait();
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                    this.audioRecorder.stop();
                    this.audioRecorder.release();
                    this.encoderCore.release();
                    Log.i("MicrophoneEncoder", " mEncoderCore.release() complete");
                    return;
                }
            }
        }
        Log.d("MicrophoneEncoder", "Begin Audio transmission to encoder. encoder : " + this.encoderCore.encoder);
        while (this.recording) {
            if (this.paused) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
            } else {
                // Draining before each fill frees output buffers, so the codec can keep accepting
                // input.
                this.encoderCore.drainEncoder(false);
                sendAudioToEncoder(false);
            }
        }
        Log.d("MicrophoneEncoder", "Exiting audio encode loop. Draining Audio Encoder");
        // Shutdown order: queue the end-of-stream buffer, stop capture, drain the codec to the
        // end, then release. Reverb is deleted here on the thread that used it.
        sendAudioToEncoder(true);
        this.audioRecorder.stop();
        this.encoderCore.drainEncoder(true);
        this.audioRecorder.release();
        this.encoderCore.release();
        if (this.reverbHandle != 0) {
            ReverbUtils.delete(this.reverbHandle);
            this.reverbHandle = 0;
        }
        // Allows startThread to launch a new thread on the next configure.
        this.threadRunning = false;
    }

    private void createAudioRecord() {
        // Encoding 2 is 16-bit PCM, and this minimum size is also the byte count each
        // sendAudioToEncoder call reads.
        this.minBufferSize = AudioRecord.getMinBufferSize(this.encoderCore.sampleRate, this.encoderCore.channelConfig, 2);
        this.audioRecorder = new AudioRecorder(1, this.encoderCore.sampleRate, this.encoderCore.channelConfig, 2, this.minBufferSize);
    }

    public int getSampleRate() {
        // Falls back to the default rate until the audio thread has created the recorder.
        return this.audioRecorder != null ? this.audioRecorder.getSampleRate() : AudioUtils.getDefaultSampleRate();
    }

    public int getSampleCount() {
        // Two bytes per 16-bit sample, so a 4096-byte minimum gives 2048.
        return this.minBufferSize / 2;
    }

    public void setMuted(boolean isMuted) {
        this.muted = isMuted;
    }

    public void setVideoOffset(long recordStartMillis) {
        // Stored as the video timestamp that the drift check compares with the milliseconds
        // elapsed since startRecording.
        this.videoTimestamp = recordStartMillis;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setReverbLevel(int level) {
        this.reverbLevel = level;
    }

    public void setReverbEnabled(boolean enabled) {
        this.reverbEnabled = enabled;
    }

    public void setPlaybackEnabled(boolean playbackEnabled) {
        this.playbackEnabled = playbackEnabled;
    }

    public void setEffectEnabled(boolean effectEnabled) {
        this.effectEnabled = effectEnabled;
    }

    public void setTempo(float tempo) {
        this.tempo = tempo;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }
}
