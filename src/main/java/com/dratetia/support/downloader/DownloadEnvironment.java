package com.dratetia.support.downloader;

import com.dratetia.support.download.storage.FileChecker;
import com.dratetia.support.download.storage.FileNameGenerator;

/**
 * The storage rules a download runs with: how files are checked and how they are named.
 */
public class DownloadEnvironment {

    private final FileChecker fileChecker;

    private final FileNameGenerator fileNameGenerator;

    /**
     * DownloadTask uses both parts before starting, to find an already complete file, and passes
     * the same instance to the downloader.
     */
    public DownloadEnvironment(FileChecker fileChecker, FileNameGenerator fileNameGenerator) {
        this.fileChecker = fileChecker;
        this.fileNameGenerator = fileNameGenerator;
    }

    public FileChecker getFileChecker() {
        return fileChecker;
    }

    public FileNameGenerator getFileNameGenerator() {
        return fileNameGenerator;
    }
}
