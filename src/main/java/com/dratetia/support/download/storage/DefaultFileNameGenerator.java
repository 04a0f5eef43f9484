package com.dratetia.support.download.storage;

import android.net.Uri;

/**
 * Names the file after the last segment of its URL's path.
 */
public class DefaultFileNameGenerator implements FileNameGenerator {

    @Override
    public String generate(String url) {
        return Uri.parse(url).getLastPathSegment();
    }
}
