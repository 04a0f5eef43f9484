package com.sdk.android.core.data;

/**
 * One request's outcome: the HTTP status, or a negative error code, and the response body.
 */
public class RequestResult {
    public int code;
    /**
     * Holds the error message instead of a body when code is negative.
     */
    public String data;

    public RequestResult(final int code, final String data) {
        this.code = code;
        this.data = data;
    }
}
