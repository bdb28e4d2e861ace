/*
 * Draws the current local date and time as a text bitmap through the owning KSYStreamer's streamer
 * on each Timer tick.
 */
package com.ralviria.recordlib.service.core;

import android.graphics.Bitmap;

import com.ralviria.recordlib.service.util.TextBitmapUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimerTask;

class TimeOverlayTask extends TimerTask {
    final KSYStreamer streamer;
    TimeOverlayTask(KSYStreamer streamer)
    {
        super();
        this.streamer = streamer;
    }

    @Override
    public void run()
    {
        // The switch is checked on every tick, so the overlay can be toggled without cancelling
        // the timer.
        if (streamer.showTimestamp)
        {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String fixedTime = format.format(new Date());
            Bitmap timeBitmap = TextBitmapUtils.createTextBitmap(fixedTime, streamer.fontSize, 32.0F);
            streamer.streamer.drawOverlay(timeBitmap, streamer.overlayX, streamer.overlayY, streamer.overlayScale, streamer.overlayAlpha);
            // A new bitmap is built and recycled each tick, so none is kept between runs.
            timeBitmap.recycle();
        }
    }
}
