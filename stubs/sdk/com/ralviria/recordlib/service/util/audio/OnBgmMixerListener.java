// Stand-in for recordlib's background music mixer listener
// (com.ralviria.recordlib.service.util.audio.OnBgmMixerListener, missing from the tree): mixes
// music into each captured buffer and returns the mixed samples.
package com.ralviria.recordlib.service.util.audio;

public interface OnBgmMixerListener {
    short[] onBgmMixer(short[] data, int count);
}
