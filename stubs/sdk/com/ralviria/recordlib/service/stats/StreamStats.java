// Stand-in for recordlib's stream statistics (com.ralviria.recordlib.service.stats.StreamStats,
// missing from the tree): KSYStreamer holds one and hands it to StatsSession.init; nothing of it
// is called, so the stand-in has no members.
package com.ralviria.recordlib.service.stats;

public class StreamStats {
}
