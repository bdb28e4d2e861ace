/*
 * Drives an on-screen playback bar for a video player: play/pause, a per-mille seek bar, elapsed
 * and total time, and a full-screen toggle. attachToView binds the widgets under an anchor view,
 * and setPlayer supplies the PlaybackControl that every update reads. A Handler runs two loops:
 * SHOW_PROGRESS refreshes the time and bar about once per second while the bar is visible and
 * playing, and FADE_OUT hides the bar after a timeout. Dragging the seek bar sets isSeeking, which
 * pauses the refresh loop until the drag ends and the seek is applied. PlayerActivity supplies
 * shared flags for prepared and full-screen state, and it is asked for media info when playback
 * restarts from zero.
 */
package com.alsania.utils.talent.show;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.ui.PlayerActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public class PlayerController {
    /**
     * Static and shared by every controller: when true, the bar is pinned full and the elapsed
     * time shows the duration; a user drag on the seek bar sets it back to false.
     */
    public static boolean isLive = false;
    private ImageButton pauseButton;
    private ImageButton fullscreenButton;
    private ImageButton rewindButton;
    private ImageButton forwardButton;
    private ImageButton nextButton;
    private ImageButton prevButton;
    private LinearLayout controllerLayout;
    private TextView clockText;
    private View anchorView;
    /**
     * Starts true, so the reveal block in showForTimeout is skipped until hide has run once.
     */
    private boolean isShowing = true;
    private boolean isAttached;
    private boolean isSeeking;
    private boolean buttonsHidden;
    private boolean listenersSet;
    private PlaybackControl playerControl;
    private ProgressBar progressBar;
    private TextView durationText;
    private TextView currentTimeText;
    private boolean hasStarted = false;

    public ImageView centerIcon;
    private OnTouchListener touchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only a press while the bar is visible is consumed, and it hides the bar; any other
            // touch returns false so the anchor view's other handling still gets it.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (isShowing == true) {
                    hide();
                    return true;
                }
            }
            return false;
        }
    };

    StringBuilder formatBuilder;
    Formatter formatter;

    private OnClickListener displayModeListener;
    private OnClickListener prevListener;
    private OnClickListener nextListener;

    /**
     * What codes for messageHandler: FADE_OUT hides the bar, SHOW_PROGRESS runs one refresh and
     * may queue the next.
     */
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;

    public interface PlaybackControl {

        void start();

        void seekTo(int milli);

        void pause();

        boolean isPlaying();

        boolean canPause();

        boolean canSeek();

        boolean canSeekForward();

        boolean canSeekBackward();

        int getBufferPercentage();

        int getCurrentPosition();

        int getDuration();
    }

    /**
     * Handler and listeners are set up in field initializers, so the controller has to be built on
     * a thread with a Looper, normally the UI thread.
     */
    public PlayerController(Context context) {
        this.context = context;
        isAttached = true;
    }

    /**
     * Needs formatBuilder and formatter from bindViews. Example: 3725000 ms gives 3725 s, so 5 s,
     * 2 min and 1 h, shown as "1:02:05"; 65000 ms gives "01:05" because hours is 0.
     */
    private String formatTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // Formatter appends to the shared builder, so it is cleared before each use or earlier
        // text would stay in the result.
        formatBuilder.setLength(0);
        return hours > 0 ? formatter
                .format("%d:%02d:%02d", Integer.valueOf(hours), Integer.valueOf(minutes),
                        Integer.valueOf(seconds)).toString() : formatter
                .format("%02d:%02d", Integer.valueOf(minutes), Integer.valueOf(seconds)).toString();
    }

    private void bindViews(View bindView) {
        pauseButton = (ImageButton) bindView.findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.requestFocus();
            pauseButton.setOnClickListener(playPauseListener);
        }

        controllerLayout = (LinearLayout) bindView.findViewById(R.id.ll_controller_show);

        fullscreenButton = (ImageButton) bindView.findViewById(R.id.diaplay_mode);
        if (fullscreenButton != null) {
            fullscreenButton.setOnClickListener(displayModeClickListener);
        }

        progressBar = (ProgressBar) bindView.findViewById(R.id.mediacontroller_progress);
        if (progressBar != null) {
            if (progressBar instanceof SeekBar) {
                SeekBar seeker = (SeekBar) progressBar;
                seeker.setOnSeekBarChangeListener(seekBarListener);
            }
            // The bar works in per-mille of the duration, and updateProgress and the seek listener
            // both scale against this 1000.
            progressBar.setMax(1000);
        }

        durationText = (TextView) bindView.findViewById(R.id.time);
        currentTimeText = (TextView) bindView.findViewById(R.id.time_current);
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        updateNavButtons();
    }

    private void updateButtonEnabled() {
        try {
            // Buttons are only ever disabled here, never re-enabled, and this needs playerControl
            // set.
            if (pauseButton != null && !playerControl.canPause()) {
                pauseButton.setEnabled(false);
            }
            if (forwardButton != null && !playerControl.canSeekForward()) {
                forwardButton.setEnabled(false);
            }
            if (rewindButton != null && !playerControl.canSeekBackward()) {
                rewindButton.setEnabled(false);
            }
        } catch (IncompatibleClassChangeError ex) {
            // An implementation without these methods leaves the buttons enabled.
        }
    }

    private void updateClock() {
        if (clockText != null) {
            clockText.setText(clockFormat.format(new Date(System.currentTimeMillis())));
        }
    }

    private SimpleDateFormat clockFormat;

    private Context context;

    /**
     * Returns the position it read in milliseconds, or 0 when there is no player or a drag is in
     * progress, so the bar is not moved under the user's finger.
     */
    private int updateProgress() {
        int position = 0;
        if (playerControl != null && !isSeeking) {
            position = playerControl.getCurrentPosition();
            int duration = playerControl.getDuration();

            // hasStarted records that playback had moved past zero; if the position reads 0 again,
            // PlayerActivity is asked once for media info and the flag is cleared until playback
            // moves again.
            if (position == 0 && hasStarted) {
                if (context instanceof PlayerActivity) {
                    ((PlayerActivity) context).requestMediaInfo();
                }
                hasStarted = false;
            }

            if (position != 0) {
                hasStarted = true;
            }
            if (progressBar != null) {
                // Example: position 30000 and duration 120000 give 30000 * 1000 / 120000 = 250 on
                // the 0–1000 bar. With a duration of 0 the main progress is left unchanged.
                if (duration > 0) {
                    // use long to avoid overflow
                    long pos = position * 1000L / duration;
                    if (isLive) {
                        pos = 1000; // a live stream always shows the full length
                        position = duration;
                    }
                    progressBar.setProgress((int) pos);
                }
                int percent = playerControl.getBufferPercentage();
                // The buffer percentage of 0–100 is scaled by 10 to fit the same 0–1000 range, so
                // 45% becomes 450.
                progressBar.setSecondaryProgress(percent * 10);
            }

            if (durationText != null) {
                durationText.setText(formatTime(duration));
            }
            if (currentTimeText != null) {
                currentTimeText.setText(formatTime(position));
            }
        }
        return position;
    }

    /**
     * Needs playerControl set. The center icon is hidden while playing and shown when paused only
     * once PlayerActivity reports the video prepared.
     */
    private void updatePlayPauseButton() {
        if (anchorView != null && pauseButton != null) {
            if (playerControl.isPlaying()) {
                if (centerIcon != null) {
                    centerIcon.setVisibility(View.GONE);
                }
                pauseButton.setImageResource(R.drawable.ic_media_pause);
            } else {
                pauseButton.setImageResource(R.drawable.ic_media_play);
                if (PlayerActivity.isPrepared) {
                    if (centerIcon != null) {
                        centerIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    private void updateFullscreenButton() {
        if (anchorView != null && fullscreenButton != null) {
            // Picks the button background from the static PlayerActivity.isFullScreen flag, not
            // from any state of this class.
            if (PlayerActivity.isFullScreen) {
                fullscreenButton.setBackgroundResource(R.drawable.btn_full_screen_normal);
            } else {
                fullscreenButton.setBackgroundResource(R.drawable.btn_original_size_normal);
            }
        }
    }

    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int position;
            switch (msg.what) {
                case FADE_OUT:
                    hide();
                    break;
                case SHOW_PROGRESS:
                    position = updateProgress();
                    // The loop continues only while not dragging, visible and playing. The delay
                    // lines up with the next whole second of media time: position 12345 gives 1000
                    // - 345 = 655 ms.
                    if (!isSeeking && isShowing && playerControl.isPlaying()) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        sendMessageDelayed(msg, 1000 - (position % 1000));
                    }
                    break;
            }
        }
    };

    private void updateNavButtons() {
        // Each navigation button is enabled only when its listener is non-null.
        if (prevButton != null || nextButton != null) {
            if (prevButton != null) {
                prevButton.setOnClickListener(prevListener);
                prevButton.setEnabled(prevListener != null);
            }
            if (nextButton != null) {
                nextButton.setOnClickListener(nextListener);
                nextButton.setEnabled(nextListener != null);
            }
        }
    }

    OnClickListener playPauseListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            doPauseResume();
            // After toggling, the bar stays up for three more seconds.
            showForTimeout(3000);

        }
    };

    /**
     * Binds the widgets under the anchor view, and the touch listener lets a tap on it hide the
     * bar; the same view is returned.
     */
    public View attachToView(View view) {

        anchorView = view;
        bindViews(anchorView);

        view.setOnTouchListener(touchListener);

        return anchorView;
    }

    public void show() {
        showForTimeout(3000);
    }

    /**
     * Show the controller on screen. It will go away automatically after
     * 'timeout' milliseconds of inactivity.
     *
     * @param timeout The timeout in milliseconds. Use 0 to show the controller
     *                until hide() is called.
     */
    public void showForTimeout(int timeout) {
        Log.d("show", "show");
        if (!isShowing && anchorView != null) {
            updateProgress();
            updateClock();
            if (pauseButton != null) {
                pauseButton.requestFocus();
            }
            updateButtonEnabled();
            controllerLayout.setVisibility(View.VISIBLE);
            isShowing = true;
        }

        // These steps run on every call, even when the bar was already visible: the icon is
        // refreshed and one extra progress refresh is queued.
        updatePlayPauseButton();

        messageHandler.sendEmptyMessage(SHOW_PROGRESS);

        Message msg = messageHandler.obtainMessage(FADE_OUT);
        // Each timed show removes the pending fade and queues a new one, so the timeout counts
        // from the last call. With timeout 0 no fade is queued, and one already queued is left in
        // place.
        if (timeout != 0) {
            messageHandler.removeMessages(FADE_OUT);
            messageHandler.sendMessageDelayed(msg, timeout);
        }
    }

    public void setDisplayModeListener(OnClickListener listener) {
        displayModeListener = listener;
    }

    /**
     * The next listener comes first. listenersSet and the enabling happen at once if the
     * controller is already attached, otherwise bindViews picks them up later.
     */
    public void setPrevNextListeners(OnClickListener next, OnClickListener prev) {
        nextListener = next;
        prevListener = prev;
        listenersSet = true;

        if (anchorView != null) {
            updateNavButtons();
            if (nextButton != null && !buttonsHidden) {
                nextButton.setVisibility(View.VISIBLE);
            }
            if (prevButton != null && !buttonsHidden) {
                prevButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Clicking the center icon toggles playback in the same way as the pause button.
     */
    public void setCenterIcon(ImageView imageView) {
        centerIcon = imageView;
        if (centerIcon != null) {
            centerIcon.requestFocus();
            centerIcon.setOnClickListener(playPauseListener);
        }
    }

    private OnClickListener displayModeClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            showForTimeout(3000);
            displayModeListener.onClick(v);
            updateFullscreenButton();
        }
    };

    OnSeekBarChangeListener seekBarListener = new OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // A one-hour timeout keeps the bar up during the drag; isSeeking and removing
            // SHOW_PROGRESS stop the refresh loop from moving the thumb.
            showForTimeout(60 * 60 * 1000);
            isSeeking = true;
            messageHandler.removeMessages(SHOW_PROGRESS);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // Only user drags update the time label; no seek happens until the drag ends. Example:
            // duration 200000 and progress 250 give 50000 ms, shown as "00:50".
            if (fromUser) {
                isLive = false;
                // set the seeked time
                long duration = playerControl.getDuration();
                long newposition = (duration * progress) / 1000L;
                if (currentTimeText != null) {
                    currentTimeText.setText(formatTime((int) newposition));
                }
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            isSeeking = false;
            // When seeking is not allowed, the thumb jumps back to 0; otherwise the per-mille
            // progress is turned back into milliseconds with long arithmetic before the seek.
            if (!playerControl.canSeek()) {
                bar.setProgress(0);
            } else {
                long duration = playerControl.getDuration();
                long newposition = (duration * bar.getProgress()) / 1000L;
                playerControl.seekTo((int) newposition);
            }
            updateProgress();
            updatePlayPauseButton();
            showForTimeout(3000);
            // Restarts the refresh loop that onStartTrackingTouch stopped.
            messageHandler.sendEmptyMessage(SHOW_PROGRESS);
        }
    };

    /**
     * MyVideoView is stored as the PlaybackControl that every refresh, toggle and seek reads, so
     * it must be set before those run.
     */
    public void setPlayer(MyVideoView player) {
        playerControl = player;
        updatePlayPauseButton();
        updateFullscreenButton();
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void hide() {
        if (anchorView == null)
            return;

        // Hiding also stops the progress loop; showForTimeout restarts it.
        if (isShowing) {
            try {
                messageHandler.removeMessages(SHOW_PROGRESS);
                controllerLayout.setVisibility(View.GONE);
            } catch (IllegalArgumentException ex) {
                Log.w("MediaController", "already removed");
            }
            isShowing = false;
        }
    }

    /**
     * Toggles from the player's current state, so a double call returns to the original state.
     */
    public void doPauseResume() {
        if (playerControl.isPlaying()) {
            playerControl.pause();
        } else {
            playerControl.start();
        }
        updatePlayPauseButton();
    }

    private OnClickListener rewindClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Steps back five seconds from the current position, for example from 12000 to 7000
            // ms.
            int pos = playerControl.getCurrentPosition();
            pos -= 5000;
            playerControl.seekTo(pos);
            updateProgress();

            showForTimeout(3000);
        }
    };

}
