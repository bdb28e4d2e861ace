/*
 * Declares the controls of a media player, with method names and listener types taken from
 * MediaPlayer, so callers can depend on this interface instead of a concrete player. setDataSource
 * may throw IOException, but prepare is declared without checked exceptions.
 */
package com.alsania.utils.talent.show;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;

import java.io.IOException;

public interface MediaControl {


	void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener);

	void setOnCompletionListener(MediaPlayer.OnCompletionListener l);

	void setOnErrorListener(MediaPlayer.OnErrorListener l);

	void setOnPreparedListener(MediaPlayer.OnPreparedListener l);

	void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener l);

	void start();

	void seekTo(int msec);

	void setDataSource(Context context, Uri uri) throws IOException;

	void setDisplay(SurfaceHolder sh);

	void setLooping(boolean looping);

	void pause();

	void setAudioStreamType(int streamtype);

	void reset();

	void release();

	int getCurrentPosition();

	int getDuration();

	boolean isPlaying();

	int getVideoWidth();

	int getVideoHeight();
	
	void prepare();
	
	void stop();

}
