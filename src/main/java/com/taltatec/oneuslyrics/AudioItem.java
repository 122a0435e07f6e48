/*
 * Parcels as an empty item: writeToParcel writes nothing and createFromParcel reads nothing back,
 * so each item unparcelled from a broadcast is a new instance holding no state.
 */
package com.taltatec.oneuslyrics;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The item that an audio playback broadcast carries.
 */
public class AudioItem implements Parcelable {

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel source) {
            return new AudioItem();
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
