/*
 * Puts an Android MediaPlayer behind the MediaControl interface so callers depend on that
 * interface rather than on the platform class. Every method forwards straight to the wrapped
 * player, so the player's own state rules still apply, for example setDataSource before prepare
 * and prepare before start. The only added behaviour is in prepare, which catches the IOException
 * and prints it instead of passing it on.
 */
package com.alsania.utils.talent.show;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;

import java.io.IOException;

public class MediaPlayerWrapper implements MediaControl {
    private MediaPlayer player;

    /**
     * The player is supplied by the caller and kept for the wrapper's whole life; after release
     * the wrapped instance is no longer usable, and the wrapper does not create a replacement.
     */
    public MediaPlayerWrapper(MediaPlayer player) {
        this.player = player;
    }

    @Override
    public void start() {
        player.start();

    }

    @Override
    public void seekTo(int currentPosition) {
        player.seekTo(currentPosition);

    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        player.setDataSource(context, uri);

    }

    @Override
    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
        player.setOnBufferingUpdateListener(l);

    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        player.setOnCompletionListener(l);

    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        player.setOnErrorListener(l);

    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        player.setOnPreparedListener(l);

    }

    @Override
    public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener l) {
        player.setOnVideoSizeChangedListener(l);

    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    @Override
    public void setLooping(boolean isLooping) {
        player.setLooping(isLooping);

    }

    @Override
    public void pause() {
        player.pause();

    }

    @Override
    public void setAudioStreamType(int streamMusic) {
        player.setAudioStreamType(streamMusic);

    }

    @Override
    public void reset() {
        player.reset();
    }

    @Override
    public void release() {
        player.release();
    }

    @Override
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return player.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    @Override
    public void prepare() {
    	// An IOException is printed and swallowed, so prepare returns normally even when
    	// preparation failed; callers cannot tell success from failure by the call itself and have
    	// to check the player's state or its listeners.
    	try {
    		player.prepare();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    }

    @Override
    public void stop() {
        player.stop();
    }

}
