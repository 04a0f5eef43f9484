package com.dratetia.support.download.http;

import com.dratetia.support.downloader.DownloadEnvironment;
import com.dratetia.support.downloader.DownloadException;
import com.dratetia.support.download.entity.DownloadInfo;

/**
 * Contract for one protocol's download; cancel and pause are flags the running download polls.
 */
public interface Downloader {

	/**
	 * 下载资源文件
	 */
	void download(DownloadInfo downloadInfo, DownloadEnvironment env, ProgressListener progressListener) throws DownloadException;

	/**
	 * 获取下载器
	 */
	Downloader getDownloader();

	/**
	 * 取消下载
	 */
	void cancel();

	/**
	 * 暂停下载
	 */
	void pause();


	/**
	 * Called once per buffer written, with current including bytes resumed from a temp file.
	 */
	public interface ProgressListener {
		/**
		 * 用于监听下载的进度
		 *
		 * @param downloadInfo 下载信息
		 * @param current      当前下载大小
		 * @param total        总大小
		 */
		void onProgress(DownloadInfo downloadInfo, long current, long total);
	}
}
