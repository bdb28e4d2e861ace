// Stand-in for recordlib's stream control interface
// (com.ralviria.recordlib.service.streamer.StreamControl, missing from the tree): the one member
// HardwareStreamer implements from it.
package com.ralviria.recordlib.service.streamer;

public interface StreamControl {
    void startPlayer();
}
