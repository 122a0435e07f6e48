/*
 * Stand-in for the interstitial ad service: no ad is ever loaded or shown, so the action handed
 * to show runs at once.
 */
package com.taltatec.oneuslyrics;

import android.app.Activity;

public class InterstitialHelper extends InterstitialHelperBase {

    @Override
    protected boolean shouldShow(Activity activity) {
        return false;
    }

    @Override
    protected boolean isLoaded() {
        return false;
    }

    @Override
    protected boolean isAdAvailable() {
        return false;
    }

    @Override
    protected ShowTiming getShowTiming() {
        return ShowTiming.RUN_ON_CLOSED_OR_FAILED;
    }

    @Override
    protected boolean showAd(Activity activity) {
        return false;
    }

    @Override
    protected void loadAd() {
    }
}
