package com.taltatec.oneuslyrics;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app's screens through the interstitial, which runs the start at once when it shows
 * no ad.
 */
public class Navigator {

    private static final InterstitialHelperBase interstitial = new InterstitialHelper();

    static {
        AdLoader.interstitial = interstitial;
    }

    public static void startActivity(final Activity activity, final Intent intent) {
        interstitial.show(activity, new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
    }
}
