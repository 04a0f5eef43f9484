/*
 * Downloads an HTTP(S) resource into a ".tmp" file next to the target and renames it to the
 * generated file name once the environment's file checker accepts its size. A call checks the stop
 * flags, ensures the save directory, and keeps or deletes any earlier finished file. It then opens
 * a connection from the temp file's length, follows redirects and rejects error codes. Finally it
 * copies in 32 KB chunks with progress reports. cancel() and pause() only set volatile flags,
 * which download() polls between steps and before each chunk. Failures reach the caller as
 * DownloadException with a numeric code.
 */
package com.dratetia.support.download.http;

import android.text.TextUtils;

import com.dratetia.support.downloader.DownloadEnvironment;
import com.dratetia.support.downloader.DownloadException;
import com.dratetia.support.downloader.util.IoUtils;
import com.dratetia.support.download.entity.DownloadInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

/**
 * http(s)协议的下载
 */
public final class HttpDownloader implements Downloader {

    /**
     * Volatile so a cancel() from another thread is seen at the next poll; it is never reset, so a
     * cancelled instance stays stopped and getDownloader() is how to get a fresh one.
     */
    private volatile boolean isCancelled = false;

    /**
     * Polled at the same points as isCancelled; a pause also returns quietly and leaves the .tmp
     * file for a later resume.
     */
    private volatile boolean isPaused = false;

    /**
     * http of https 重定向
     *
     * @param connection 当前的请求
     * @param start      请求的起始位置
     * @return 返回标准的下载请求
     * @throws Exception
     */
    private HttpURLConnection handleRedirects(HttpURLConnection connection, long start)
            throws Exception {
        // Follows at most five 3xx hops, each reopened from the same start so resume offsets
        // survive redirects.
        int redirectCount = 0;

        // Integer division sends every code from 300 to 399 into the redirect branch.
        while ((connection.getResponseCode() / 100 == 3)
                && redirectCount < 5) {
            String location = connection.getHeaderField("Location");
            connection.disconnect();
            connection = HttpConnector.openConnection(location, start);
            redirectCount++;

            // Once stopped, it hands back the connection just opened, and the caller's own flag
            // checks end the download.
            if (isCancelled || isPaused) {
                return connection;
            }
        }

        if (redirectCount >= 5) {
            throw new DownloadException("redirect too many times(>= 5)",
                    10);
        }
        return connection;
    }

