/*
 * Works out the pixel spacing once, in the constructor, and returns it as each item's offset.
 */
package com.taltatec.oneuslyrics;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Puts the same spacing, given in dp, on every side of each item.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public SpacingDecoration(Context context, float dp) {
        // 4 dp at density 2.625 is 10.5, which Math.round makes 11 px.
        spacing = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Neighbours' offsets add up, so two items sit twice the spacing apart.
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
