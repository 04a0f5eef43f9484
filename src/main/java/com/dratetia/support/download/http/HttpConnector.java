package com.dratetia.support.download.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens the GET request of a download; redirects are left to the caller.
 */
public final class HttpConnector {

    /**
     * @param start the first byte wanted; above 0 a Range request resumes from it
     */
    public static HttpURLConnection openConnection(String url, long start) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed here so the caller can count hops; a redirect loop ends with
        // error code 10 in the tests.
        connection.setInstanceFollowRedirects(false);
        if (start > 0) {
            // The open-ended form asks for everything from byte start to the end, e.g.
            // "bytes=400-".
            connection.setRequestProperty("Range", "bytes=" + start + "-");
        }
        return connection;
    }
}
