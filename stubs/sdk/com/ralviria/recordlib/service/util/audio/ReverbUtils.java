// Stand-in for recordlib's native reverb (com.ralviria.recordlib.service.util.audio.ReverbUtils,
// missing from the tree), a native audio engine: handles are plain numbers and process returns
// the samples unchanged.
package com.ralviria.recordlib.service.util.audio;

public class ReverbUtils {
    private static long nextHandle = 1;

    public static synchronized long create(int sampleRate) {
        return nextHandle++;
    }

    public static void setLevel(long handle, int level) {
    }

    public static short[] process(long handle, short[] data, int count) {
        return data;
    }

    public static void delete(long handle) {
    }
}
