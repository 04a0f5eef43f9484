/*
 * Stateless file checks for a download: completeness by size, free space in a file's parent
 * directory, and directory creation.
 */
package com.dratetia.support.download.storage;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.StatFs;

import com.dratetia.support.download.entity.DownloadInfo;

import java.io.File;

public class DefaultFileChecker implements FileChecker {

    @Override
    public boolean isComplete(File file, DownloadInfo downloadInfo) {
        // An unknown total (-1) counts as complete, since there is no length to compare; otherwise
        // a 1000-byte file passes against a total of 1000 and a 999-byte file fails.
        if (downloadInfo.getTotalLength() == -1) {
            return true;
        }
        if (file.exists() && file.isFile()) {
            return file.length() == downloadInfo.getTotalLength();
        } else {
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public boolean hasEnoughSpace(File file, long space) {
        // The parent is cut at the last '/', so the path must contain one; the comparisons are
        // strict, so free space exactly equal to the request is not enough.
        File parentDir = new File(file.getPath().substring(0, file.getPath().lastIndexOf('/')));
        // API 9 and later read usable space directly; older versions multiply block size by
        // available blocks, widened to long so the product cannot overflow int.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return parentDir.getUsableSpace() > space;
        }
        StatFs statFs = new StatFs(parentDir.getPath());
        return (long) statFs.getBlockSize() * statFs.getAvailableBlocks() > space;
    }

	@Override
	public boolean createDirectory(String path) {
		File file = new File(path);
		// Returns true for any existing path, even a regular file rather than a directory.
		return file.exists() || file.mkdirs();
	}
}
