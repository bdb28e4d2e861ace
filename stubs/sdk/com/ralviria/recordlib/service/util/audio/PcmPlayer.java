// Stand-in for recordlib's PCM monitor player (com.ralviria.recordlib.service.util.audio.PcmPlayer,
// missing from the tree), an audio output device: it accepts the samples MicrophoneEncoder plays
// back to the anchor and plays nothing.
package com.ralviria.recordlib.service.util.audio;

public class PcmPlayer {
    private boolean playing;

    public void play(short[] data) {
        playing = true;
    }

    public void stop() {
        playing = false;
    }

    public void release() {
        playing = false;
    }
}
