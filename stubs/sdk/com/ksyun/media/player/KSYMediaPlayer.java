// Stand-in for the KSY player SDK's live player (com.ksyun.media.player.KSYMediaPlayer), a player
// device: it takes a data source, a display, settings and listeners, and decodes nothing; only
// the prepared and info listeners are ever called. prepareAsync reports
// "prepared" through OnPreparedListener, and reload reports info 50001 through OnInfoListener
// (the code VideoShowFragment treats as the reloaded stream being ready); both are posted to the
// looper of the thread that built the player. start/pause/stop only switch isPlaying, release
// drops the listeners. The video size is 0x0, as no video is decoded.
package com.ksyun.media.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

public class KSYMediaPlayer implements IMediaPlayer {

    /** Receives the decoded video as a texture. */
    public interface OnVideoTextureListener {
        void onVideoTextureAvailable(IMediaPlayer mp, SurfaceTexture surface, int textureId);
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public KSYMediaPlayer build() {
            return new KSYMediaPlayer(context);
        }
    }

    private final Handler handler;
    private volatile boolean playing;
    private volatile boolean released;

    private OnPreparedListener preparedListener;
    private OnInfoListener infoListener;

    private KSYMediaPlayer(Context context) {
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    /**
     * The path is ignored in this stub, so nothing is opened or decoded; KSYMediaPlayer opens and
     * plays the given source.
     */
    public void setDataSource(String path) {
    }

    public void prepareAsync() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnPreparedListener listener = preparedListener;
                if (!released && listener != null) {
                    listener.onPrepared(KSYMediaPlayer.this);
                }
            }
        });
    }

    /** Switches to another source; flush is accepted and has nothing to drop here. */
    public void reload(String path, boolean flush) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnInfoListener listener = infoListener;
                if (!released && listener != null) {
                    listener.onInfo(KSYMediaPlayer.this, 50001, 0);
                }
            }
        });
    }

    /**
     * Only the flag changes here; the SDK's player starts actual playback.
     */
    public void start() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    public void stop() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void release() {
        released = true;
        playing = false;
        preparedListener = null;
        infoListener = null;
    }

    public void setDisplay(SurfaceHolder holder) {
    }

    public void setVideoScalingMode(int mode) {
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    public void setBufferTimeMax(float seconds) {
    }

    @Override
    public int getVideoWidth() {
        // Always 0 in this stub, unlike KSYMediaPlayer, which reports the size of the decoded
        // video.
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    /**
     * This and the other empty setters drop their listener, so completion, buffering, seek, size
     * and error callbacks never come here, while the SDK's player calls them as playback goes.
     */
    public void setOnCompletionListener(OnCompletionListener listener) {
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
    }

    public void setOnErrorListener(OnErrorListener listener) {
    }

    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }
}
