package com.dratetia.support.downloader.util;

import java.io.Closeable;
import java.io.IOException;

public final class IoUtils {

    /**
     * Closes a stream or a file, ignoring null and IOException.
     */
    public static void closeQuietly(Closeable closeable) {
        // Lets callers close a stream that was never opened without checking first.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
