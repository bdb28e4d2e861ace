/*
 * Runs on the streamer's executor: it flushes the recorder and then clears the streamer's
 * streaming flag.
 */
package com.ralviria.recordlib.service.core;

class FlushTask implements Runnable
{
    final HardwareStreamer streamer;

    FlushTask(HardwareStreamer streamer)
    {
        this.streamer = streamer;
    }

    @Override
    public void run()
    {
        streamer.recorder.flush();
        // The flag is cleared after the flush, so later unforced flushStats calls return false.
        streamer.streaming = false;
    }
}
