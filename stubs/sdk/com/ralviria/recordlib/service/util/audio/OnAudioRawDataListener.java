// Stand-in for recordlib's raw audio listener
// (com.ralviria.recordlib.service.util.audio.OnAudioRawDataListener, missing from the tree):
// called on the audio thread with each captured buffer; the returned array replaces the samples.
package com.ralviria.recordlib.service.util.audio;

public interface OnAudioRawDataListener {
    short[] OnAudioRawData(short[] data, int count);
}
