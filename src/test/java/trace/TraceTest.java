/*
 * Tests the trace path against a local HTTP server whose /trace context records each posted form
 * body and answers 200 "ok". The cases cover reading GL strings through a probe view attached to
 * an activity, posting through TraceExecutor both to the server and to a closed port, and a
 * cellular request that races a parallel post where only the first result is delegated. They also
 * cover the timeout when no network arrives, and whether init data counts as empty according to
 * the cache.
 */
package trace;

import com.sdk.android.core.common.TraceCore;
import com.sdk.android.core.data.ActivityStack;
import com.sdk.android.core.data.RequestResult;
import com.sun.net.httpserver.HttpServer;

import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.opengles.GL10;

import gpuinfo.GlInfo;
import gpuinfo.GlInfoRenderer;
import gpuinfo.GpuInfoFetcher;
import network.MultiResultCollector;
import network.NetTypeRequestTask;
import network.PostMapTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TraceTest {
    private final BlockingQueue<String> posted = new LinkedBlockingQueue<>();
    /**
     * A value with a space and '&' exercises form encoding; it must arrive as id=a+b%26c.
     */
    private final Map<String, String> params = Collections.singletonMap("id", "a b&c");
    private Application application;
    private HttpServer server;
    private String url;

    @Before
    public void setUp() throws IOException {
        application = RuntimeEnvironment.getApplication();
        // TraceConfig is given the test application before any task runs.
        TraceConfig.getInstance().application = application;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/trace", exchange -> {
            posted.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = "ok".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/trace";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void fetchGpuInfoReadsGlStringsThroughProbeView() throws Exception {
        // With the stack registered but no activity created yet, fetchGpuInfo is expected to
        // return null.
        application.registerActivityLifecycleCallbacks(ActivityStack.getInstance());
        GpuInfoFetcher fetcher = GpuInfoFetcher.getInstance();
        assertNull(fetcher.fetchGpuInfo());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        FutureTask<GlInfo> fetch = new FutureTask<>(fetcher::fetchGpuInfo);
        // fetchGpuInfo blocks, so it runs on its own thread while the test drives the main looper.
        new Thread(fetch).start();
        // Up to 500 rounds of 10 ms, about 5 seconds, idling the main looper each time until the
        // probe view sits in the activity's decor view.
        for (int i = 0; i < 500 && (fetcher.view == null || fetcher.view.getParent() != decor); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(fetcher.view.getParent() == decor);
        // Stands in for the device's GL driver, which calls the renderer once the surface exists.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                (proxy, method, args) -> args[0].equals(GL10.GL_RENDERER) ? "Test Renderer" : "Test Vendor");
        // Calling the renderer directly with the fake GL is expected to release the blocked fetch
        // with these strings.
        new GlInfoRenderer().onSurfaceCreated(gl, null);

        GlInfo info = fetch.get(5, TimeUnit.SECONDS);
        assertEquals("Test Renderer", info.renderer);
        assertEquals("Test Vendor", info.vendor);
        // Once the main looper idles again, the probe view is expected to be detached.
        ShadowLooper.idleMainLooper();
        assertNull(fetcher.view.getParent());
    }

    @Test
    public void postMapTaskPostsFormOnExecutorOrReportsError() throws Exception {
        BlockingQueue<RequestResult> results = new LinkedBlockingQueue<>();
        // A null task must be accepted without throwing.
        TraceExecutor.execute(null);
        TraceExecutor.execute(new PostMapTask(url, params, results::add));
        RequestResult result = results.poll(5, TimeUnit.SECONDS);
        assertEquals(200, result.code);
        assertEquals("ok", result.data);
        assertEquals("id=a+b%26c", posted.poll());

        int closedPort;
        // Binding port 0 and closing the socket at once yields a port with no listener, so the
        // post is expected to fail with REQUEST_FAILED.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        TraceExecutor.execute(new PostMapTask("http://127.0.0.1:" + closedPort + "/trace", params, results::add));
        assertEquals(TraceCore.REQUEST_FAILED, results.poll(5, TimeUnit.SECONDS).code);
    }

    @Test
    public void cellularPostGoesOnceAndFirstSuccessWinsElseTimesOut() throws Exception {
        ConnectivityManager connectivityManager = application.getSystemService(ConnectivityManager.class);
        List<RequestResult> delegated = new CopyOnWriteArrayList<>();
        List<RequestResult> all = new CopyOnWriteArrayList<>();
        // Two posts are made, one by the network callback and one on the executor, and the latch
        // waits for both results.
        CountDownLatch latch = new CountDownLatch(2);
        MultiResultCollector collector = new MultiResultCollector(new AtomicBoolean(false), delegated::add, all, latch);

        new NetTypeRequestTask(url, params, collector).run();
        // The task is expected to register one network callback; the test takes it and fires it
        // itself.
        ConnectivityManager.NetworkCallback callback = shadowOf(connectivityManager).getNetworkCallbacks().iterator().next();
        TraceExecutor.execute(new PostMapTask(url, params, collector));
        callback.onAvailable(ShadowNetwork.newInstance(1));
        // The second onAvailable loses the compareAndSet on the shared flag, so only two posts
        // reach the server: one through the callback and one on the executor.
        callback.onAvailable(ShadowNetwork.newInstance(2));
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // Only the first result is delegated but every result is collected, and the callback has
        // unregistered itself after posting.
        assertEquals(1, delegated.size());
        assertEquals(2, all.size());
        assertEquals(2, posted.size());
        assertTrue(shadowOf(connectivityManager).getNetworkCallbacks().isEmpty());

        List<RequestResult> timedOut = new CopyOnWriteArrayList<>();
        new NetTypeRequestTask(url, params, timedOut::add).run();
        // Advancing the looper by a second lets the timeout fire with no network; it must report
        // the expected code and leave no callback registered.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(-107, timedOut.get(0).code);
        assertTrue(shadowOf(connectivityManager).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void initDataEmptyFollowsCache() {
        // The value stored under share_trace_init decides isInitDataEmpty: null counts as empty,
        // while "{}" does not.
        TraceCore.putCache("share_trace_init", null);
        assertTrue(TraceConfig.getInstance().isInitDataEmpty());
        TraceCore.putCache("share_trace_init", "{}");
        assertFalse(TraceConfig.getInstance().isInitDataEmpty());
    }
}
