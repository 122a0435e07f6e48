package com.taltatec.oneuslyrics;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

/**
 * Intents shared by the screens: opening links and store pages, and the device's wallpaper
 * support.
 */
public class IntentUtils {

    static final String PLAY_STORE_PACKAGE = "com.android.vending";
    static final String AMAZON_STORE_PACKAGE = "com.amazon.venezia";

    /**
     * Views the URL. Throws ActivityNotFoundException when no app takes it.
     */
    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Views the link; false when no app takes it, so the caller can say so.
     */
    public static boolean tryOpenUri(Activity activity, Uri uri) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * The intent that writes a text message for an sms: or smsto: link. Messaging apps take the
     * text from the "sms_body" extra, not from a ?body= query, so the query is moved there.
     */
    public static Intent createIntent(Uri uri, String scheme) {
        String part = uri.getEncodedSchemeSpecificPart();
        int queryStart = part.indexOf('?');
        String number = queryStart < 0 ? part : part.substring(0, queryStart);
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(scheme, Uri.decode(number), null));
        if (queryStart >= 0) {
            for (String param : part.substring(queryStart + 1).split("&")) {
                if (param.startsWith("body=")) {
                    intent.putExtra("sms_body", Uri.decode(param.substring("body=".length())));
                }
            }
        }
        return intent;
    }

    /**
     * Views url; when no app takes it, views fallbackUrl instead, and says so when no app takes
     * that either.
     */
    public static void openUrlWithFallback(Context context, String url, String fallbackUrl) {
        try {
            openUrl(context, url);
        } catch (ActivityNotFoundException e) {
            try {
                openUrl(context, fallbackUrl);
            } catch (ActivityNotFoundException again) {
                Toast.makeText(context, R.string.no_app_found_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * True when the app was installed by the Amazon store.
     */
    public static boolean isAmazonStore() {
        Context context = AndromoApplication.getInstance();
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return AMAZON_STORE_PACKAGE.equals(installer);
    }

    /**
     * The id that amzn://apps/ takes for a details link, or "" when the sublink has none.
     */
    public static String extractAmazonId(String sublink) {
        String prefix = "details?id=";
        if (sublink.startsWith(prefix) && sublink.length() > prefix.length()) {
            return "android?p=" + sublink.substring(prefix.length());
        }
        return "";
    }

    public static boolean isPlayStoreInstalled() {
        try {
            AndromoApplication.getInstance().getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The market link that the Play Store opens for the sublink.
     */
    public static String resolvePlayStoreLink(Context context, String sublink) {
        return "market://" + sublink;
    }

    /**
     * True when the device offers no wallpaper to set. Each question is asked only on the API
     * level that has it (23 and 24); below them a wallpaper can always be set.
     */
    public static boolean isWallpaperDisabled() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(AndromoApplication.getInstance());
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !wallpaperManager.isWallpaperSupported()
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !wallpaperManager.isSetWallpaperAllowed();
    }
}
