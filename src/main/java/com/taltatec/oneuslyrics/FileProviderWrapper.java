package com.taltatec.oneuslyrics;

import android.support.v4.content.FileProvider;

/**
 * A simple wrapper for FileProvider.
 */
public class FileProviderWrapper extends FileProvider {
}
