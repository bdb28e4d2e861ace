/*
 * Connects a MyVideoView to a PlayerController and handles its prepared, error and completion
 * callbacks. startPlayback wires everything up and loads the URI. onPrepared resumes from a
 * position kept by savePosition, and onError either retries by switching the view and reloading,
 * or shows a dialog with platform strings. Apart from this, probeDuration reads a clip's length
 * with a short-lived MediaPlayer, and a battery broadcast receiver can be registered and
 * unregistered.
 */
package com.alsania.utils.talent.show;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

import java.io.IOException;

public class VideoPlayerHelper implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener {

    private class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only acts when a controller exists; level over scale is turned into tenths, so level
            // 45 of scale 100 gives 4.
            if (controller != null) {
                int level = intent.getIntExtra("level", -1);
                int scale = intent.getIntExtra("scale", -1);

                if (level >= 0 && scale > 0) {
                    int percent = (int) (((float) level / scale) * 10);
                }
            }
        }

    }


    /**
     * Static, shared by every helper, and set true by onCompletion.
     */
    public static boolean isCompleted = false;
    public static String IS_LIVE_EXTRA = "isLive";
    public static String IS_SAVE_EXTRA = "isSave";
    private BatteryReceiver batteryReceiver;

    private Context context;
    private MediaPlayer mediaPlayer;
    private boolean isPaused;

    private PlayerController controller;

    private int savedPosition;

    private Uri videoUri;

    private MyVideoView videoView;

    public static String TITLE_EXTRA = "title";

    public VideoPlayerHelper(Context context, MyVideoView videoView) {
        this.context = context;
        this.videoView = videoView;
    }

    /**
     * Returns the length in whole seconds (95500 ms gives 95) or -1 on any caught failure. The
     * finally block releases the probe player in both cases, after the duration has been read.
     */
    public int probeDuration(Uri uri) {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepare();
            return mediaPlayer.getDuration() / 1000;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        return -1;
    }

    public void registerBatteryReceiver() {
        // The receiver object is created once and reused on every later registration.
        if (batteryReceiver == null) {
            batteryReceiver = new BatteryReceiver();
        }
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver(batteryReceiver, batteryFilter);
    }

    protected void retryPlayback(int duration, int error) {
        // reload the video for these errors
        if (error == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
            videoView.setVideoURI(videoUri);
        } else if (error == 501) {
            videoView.setVideoURI(videoUri);
        }

    }

    public void startPlayback(Uri uri, View frontView) {
        if (uri == null)
            throw new NullPointerException("Uri is null");
        videoUri = uri;
        controller = new PlayerController(context);
        // The helper serves as both next and prev listener, which enables both navigation buttons.
        controller.setPrevNextListeners(this, this);
        controller.attachToView(frontView);
        videoView.setMediaController(controller);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        // The URI is set last, so the controller and all three callbacks are in place before
        // loading starts.
        videoView.setVideoURI(uri);
    }

    public void savePosition() {
        // Nothing is saved while paused, and the view can be null after release.
        if (videoView != null && !isPaused) {
            savedPosition = videoView.getCurrentPosition();
        }
    }


    public void unregisterBatteryReceiver() {
        // Only unregisters when a receiver was created; the field stays set afterwards.
        if (batteryReceiver != null) {
            context.unregisterReceiver(batteryReceiver);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        isCompleted = true;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener; code 8008 and a released view are handled without any other action.
        if (what == 8008
                || videoView == null) {
            return true;
        }
        // switch the view and retry once before showing an error
        if (videoView.canSwitch()) {
            videoView.setSwitch(true);
            retryPlayback(2, MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK);
        } else {
            int messageId;
            if (what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
                messageId = android.R.string.VideoView_error_text_invalid_progressive_playback;
            } else {
                messageId = android.R.string.VideoView_error_text_unknown;
            }
            // The dialog cannot be cancelled, and its button only dismisses it.
            new AlertDialog.Builder(context)
                    .setTitle(android.R.string.VideoView_error_title)
                    .setMessage(messageId)
                    .setPositiveButton(android.R.string.VideoView_error_button,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            }).setCancelable(false).show();
        }
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // A saved position of 0 means start from the beginning.
        if (savedPosition != 0) {
            videoView.seekTo(savedPosition);
        }

        videoView.start();

    }

    /**
     * After this the view and controller are null, so callbacks that use videoView must not arrive
     * later.
     */
    public void release() {
        videoView.stopPlayback();
        videoView = null;
        controller = null;
    }

}
