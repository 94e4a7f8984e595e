/*
 * Runs a download queue against a local HTTP server and checks the order of its outcomes. The
 * server sends back each request's path, without the leading slash, as the body, or a 404 with no
 * body for the bare root. The test queues four downloads and pumps the Robolectric main looper
 * until the listener has recorded four results. It then checks the order of those results and the
 * bytes written to disk. The listener callbacks and the assertions share the results list, and
 * that list is only read after awaitResults returns.
 */
package com.wu.main.tools.haochang.file.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private HttpServer server;
    private String base;
    private final List<String> results = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().substring(1).getBytes(StandardCharsets.UTF_8);
            // A request for "/" has an empty body and gets 404 with length -1, meaning no body. A
            // request for "/first" gets 200 with the five bytes "first".
            exchange.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void awaitResults(int count) throws InterruptedException {
        // Polls at most 500 times with 10 ms sleeps, about 5 s, and stops as soon as count results
        // exist. On timeout it returns quietly and leaves the failure to the size assertion.
        // Idling the main looper between sleeps lets callbacks posted to it run.
        for (int i = 0; i < 500 && results.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void queuedDownloadsRunOneAfterAnotherAndFailuresAdvanceTheQueue() throws Exception {
        DownloadListener listener = new DownloadListener() {
            @Override
            protected void onFail(long id, String message) {
                results.add("fail " + id);
            }

            @Override
            protected void onSuccess(long id, String name, String url, String localFolder) {
                results.add("ok " + id + " " + name);
            }
        };
        // The listener is removed only after waiting, so it records nothing once this test is
        // over.
        DownloadManager manager = DownloadManager._ins().addListener(listener);
        File one = new File(dir.getRoot(), "one.txt");
        manager.download(1, base + "first", one.getPath());
        // An empty URL is expected to give "fail 2" without stalling the queue: id 3 still
        // succeeds after it.
        manager.download(2, "", new File(dir.getRoot(), "none").getPath());
        manager.download(3, new String[]{base + "a.txt", base + "b.txt"}, dir.getRoot().getPath());
        // Checked right after queueing, while id 3 is still waiting its turn.
        assertTrue(manager.isCourseInQueue(3));
        // The detection download goes into a fresh folder and its result may land anywhere in the
        // list, so it is found and removed before the order of the others is checked.
        manager.downloadDetection(4, "check", new String[]{base + "c.txt"}, dir.newFolder().getPath());
        awaitResults(4);
        manager.removeListener(listener);

        assertEquals(4, results.size());
        assertTrue(results.contains("ok 4 check"));
        results.remove("ok 4 check");
        // Ids 1 and 3 report an empty name, hence the trailing space in "ok 1 ". The order 1, 2, 3
        // shows the queue runs one download after another.
        assertEquals("[ok 1 , fail 2, ok 3 ]", results.toString());
        assertFalse(manager.isCourseInQueue(3));
        assertEquals("first", new String(Files.readAllBytes(one.toPath()), StandardCharsets.UTF_8));
        // The two-URL download writes into the folder under each URL's last segment; b.txt holds
        // "b.txt" because the server echoes the path.
        assertEquals("b.txt", new String(Files.readAllBytes(new File(dir.getRoot(), "b.txt").toPath()), StandardCharsets.UTF_8));
    }
}
