package com.taltatec.oneuslyrics;

/**
 * The states that audio playback broadcasts report.
 */
public class AudioPlayerStates {

    public enum PlaybackState {
        Preparing,
        Playing,
        Paused,
        Stopped
    }
}
