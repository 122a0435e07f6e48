package com.taltatec.oneuslyrics;

/**
 * When InterstitialHelperBase runs the caller's action, relative to the ad.
 */
public enum ShowTiming {
    RUN_BEFORE_SHOWING,
    RUN_AFTER_SHOWING,
    RUN_ON_CLOSED,
    RUN_ON_CLOSED_OR_FAILED
}
