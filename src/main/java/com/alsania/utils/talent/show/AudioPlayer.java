/*
 * A single shared audio player that plays one URI at a time through one MediaPlayer and reports
 * progress to one PlaybackCallback. play throws away any earlier player, builds a new one with
 * this object as its prepared, completion and error listener, and prepares it asynchronously.
 * onPrepared only notifies the callback and does not start playback, so the caller starts it
 * afterwards, for example through resume. pause, resume and stop act on whichever player the
 * latest play call created.
 */
package com.alsania.utils.talent.show;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.alsania.utils.DebugLog;

/**
 * @description 音频播放管理器
 */
public class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {

    private MediaPlayer player;
    private PlaybackCallback callback;
    /**
     * Created lazily in getInstance.
     */
    private static AudioPlayer instance;
    private boolean paused;

    private AudioPlayer() {
    }

    /**
     * Synchronized on the class so that two first calls at the same time still create only one
     * instance.
     */
    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    /**
     * Every user of the singleton shares this callback, and setting it replaces the previous one.
     */
    public void setCallback(PlaybackCallback callback) {
        this.callback = callback;
    }

    /**
     * Each call discards the previous player, so only the path from the latest call plays.
     */
    public void play(String path, Context context) {
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
        player = new MediaPlayer();
        Uri uri = Uri.parse(path);
        player.setOnErrorListener(this);
        player.setOnCompletionListener(this);
        player.setOnPreparedListener(this);
        try {
            player.setDataSource(context, uri);
            // Returns at once, and onPrepared or onError fires later.
            player.prepareAsync();
        } catch (Exception e) {
            DebugLog.logDebug("myplay", "error catche");
            // Exceptions from setDataSource, such as a bad URI or an unreadable file, are reported
            // here.
            callback.onError3(e);
        }
    }

    public int getPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    public boolean isPlaying() {
        return player != null ? player.isPlaying() : false;
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
            paused = true;
        }
    }

    public void resume() {
        if (player != null && !player.isPlaying()) {
            player.start();
            paused = false;
        }
    }

    public void stop() {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
            paused = false;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The reset puts the player back in the idle state, so replaying needs another play call
        // instead of resume.
        paused = false;
        if (player != null)
            player.reset();
        if (callback != null)
            callback.onCompletion2();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false makes MediaPlayer call onCompletion as well, so the callback gets
        // onCompletion2 after a playback error.
        paused = false;
        DebugLog.logDebug("myplay", "error");
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        paused = false;
        if (callback != null) {
            callback.onPrepared2();
        }
    }

    public interface PlaybackCallback {
        void onPrepared2();

        void onCompletion2();

        void onError3(Exception e);
    }
}
