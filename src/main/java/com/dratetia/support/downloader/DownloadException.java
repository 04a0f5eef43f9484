package com.dratetia.support.downloader;

/**
 * A failed download; the error code tells which step failed (9 incomplete, 10 too many redirects,
 * 11 no space, 12 error status, 14 IO, 15 other).
 */
public class DownloadException extends Exception {

    /**
     * Stays 0 after the message-only constructor, which is none of the listed codes.
     */
    private int errorCode;

    public DownloadException(String message) {
        super(message);
    }

    public DownloadException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
