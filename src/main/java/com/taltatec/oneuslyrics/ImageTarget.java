package com.taltatec.oneuslyrics;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Where a decoded photo goes. A recycled view may wait for another photo by the time this one
 * arrives, so the drawable is set only while the view's tag still names this photo.
 */
public class ImageTarget {
    private final ImageView imageView;
    private final String assetPath;

    public ImageTarget(ImageView imageView, String assetPath) {
        this.imageView = imageView;
        this.assetPath = assetPath;
    }

    void onLoaded(BitmapDrawable drawable) {
        if (assetPath.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
            imageView.setTag(null);
        }
    }
}
