/*
 * Stand-in for the ad service: no ad network is reached, so the screens' ad areas stay hidden;
 * reload asks the app's interstitial to load again.
 */
package com.taltatec.oneuslyrics;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.taltatec.oneuslyrics.ads.AdPlacement;

public class AdLoader {

    static InterstitialHelperBase interstitial;

    public static void loadAd(Activity activity, LinearLayout adLayout, AdPlacement placement) {
        hide(adLayout);
    }

    public static void loadContentAd(Activity activity, LinearLayout adLayout) {
        hide(adLayout);
    }

    public static void reload() {
        if (interstitial != null) {
            interstitial.loadAd();
        }
    }

    private static void hide(LinearLayout adLayout) {
        if (adLayout != null) {
            adLayout.setVisibility(View.GONE);
        }
    }
}
