/*
 * Stand-in for the ad service's settings: the theme is the application's own and content ads
 * would start at the first item.
 */
package com.taltatec.oneuslyrics;

import android.content.Context;

public class AdSettings {

    public static int getThemeId(Context context) {
        return context.getApplicationInfo().theme;
    }

    public static int getStartIndex(Context context) {
        return 0;
    }
}
