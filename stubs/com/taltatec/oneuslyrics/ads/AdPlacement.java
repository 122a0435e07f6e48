/*
 * Stand-in for the ad service's placement setting: the app shows no ads, so NONE is the only one.
 */
package com.taltatec.oneuslyrics.ads;

public enum AdPlacement {
    NONE
}
