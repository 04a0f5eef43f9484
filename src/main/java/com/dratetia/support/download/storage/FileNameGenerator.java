package com.dratetia.support.download.storage;

/**
 * Gives the name a downloaded file is saved under.
 */
public interface FileNameGenerator {

    /**
     * DownloadTask uses the result as a child of the save path.
     */
    String generate(String url);
}
