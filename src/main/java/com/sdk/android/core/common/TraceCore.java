/*
 * Holds a process-wide string cache and a blocking form-encoded POST. post encodes every map
 * entry, writes the body, reads the whole response from the input stream (or from the error stream
 * for statuses of 400 and above) and passes the status and body to the callback. Any exception
 * goes to the callback through dispatchError instead, carrying REQUEST_FAILED and the exception's
 * message. The cache is a synchronized map, so threads can share it.
 */
package com.sdk.android.core.common;

import com.sdk.android.core.data.RequestResult;
import network.ResultCallback;
import trace.TraceConfig;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide cache and the HTTP POST that the trace tasks send through.
 */
public class TraceCore {
    /**
     * Code given to the callback when a request cannot be sent or read.
     */
    public static final int REQUEST_FAILED = -100;
    // Values may be null, as a GL string can be.
    private static final Map<String, String> cache = Collections.synchronizedMap(new HashMap<String, String>());

    public static void putCache(final String key, final String value) {
        // Overwrites any earlier value for the key; HashMap accepts a null value.
        cache.put(key, value);
    }

    public static String getCache(final String key) {
        // Returns null both for a missing key and for a key that was stored with null.
        return cache.get(key);
    }

    /**
     * Posts the map form-encoded on the calling thread and hands the callback the response's
     * status and body; netType names the route ("wf" default, "cl" cellular) for the log.
     */
    public static void post(final String url, final Map params, final ResultCallback callback, final String netType) {
        final RequestResult result;
        try {
            final StringBuilder body = new StringBuilder();
            for (final Object entry : params.entrySet()) {
                final Map.Entry e = (Map.Entry) entry;
                // The separator goes before every pair except the first, so {id: "a b&c"} becomes
                // id=a+b%26c.
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
            final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts use the same configured value; when one expires the call throws and
            // ends on the REQUEST_FAILED path.
            connection.setConnectTimeout(TraceConfig.getInstance().timeoutMillis);
            connection.setReadTimeout(TraceConfig.getInstance().timeoutMillis);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            final int code = connection.getResponseCode();
            // getErrorStream can return null, which the check below handles; the body then stays
            // empty.
            final InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                final byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) {
                    bytes.write(buf, 0, n);
                }
                in.close();
            }
            connection.disconnect();
            result = new RequestResult(code, bytes.toString("UTF-8"));
        } catch (Exception e) {
            Log.e("ShareTrace", "post by " + netType + " failed. msg=" + e.getMessage());
            dispatchError(callback, REQUEST_FAILED, e.getMessage());
            return;
        }
        // The callback runs outside the try, so an exception it throws is not turned into a
        // REQUEST_FAILED result.
        if (callback != null) {
            callback.onResult(result);
        }
    }

    public static void dispatchError(final ResultCallback callback, final int code, final String message) {
        if (callback != null) {
            callback.onResult(new RequestResult(code, message));
        }
    }
}
