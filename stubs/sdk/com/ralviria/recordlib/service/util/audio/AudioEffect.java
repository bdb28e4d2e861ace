// Stand-in for recordlib's native voice effect (pitch, speed and tempo)
// (com.ralviria.recordlib.service.util.audio.AudioEffect, missing from the tree), a native audio
// engine: it keeps the settings and passes the samples through unchanged.
package com.ralviria.recordlib.service.util.audio;

public class AudioEffect {
    private final int sampleRate;
    private final int channels;
    private float pitchSemiTones;
    private float speed;
    private float tempo;
    private short[] samples = new short[0];
    private int sampleCount;

    public AudioEffect(int sampleRate, int channels) {
        this.sampleRate = sampleRate;
        this.channels = channels;
    }

    public void create() {
        sampleCount = 0;
    }

    public void setPitchSemiTones(float pitchSemiTones) {
        this.pitchSemiTones = pitchSemiTones;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setTempo(float tempo) {
        this.tempo = tempo;
    }

    public void putData(short[] data, int count) {
        if (samples.length < count) {
            samples = new short[count];
        }
        System.arraycopy(data, 0, samples, 0, count);
        sampleCount = count;
    }

    /** Copies back what the last putData gave, up to count samples. */
    public int getData(short[] data, int count) {
        int n = Math.min(count, sampleCount);
        System.arraycopy(samples, 0, data, 0, n);
        return n;
    }

    public void destroy() {
        samples = new short[0];
        sampleCount = 0;
    }
}
