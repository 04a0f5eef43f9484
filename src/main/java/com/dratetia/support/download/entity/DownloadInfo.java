package com.dratetia.support.download.entity;

/**
 * One resource to download; a total length of 0 is not yet known, -1 is an unknown size.
 */
public class DownloadInfo {

    private final String url;

    private final String savePath;

    /**
     * Stays 0 until a download sets it; the tests see -1 after a response that sent no content
     * length.
     */
    private long totalLength;

    public DownloadInfo(String url, String savePath) {
        this.url = url;
        this.savePath = savePath;
    }

    public String getUrl() {
        return url;
    }

    public String getSavePath() {
        return savePath;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }
}
