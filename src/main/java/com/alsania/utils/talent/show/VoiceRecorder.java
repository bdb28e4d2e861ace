/*
 * Records microphone audio into files named by timestamp and plays back the latest recording, with
 * both roles sharing one MediaRecorder, one MediaPlayer and a set of timers. startRecording
 * configures the recorder, writes to a new file and starts two timers: one sends a scaled
 * amplitude every 100 ms and one sends a tick count every second. stopRecording cancels the
 * timers, finishes the file and passes its path on, and play then opens that file. Recording and
 * playback share playTimer and progressTask, so a timer left running by one blocks the progress
 * ticks of the other.
 */
package com.alsania.utils.talent.show;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;

import com.alsania.utils.AppConstants;
import com.alsania.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @description 音频录制管理
 */
public class VoiceRecorder implements MediaPlayer.OnCompletionListener {
    /**
     * Codes passed to RecordCallback.onError: 1 when prepare throws IllegalStateException, and 2
     * when it throws IOException.
     */
    public static int STATUS_SUCCESS = 0;
    public static int STATUS_RECORD_ERROR = 1;
    public static int STATUS_IO_ERROR = 2;

    private MediaRecorder recorder;
    private File recordFile;
    private File fallbackFile;
    private Timer playTimer;
    /**
     * Set to false when play starts and to true in onCompletion.
     */
    private boolean completed = false;
    private TimerTask progressTask;
    /**
     * The latest peak reading, scaled to roughly 0 to 10.
     */
    private float amplitude;
    private MediaPlayer player;
    private Timer amplitudeTimer;
    private TimerTask amplitudeTask;
    private boolean useAmr;
    private String savePath;
    /**
     * These defaults apply to AMR, and the AAC branch of startRecording sets both to 16000.
     */
    private int sampleRate = 8000;
    private int bitRate = 16000;
    private Context context;
    private PlayCompleteListener completionListener;

    public VoiceRecorder(Context context) {
        this.context = context;
        File file = new File(AppConstants.appDataDir);
        if (!file.exists())
            file.mkdirs();
    }

    public interface AmplitudeListener {
        void onAmplitude(float amplitude);
    }

    public interface RecordCallback {
        void onProgress(int progress);

        void onError(int status, String saveDir);
    }

    public interface RecordFinishListener {
        void onRecordFinished(String saveDir);
    }

    /**
     * Applies the same useAmr and API-level test as startRecording, so the extension matches the
     * chosen container.
     */
    private String getFileExtension() {
        return useAmr ? ".amr" : (Build.VERSION.SDK_INT >= 10 ? ".aac" : ".amr");
    }
    public void play(RecordCallback callback) throws IOException {
        play(callback, null);
    }

    public void startRecording(RecordCallback callback, int duration, AmplitudeListener amplitudeCallback) {
        this.startRecording(callback, null, duration, amplitudeCallback, false);
    }

    public void startRecording(RecordCallback callback, int duration, AmplitudeListener amplitudeCallback, boolean useAmr) {
        this.startRecording(callback, null, duration, amplitudeCallback, useAmr);
    }

    /**
     * The path is chosen in this order: the current recording, then fallbackFile if it exists,
     * then the argument. If a recording is set but its file is gone, FileNotFoundException is
     * thrown even when a path is given.
     */
    public void play(RecordCallback callback, String path) throws IOException {
        String recordedPath = null;
        if (recordFile != null)
            recordedPath = recordFile.getAbsolutePath();

        if (recordedPath != null) {
            File file = new File(recordedPath);
            if (!file.exists())
                throw new FileNotFoundException();
            path = recordedPath;
        } else if (fallbackFile != null && fallbackFile.exists() && fallbackFile.getAbsolutePath() != null) {
            path = fallbackFile.getAbsolutePath();
        } else {
            if (path == null)
                throw new FileNotFoundException();
        }

        if (player == null)
            player = new MediaPlayer();

        completed = false;
        player.setOnCompletionListener(this);
        // If the player is already playing, nothing restarts. Otherwise prepare runs synchronously
        // and blocks the caller.
        if (!player.isPlaying()) {
            player.reset();
            player.setDataSource(path);
            player.prepare();
            player.start();
            // Reports 0 at the first second, so after 3 seconds the values 0, 1 and 2 have been
            // sent.
            progressTask = new TimerTask() {
                int counter = 0;

                @Override
                public void run() {
                    callback.onProgress(counter++);
                }
            };

            // The task is scheduled only if no timer exists, so a timer still running from a
            // recording leaves this task unscheduled.
            if (playTimer == null) {
                playTimer = new Timer();
                playTimer.schedule(progressTask, 1000, 1000);
            }
        }
    }

