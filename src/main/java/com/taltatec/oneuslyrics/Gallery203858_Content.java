/*
 * Shows one gallery photo at full size, loaded from the assets through ImageCache, with Up leading
 * back to the grid screen.
 */
package com.taltatec.oneuslyrics;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * One photo of Gallery203858 at full size: the one at extra "index_position".
 */
public class Gallery203858_Content extends AndromoActivity {

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_detail_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery203858_activity_title);

        String[] photoFiles = getResources().getStringArray(R.array.Gallery203858_photo_files);
        // The extra defaults to 0, so an intent without it shows the first photo; an index past
        // the end of the array throws.
        String photo = "Gallery203858/gallery_2/" + photoFiles[getIntent().getIntExtra("index_position", 0)];
        ImageView photoView = findViewById(R.id.photo);
        // Tagging before the load lets ImageTarget recognise this photo when a decode finishes
        // later.
        photoView.setTag(photo);
        BitmapDrawable drawable = ImageCache.getInstance(this).loadBitmap(photo, new ImageTarget(photoView, photo));
        // A cache hit returns at once and ImageTarget is never called, so the tag is cleared here
        // instead.
        if (drawable != null) {
            photoView.setImageDrawable(drawable);
            photoView.setTag(null);
        }
    }

    @Override
    protected boolean isParentReachable() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // onOptionsItemSelected starts this first entry when Up is tapped.
        return new String[]{"com.taltatec.oneuslyrics.Gallery203858"};
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }
}
