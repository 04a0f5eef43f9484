/*
 * Declares callbacks for the stages and outcomes of one download, each receiving the DownloadInfo
 * it concerns.
 */
package com.dratetia.support.download.listener;

import com.dratetia.support.downloader.DownloadException;
import com.dratetia.support.download.entity.DownloadInfo;

import java.io.File;

/**
 * onComplete and onVerify may throw DownloadException, so an implementer can turn a finished
 * download into a failure.
 */
public interface DownloadListener {

    /**
     * 下载开始
     */
    void onStart(DownloadInfo downloadInfo);

    /**
     * 等待下载
     */
    void onWaiting(DownloadInfo downloadInfo);

    /**
     * 下载准备中
     */
    void onPrepare(DownloadInfo downloadInfo);

    /**
     * 下载出错
     */
    void onError(DownloadInfo downloadInfo, DownloadException e);

    /**
     * 下载完成时
     */
    void onComplete(DownloadInfo downloadInfo, File file) throws DownloadException;

    /**
     * 下载进度
     */
    void onProgress(DownloadInfo downloadInfo, long currentSize, long totalSize);

    /**
     * 下载暂停时
     */
    void onPause(DownloadInfo downloadInfo);

    /**
     * 下载文件验证
     */
    void onVerify(DownloadInfo downloadInfo) throws DownloadException;

    /**
     * 下载取消时
     */
    void onCancel(DownloadInfo downloadInfo);

    /**
     * The only callback here without a doc comment; like onComplete it passes a File along with
     * the DownloadInfo.
     */
    void onFileExists(DownloadInfo downloadInfo,File file);
}
