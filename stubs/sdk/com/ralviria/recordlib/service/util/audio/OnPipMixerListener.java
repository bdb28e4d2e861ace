// Stand-in for recordlib's picture-in-picture audio mixer listener
// (com.ralviria.recordlib.service.util.audio.OnPipMixerListener, missing from the tree): mixes the
// second source's audio into each captured buffer and returns the mixed samples.
package com.ralviria.recordlib.service.util.audio;

public interface OnPipMixerListener {
    short[] onPipMixer(short[] data, int count);
}
