package com.taltatec.oneuslyrics;

import android.net.Uri;

/**
 * The URIs that the HTML screens hand to other apps. The int each caller passes is kept as
 * given and does not change the result.
 */
public final class UriIntentFactory {

    /**
     * The tel: URI for the number; fromParts escapes what a plain "tel:" + number would break
     * on (such as '#').
     */
    public static Uri buildUri(String number, int code) {
        return Uri.fromParts("tel", number, null);
    }

    /**
     * The link to launch: the link itself.
     */
    public static Uri buildUri(Uri uri, int code) {
        return uri;
    }

    /**
     * The link that an outside app is asked to view: the link itself.
     */
    public static Uri toExternalUri(Uri uri) {
        return uri;
    }
}
