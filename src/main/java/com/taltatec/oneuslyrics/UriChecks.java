package com.taltatec.oneuslyrics;

import android.net.Uri;

/**
 * Questions the HTML screens ask about a link before they route it.
 */
public final class UriChecks {

    public static boolean isAppUri(Uri uri) {
        return "andromo".equalsIgnoreCase(uri.getScheme());
    }

    /**
     * Decoded, so that a toast shows the link as the page wrote it rather than its escapes.
     */
    public static String getDisplayUrl(Uri uri) {
        return Uri.decode(uri.toString());
    }

    /**
     * A toast has room for about one line, so a long link is cut to 60 characters.
     */
    public static String formatForDisplay(String url) {
        String text = url.trim();
        if (text.length() <= 60) {
            return text;
        }
        return text.substring(0, 59) + "\u2026";
    }

    /**
     * Web pages and the bundled asset pages stay in the WebView even when other links are
     * handed to outside apps.
     */
    public static boolean shouldLoadInWebView(Uri uri) {
        String scheme = uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)
                || "file".equalsIgnoreCase(scheme);
    }

    public static String getPhoneNumber(Uri uri) {
        return uri.getSchemeSpecificPart();
    }
}
