package com.taltatec.oneuslyrics;

/**
 * Told which photo of the grid was tapped.
 */
public interface PhotoSelectListener {
    void onPhotoSelected(int index);
}
