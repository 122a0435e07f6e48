package com.taltatec.oneuslyrics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The two ways to hand a photo to the system for the wallpaper: an app that takes it through
 * "Set as" (ACTION_ATTACH_DATA), and the system's own set-wallpaper screen.
 */
public class WallpaperUtils {

    /**
     * True when some app takes an image through "Set as".
     */
    public static boolean isSetAsPreferred() {
        Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*");
        return resolves(setAs);
    }

    /**
     * True when the system's set-wallpaper screen exists.
     */
    public static boolean hasSetAsFallback() {
        return resolves(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    public static void showSetAsFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    private static boolean resolves(Intent intent) {
        Context context = AndromoApplication.getInstance();
        return intent.resolveActivity(context.getPackageManager()) != null;
    }
}