    @Override
    public void download(DownloadInfo downloadInfo, DownloadEnvironment env,
                         ProgressListener progressListener) throws DownloadException {
        InputStream inputStream;
        RandomAccessFile out = null;
        BufferedInputStream in = null;
        try {
            if (this.isCancelled) {
                return;
            }
            if (this.isPaused) {
                return;
            }

            if (!env.getFileChecker().createDirectory(downloadInfo.getSavePath())) {
                throw new IllegalArgumentException("savePath is invalid");
            }

            String fileName = env.getFileNameGenerator().generate(downloadInfo.getUrl());
            File file = new File(downloadInfo.getSavePath(), fileName);
            // A finished file from an earlier run is kept only if it passes isComplete; otherwise
            // it is deleted and downloaded again. A zero total counts as unknown here, so the
            // length is fetched first.
            if (file.exists() && file.isFile()) {
                if (downloadInfo.getTotalLength() == 0) {
                    HttpURLConnection connection = HttpConnector.openConnection(downloadInfo.getUrl(), 0);
                    connection = handleRedirects(connection, 0);

                    downloadInfo.setTotalLength(connection.getContentLength());
                    connection.disconnect();
                }
                if (env.getFileChecker().isComplete(file, downloadInfo)) {
                    return;
                } else {
                    file.delete();
                }
            }

            //判断网络请求是否被取消
            if (this.isCancelled) {
                return;
            }
            if (this.isPaused) {
                return;
            }

            File tmp = new File(downloadInfo.getSavePath(), fileName + ".tmp");
            // File.length() is 0 for a missing file, so a fresh download starts at offset 0 and a
            // partial one at its byte count.
            HttpURLConnection connection = HttpConnector.openConnection(downloadInfo.getUrl(), tmp.length());
            connection = handleRedirects(connection, tmp.length());

            //判断服务器是否支持断点续传
            boolean supportsResume = TextUtils.equals(
                    connection.getHeaderField("Accept-Ranges"), "bytes");
            //断点续传已经完成
            if (connection.getResponseCode() == 416) {
                tmp.renameTo(file);
                return;
            }
            // Integer division makes this reject 400 and above.
            if (connection.getResponseCode() / 100 > 3) {
                DownloadException downloadException = new DownloadException(
                        "request failed with respond code "
                                + connection.getResponseCode());
                downloadException
                        .setErrorCode(12);
                throw downloadException;
            }
            // Without byte-range support the old partial data is dropped; tmp.length() then reads
            // 0, so the total and the write offset below start from zero.
            if (!supportsResume && tmp.exists()) {
                tmp.delete();
            }
            // Total is remaining content plus bytes already on disk; e.g. 600 left and 400 held
            // gives 1000. An unknown content length (-1) leaves the total unknown.
            downloadInfo.setTotalLength(connection.getContentLength() == -1
                    ? -1 : connection.getContentLength() + tmp.length());

            inputStream = connection.getInputStream();
            if (this.isCancelled) {
                IoUtils.closeQuietly(inputStream);
                return;
            }
            if (this.isPaused) {
                IoUtils.closeQuietly(inputStream);
                return;
            }

            if (connection.getResponseCode() / 100 > 3) {
                IoUtils.closeQuietly(inputStream);
                throw new DownloadException(
                        "request failed with respond code "
                                + connection.getResponseCode(),
                        12);
            }
            //确保有足够的空间来存放文件
            if (!env.getFileChecker().hasEnoughSpace(tmp, connection.getContentLength())) {
                IoUtils.closeQuietly(inputStream);
                throw new DownloadException(
                        "not enough free space",
                        11);
            }

            in = new BufferedInputStream(inputStream, 32768);

            // Mode "rwd" writes each chunk's content synchronously to storage; seeking to the
            // current length appends after the bytes already held.
            out = new RandomAccessFile(tmp, "rwd");
            out.seek(tmp.length());
            byte[] buf = new byte[32768];
            int read = -1;
            // Progress counts overall bytes: with 400 held and a first read of 32768, onProgress
            // reports 33168.
            long count = tmp.length();
            while ((read = in.read(buf)) != -1) {
                // Stopping mid-stream returns without error; the finally block closes both
                // streams, and the partial .tmp stays for a resume.
                if (this.isCancelled) {
                    return;
                }
                if (this.isPaused) {
                    return;
                }

                out.write(buf, 0, read);
                count += read;
                if (downloadInfo.getTotalLength() != -1) {
                    if (progressListener != null) {
                        progressListener.onProgress(downloadInfo, count, downloadInfo.getTotalLength());
                    }
                }
            }

            // A size mismatch deletes the temp file, so the next attempt starts over from zero.
            if (env.getFileChecker().isComplete(tmp, downloadInfo)) {
                tmp.renameTo(new File(downloadInfo.getSavePath(), fileName));
            } else {
                tmp.delete();
                throw new DownloadException("the download file is incomplete",
                        9);
            }
        } catch (DownloadException e) {
            throw e;
        } catch (IOException e) {
            throw new DownloadException("IOException",
                    14);
        } catch (Exception e) {
            throw new DownloadException("other exception",
                    15);
        } finally {
            // Closing in also closes the wrapped inputStream; earlier returns close inputStream
            // themselves because in is not built yet.
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }

    @Override
    public void cancel() {
        isCancelled = true;
    }

    @Override
    public Downloader getDownloader() {
        // Returns a new instance with both flags clear rather than this one.
        return new HttpDownloader();
    }

    @Override
    public void pause() {
        this.isPaused = true;
    }
}