    /**
     * duration goes to setMaxDuration, in milliseconds. With path null, files go under AppConstants.appDataDir
     * plus "/media".
     */
    public void startRecording(RecordCallback callback, String path, int duration, final AmplitudeListener amplitudeListener, boolean useAmr) {
        this.useAmr = useAmr;
        savePath = path;
        if (savePath == null) {
            savePath = AppConstants.appDataDir + "/media";
        }
        progressTask = new TimerTask() {
            int counter = 0;

            @Override
            public void run() {
                callback.onProgress(counter++);
            }
        };

        File file = new File(savePath);
        if (!file.exists())
            file.mkdirs();
        if (recorder == null)
            recorder = new MediaRecorder();
        // The recorder may be reused from an earlier recording, so it is reset before setup. The
        // audio source must be set before the output format, and the output format before the
        // encoder.
        recorder.reset();
        recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        if (useAmr) {
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        } else {
            if (Build.VERSION.SDK_INT >= 10) {
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                sampleRate = 16000;
                bitRate = 16000;
            } else {
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            }
        }
        recorder.setAudioSamplingRate(sampleRate);
        recorder.setAudioEncodingBitRate(bitRate);
        recorder.setAudioChannels(1);
        // The duration is in milliseconds. The timers keep running until stopRecording is called.
        recorder.setMaxDuration(duration);
        // This gives a name such as 12345.aac inside savePath.
        recordFile = new File(savePath, System.currentTimeMillis() + getFileExtension());
        if (recordFile.exists())
            recordFile.delete();

        recorder.setOutputFile(recordFile.getAbsolutePath());
        // If prepare fails, the recorder is released and cleared so the next call builds a new
        // one, and no timers are started. onError receives the directory, not the file path.
        try {
            recorder.prepare();
        } catch (IllegalStateException e) {
            recorder.reset();
            recorder.release();
            recorder = null;
            e.printStackTrace();
            callback.onError(STATUS_RECORD_ERROR, savePath);
            return;
        } catch (IOException e) {
            recorder.reset();
            recorder.release();
            recorder = null;
            e.printStackTrace();
            callback.onError(STATUS_IO_ERROR, savePath);
            return;
        }

        recorder.start();
        amplitudeTask = new TimerTask() {
            @Override
            public void run() {
                // The timer thread reads a local copy because stopRecording may clear the field at
                // the same time. An IllegalStateException from a stopped recorder skips that tick.
                MediaRecorder activeRecorder = recorder;
                if (activeRecorder == null)
                    return;
                float maxAmplitude;
                try {
                    maxAmplitude = (float) activeRecorder.getMaxAmplitude();// 取录音幅度
                } catch (IllegalStateException e) {
                    return;
                }
                // getMaxAmplitude returns the peak since the last call, in the range 0 to 32767.
                // For example, 16384 / 32768 * 10 = 5.0.
                amplitude = maxAmplitude / 32768 * 10;
                amplitudeListener.onAmplitude(amplitude);
            }
        };
        if (amplitudeTimer == null)
            amplitudeTimer = new Timer();
        // The first reading comes after 70 ms, then one follows every 100 ms.
        amplitudeTimer.schedule(amplitudeTask, 70, 100);

        if (playTimer == null) {
            playTimer = new Timer();
            playTimer.schedule(progressTask, 1000, 1000);
        }
    }

    public void setCompletionListener(PlayCompleteListener completionListener) {
        this.completionListener = completionListener;
    }

    /**
     * The timers are cancelled before the recorder stops, so no amplitude tick reaches a released
     * recorder.
     */
    public void stopRecording(RecordFinishListener listener) {
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
        }

        if (amplitudeTimer != null) {
            amplitudeTimer.cancel();
            amplitudeTimer = null;
        }
        if (amplitudeTask != null) {
            amplitudeTask.cancel();
            amplitudeTask = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
        if (recorder != null) {
            try {
                // stop throws a RuntimeException when no valid audio was captured, for example if
                // recording stops at once. The exception is logged, and the listener still gets
                // the path.
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;

            if (recordFile.getAbsolutePath() != null) {
                if (listener != null) {
                    listener.onRecordFinished(recordFile.getAbsolutePath());// 把地址传过去
                }
            }
        }

        // Any playback that is running is torn down as well.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    public int getPlayPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    public boolean isPlaying() {
        return player != null ? player.isPlaying() : false;
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void resume() {
        if (player != null && !player.isPlaying()) {
            player.start();
        }
    }

    public void stopPlaying() {
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
        if (player != null) {
            player.stop();
            player.release();

            player = null;
        }
    }

    /**
     * Only the file is removed. recordFile still points to it, so a later play throws
     * FileNotFoundException.
     */
    public void deleteRecording() {
        if (recordFile != null)
            if (recordFile.exists())
                recordFile.delete();
    }

    public boolean isCompleted() {
        return this.completed;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The progress timer keeps ticking after completion until stopPlaying cancels it.
        completed = true;
        if (completionListener != null) {
            completionListener.onPlayComplete();
        }
    }

    public interface PlayCompleteListener {
        void onPlayComplete();
    }

    /**
     * This reuses and resets the shared player, so any playback in progress is lost. It returns
     * whole seconds, for example 65400 ms gives 65, and it returns 0 if any of the caught
     * exceptions occurs.
     */
    public int loadDuration(Context context, Uri uri) {
        int duration = 0;
        try {
            if (player == null)
                player = new MediaPlayer();
            player.reset();
            player.setDataSource(context, uri);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.prepare();
            duration = player.getDuration() / 1000;
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        } catch (SecurityException e1) {
            e1.printStackTrace();
        } catch (IllegalStateException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return duration;
    }
}
