// Stand-in for recordlib's streaming engine (com.ralviria.recordlib.service.streamer.StreamerEngine,
// missing from the tree): KSYStreamer holds one and hands it to StatsReporter.onStreamStopped;
// nothing of it is called, so the stand-in has no members.
package com.ralviria.recordlib.service.streamer;

public class StreamerEngine {
}
