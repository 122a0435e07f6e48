package com.taltatec.oneuslyrics;

/**
 * The largest bitmap a hardware canvas takes, as MaxTextureSizeLinearLayout recorded it; 0 until
 * then.
 */
public final class TextureLimits {
    static int maxWidth;
    static int maxHeight;

    private TextureLimits() {
    }
}
