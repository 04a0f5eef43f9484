/*
 * Runs one download as a Runnable: enqueue reports waiting and hands the task to an executor, and
 * run then builds the target file from the save path and the generated name. If a complete file
 * already exists, run reports it and stops; otherwise it drives the downloader and forwards its
 * progress to the listener. cancel and pause may be called from other threads; they set volatile
 * flags and stop the downloader, and run reads those flags after download returns to choose a
 * single final event.
 */
package com.dratetia.support.downloader;

import com.dratetia.support.download.entity.DownloadInfo;
import com.dratetia.support.download.http.Downloader;
import com.dratetia.support.download.listener.DownloadListener;

import java.io.File;
import java.util.concurrent.Executor;

/**
 * Runs one download on its own Downloader instance and reports its lifecycle to the listener.
 */
public class DownloadTask implements Runnable {

    private final DownloadInfo downloadInfo;

    private final DownloadEnvironment env;

    private final Downloader downloader;

    private final DownloadListener listener;

    private volatile boolean isCancelled = false;

    private volatile boolean isPaused = false;

    public DownloadTask(DownloadInfo downloadInfo, DownloadEnvironment env, Downloader downloader,
                        DownloadListener listener) {
        this.downloadInfo = downloadInfo;
        this.env = env;
        // The passed object is not stored; the instance its getDownloader returns is used, and
        // cancel and pause act on that same instance.
        this.downloader = downloader.getDownloader();
        this.listener = listener;
    }

    /**
     * Reports waiting, then queues the task on the executor that runs it.
     */
    public void enqueue(Executor executor) {
        listener.onWaiting(downloadInfo);
        executor.execute(this);
    }

    @Override
    public void run() {
        listener.onPrepare(downloadInfo);
        File file = new File(downloadInfo.getSavePath(),
                env.getFileNameGenerator().generate(downloadInfo.getUrl()));
        // isFile is false for a directory or a missing path, so the completeness check only sees a
        // regular file.
        if (file.isFile() && env.getFileChecker().isComplete(file, downloadInfo)) {
            listener.onFileExists(downloadInfo, file);
            return;
        }
        listener.onStart(downloadInfo);
        try {
            downloader.download(downloadInfo, env, listener::onProgress);
            // Cancel is checked before pause, so a task that was both cancelled and paused reports
            // only onCancel.
            if (isCancelled) {
                listener.onCancel(downloadInfo);
            } else if (isPaused) {
                listener.onPause(downloadInfo);
            } else {
                listener.onVerify(downloadInfo);
                listener.onComplete(downloadInfo, file);
            }
        } catch (DownloadException e) {
            listener.onError(downloadInfo, e);
        }
    }

    public void cancel() {
        // The flag is set before the downloader is stopped, so when download returns run already
        // sees it and does not report completion.
        isCancelled = true;
        downloader.cancel();
    }

    public void pause() {
        isPaused = true;
        downloader.pause();
    }
}
