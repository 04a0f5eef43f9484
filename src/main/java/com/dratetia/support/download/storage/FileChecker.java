/*
 * Declares the storage checks a download runs with: file completeness, free space and creating the
 * save directory.
 */
package com.dratetia.support.download.storage;

import com.dratetia.support.download.entity.DownloadInfo;

import java.io.File;

/**
 * Storage rules a download relies on.
 */
public interface FileChecker {

    boolean isComplete(File file, DownloadInfo downloadInfo);

    boolean hasEnoughSpace(File file, long space);

    boolean createDirectory(String path);
}
