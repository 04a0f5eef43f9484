/*
 * Gives every DownloadListener callback an empty body, so a caller can subclass it and override
 * only the events it needs; nothing is recorded or forwarded.
 */
package com.dratetia.support.download.listener;

import com.dratetia.support.downloader.DownloadException;
import com.dratetia.support.download.entity.DownloadInfo;

import java.io.File;

/**
 * onComplete and onVerify keep their throws clause but never throw here, so an override may throw
 * DownloadException without changing the signature.
 */
public class DownloadListenerAdapter implements DownloadListener {

	@Override
	public void onStart(DownloadInfo downloadInfo) {

	}

	@Override
	public void onWaiting(DownloadInfo downloadInfo) {

	}

	@Override
	public void onPrepare(DownloadInfo downloadInfo) {

	}

	@Override
	public void onError(DownloadInfo downloadInfo, DownloadException e) {

	}

	@Override
	public void onComplete(DownloadInfo downloadInfo, File file) throws DownloadException {

	}

	@Override
	public void onProgress(DownloadInfo downloadInfo, long currentSize, long totalSize) {

	}

	@Override
	public void onPause(DownloadInfo downloadInfo) {

	}

	@Override
	public void onVerify(DownloadInfo downloadInfo) throws DownloadException {
	}

	@Override
	public void onCancel(DownloadInfo downloadInfo) {

	}

	@Override
	public void onFileExists(DownloadInfo downloadInfo, File file) {

	}
}
