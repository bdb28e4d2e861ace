// Stand-in for recordlib's stream settings (com.ralviria.recordlib.service.core.RecordConfig,
// missing from the tree): holds the values that the streamers, encoders, muxer, camera code and
// camera view read. Plain settings holder; the defaults are a small portrait live stream.
package com.ralviria.recordlib.service.core;

public class RecordConfig {
    private String url;
    // 0 to 3 as CameraUtil reads it: 360x640, 480x856, 540x960, 720x1280
    private int videoResolution = 0;
    private final int frameRate = 15;
    private final int iFrameIntervalMs = 3000;
    private final int audioSampleRate = 44100;
    private int audioChannels = 1;
    // kbps; MicrophoneEncoder multiplies it by 1000
    private final int audioBitrate = 48;
    private final boolean cameraCapture = true;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getVideoResolution() {
        return videoResolution;
    }

    public void setVideoResolution(int videoResolution) {
        this.videoResolution = videoResolution;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getIFrameIntervalMs() {
        return iFrameIntervalMs;
    }

    public int getAudioSampleRate() {
        return audioSampleRate;
    }

    public int getAudioChannels() {
        return audioChannels;
    }

    public void setAudioChannels(int audioChannels) {
        this.audioChannels = audioChannels;
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }

    public boolean isCameraCapture() {
        return cameraCapture;
    }

}
