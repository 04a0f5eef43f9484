/*
 * Tests HttpDownloader, DownloadTask and DefaultFileChecker against a local HTTP server on a free
 * port. The server serves one fixed body under paths that differ in whether they honour Range and
 * whether they send a length, plus paths that redirect or answer 404. Each request's Range header
 * is recorded in ranges and each progress callback in progress, so a test can check both what was
 * asked and what was reported. Files land in a fresh temporary folder for each test and are named
 * from the URL's last path segment.
 */
package com.dratetia.support.downloader;

import com.dratetia.support.download.entity.DownloadInfo;
import com.dratetia.support.download.http.HttpDownloader;
import com.dratetia.support.download.listener.DownloadListener;
import com.dratetia.support.download.storage.DefaultFileChecker;
import com.dratetia.support.download.storage.DefaultFileNameGenerator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

    private static final byte[] BODY = new byte[100000];

    static {
        // The fixed seed makes every run serve the same 100000 bytes.
        new Random(1).nextBytes(BODY);
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Server threads write to this list and the test thread reads it, hence copy-on-write; a
     * request with no Range header is recorded as the string "null".
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();

    private final List<long[]> progress = new ArrayList<>();

    private HttpServer server;

    private DownloadEnvironment env;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        // /file honours ranges and sends a length, /plain ignores Range, and /chunked sends no
        // length; /hop redirects once to /file and /loop redirects to itself without end.
        server.createContext("/file", exchange -> serve(exchange, true, true));
        server.createContext("/plain", exchange -> serve(exchange, false, true));
        server.createContext("/chunked", exchange -> serve(exchange, true, false));
        server.createContext("/hop", exchange -> redirect(exchange, "/file"));
        server.createContext("/loop", exchange -> redirect(exchange, "/loop"));
        server.createContext("/missing", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        env = new DownloadEnvironment(new DefaultFileChecker(), new DefaultFileNameGenerator());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange, boolean acceptRanges, boolean sendLength) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        ranges.add(String.valueOf(range));
        // The digits of the Range header give the offset, so "bytes=400-" becomes 400; without a
        // Range header, or on a path that ignores ranges, the offset is 0.
        int from = acceptRanges && range != null ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
        if (acceptRanges) {
            exchange.getResponseHeaders().add("Accept-Ranges", "bytes");
        }
        // An offset at or past the end, for example 100000, gets 416 with no body, which is what a
        // tmp that already holds the whole body receives.
        if (from >= BODY.length) {
            exchange.sendResponseHeaders(416, -1);
            exchange.close();
            return;
        }
        // For HttpServer a length of 0 means chunked encoding, so /chunked sends no
        // Content-Length; a resume from offset 400 answers 206 with 99600 bytes.
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, sendLength ? BODY.length - from : 0);
        exchange.getResponseBody().write(BODY, from, BODY.length - from);
        exchange.close();
    }

    private void redirect(HttpExchange exchange, String path) throws IOException {
        exchange.getResponseHeaders().add("Location", url(path));
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private DownloadInfo download(HttpDownloader downloader, String path) throws DownloadException {
        DownloadInfo info = new DownloadInfo(url(path), folder.getRoot().getPath());
        // Each progress callback is recorded as {current, total}.
        downloader.download(info, env, (downloadInfo, current, total) -> progress.add(new long[]{current, total}));
        return info;
    }

    private File saved(String name) {
        return new File(folder.getRoot(), name);
    }

    private void assertFails(String path, int errorCode) {
        try {
            // fail sits outside the catch, so an unexpected success fails the test, while a
            // DownloadException has its code compared.
            download(new HttpDownloader(), path);
            fail(path + " should fail");
        } catch (DownloadException e) {
            assertEquals(errorCode, e.getErrorCode());
        }
    }

    @Test
    public void downloadGoesThroughTmpAndReportsProgressToTotal() throws Exception {
        DownloadInfo info = download(new HttpDownloader(), "/file");

        // The final file takes the URL's last segment, and no .tmp may remain next to it.
        assertArrayEquals(BODY, Files.readAllBytes(saved("file").toPath()));
        assertFalse(saved("file.tmp").exists());
        assertEquals(BODY.length, info.getTotalLength());
        // More than one callback shows progress is reported during the transfer; the last callback
        // must reach the full total.
        assertTrue(progress.size() > 1);
        assertArrayEquals(new long[]{BODY.length, BODY.length}, progress.get(progress.size() - 1));

        // Without a content length the total stays unknown and the resumed body is still kept.
        Files.write(saved("chunked.tmp").toPath(), Arrays.copyOf(BODY, 400));
        info = download(new HttpDownloader(), "/chunked");
        assertEquals(-1, info.getTotalLength());
        assertArrayEquals(BODY, Files.readAllBytes(saved("chunked").toPath()));
    }

    @Test
    public void tmpIsResumedOnlyWhenServerAcceptsRanges() throws Exception {
        // A 400-byte tmp must lead to exactly one request, for bytes=400-, and the last progress
        // callback must count the tmp's bytes toward the full total.
        Files.write(saved("file.tmp").toPath(), Arrays.copyOf(BODY, 400));
        download(new HttpDownloader(), "/file");
        assertEquals(Arrays.asList("bytes=400-"), ranges);
        assertArrayEquals(new long[]{BODY.length, BODY.length}, progress.get(progress.size() - 1));
        assertArrayEquals(BODY, Files.readAllBytes(saved("file").toPath()));

        // A tmp that already holds everything gets 416 and becomes the file.
        saved("file").renameTo(saved("file.tmp"));
        download(new HttpDownloader(), "/file");
        assertFalse(saved("file.tmp").exists());
        assertArrayEquals(BODY, Files.readAllBytes(saved("file").toPath()));

        // /plain ignores Range and answers 200 with the whole body, so the 400 zero bytes in the
        // tmp have to be thrown away rather than kept as a prefix.
        Files.write(saved("plain.tmp").toPath(), new byte[400]);
        download(new HttpDownloader(), "/plain");
        assertArrayEquals(BODY, Files.readAllBytes(saved("plain").toPath()));
    }

    @Test
    public void redirectsErrorStatusAndCompleteFile() throws Exception {
        download(new HttpDownloader(), "/hop");
        assertArrayEquals(BODY, Files.readAllBytes(saved("hop").toPath()));

        // /loop must fail with 10 and /missing with 12, which DownloadException lists as too many
        // redirects and error status; a 404 must leave no file behind.
        assertFails("/loop", 10);
        assertFails("/missing", 12);
        assertFalse(saved("missing").exists());

        // A complete file is kept: its length is asked for, its body is never read.
        progress.clear();
        Files.write(saved("file").toPath(), BODY);
        download(new HttpDownloader(), "/file");
        assertTrue(progress.isEmpty());
        assertFalse(saved("file.tmp").exists());
        assertArrayEquals(BODY, Files.readAllBytes(saved("file").toPath()));
    }

    @Test
    public void pauseOrCancelStopsWithoutFinalFile() throws Exception {
        HttpDownloader cancelled = new HttpDownloader();
        // Cancelling before download starts means no request reaches the server.
        cancelled.cancel();
        download(cancelled, "/file");
        assertTrue(ranges.isEmpty());

        HttpDownloader paused = new HttpDownloader();
        DownloadInfo info = new DownloadInfo(url("/file"), folder.getRoot().getPath());
        // Pausing from the first progress callback stops the transfer: the partial body stays in
        // file.tmp and no final file appears.
        paused.download(info, env, (downloadInfo, current, total) -> paused.pause());
        assertFalse(saved("file").exists());
        assertTrue(saved("file.tmp").length() < BODY.length);
    }

    @Test
    public void fileCheckerRules() throws Exception {
        DefaultFileChecker checker = new DefaultFileChecker();
        DownloadInfo info = new DownloadInfo(url("/file"), folder.getRoot().getPath());
        File file = saved("file");
        Files.write(file.toPath(), new byte[4]);

        // With an unknown size of -1, any existing file counts as complete; with a known size of
        // 5, a 4-byte file does not.
        info.setTotalLength(-1);
        assertTrue(checker.isComplete(file, info));
        info.setTotalLength(5);
        assertFalse(checker.isComplete(file, info));

        File dir = new File(folder.getRoot(), "a/b");
        // The missing parent a is created along with b.
        assertTrue(checker.createDirectory(dir.getPath()));
        assertTrue(dir.isDirectory());
    }

    @Test
    public void downloadTaskReportsLifecycleToListener() {
        List<String> events = new ArrayList<>();
        // The proxy records the name of each called method, adding the error code when the last
        // argument is a DownloadException; consecutive repeats collapse into one entry, so many
        // onProgress calls show up once.
        DownloadListener listener = (DownloadListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{DownloadListener.class}, (proxy, method, args) -> {
                    String event = method.getName() + (args[args.length - 1] instanceof DownloadException
                            ? ((DownloadException) args[1]).getErrorCode() : "");
                    if (events.isEmpty() || !events.get(events.size() - 1).equals(event)) {
                        events.add(event);
                    }
                    return null;
                });
        DownloadInfo info = new DownloadInfo(url("/file"), folder.getRoot().getPath());

        // Runnable::run runs the task on the test thread, so every event has been recorded by the
        // time enqueue returns.
        new DownloadTask(info, env, new HttpDownloader(), listener).enqueue(Runnable::run);
        assertEquals(Arrays.asList("onWaiting", "onPrepare", "onStart", "onProgress", "onVerify", "onComplete"), events);

        events.clear();
        // The same info again: the file from the first run now exists and is complete, so run
        // stops at onFileExists.
        new DownloadTask(info, env, new HttpDownloader(), listener).enqueue(Runnable::run);
        assertEquals(Arrays.asList("onWaiting", "onPrepare", "onFileExists"), events);

        events.clear();
        DownloadInfo missing = new DownloadInfo(url("/missing"), folder.getRoot().getPath());
        new DownloadTask(missing, env, new HttpDownloader(), listener).enqueue(Runnable::run);
        // The 404 is reported after onStart as onError with code 12.
        assertEquals(Arrays.asList("onWaiting", "onPrepare", "onStart", "onError12"), events);
    }
}
