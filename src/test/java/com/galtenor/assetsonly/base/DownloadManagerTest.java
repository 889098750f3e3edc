/*
 * Runs download tasks through the manager from getInstance against a MockWebServer that is started
 * and closed around each test. Each test uses its own task id and waits on the task's callback
 * through a latch, or polls when the task has no callback. The cases are a full download, a
 * partial file resumed with Range, a refetch when the server answers the range with 200, retries
 * on empty bodies, and one task added twice.
 */
package com.galtenor.assetsonly.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private final MockWebServer server = new MockWebServer();
    private final Context context = RuntimeEnvironment.getApplication();
    private final DownloadManager manager = DownloadManager.getInstance();

    @Before
    public void start() throws Exception {
        server.start();
    }

    @After
    public void stop() {
        server.close();
    }

    private static MockResponse response(int code, String body) {
        return new MockResponse.Builder().code(code).body(body).build();
    }

    /** Adds the task with a callback and waits for the callback. */
    private DownloadTask download(String id, String partial) throws Exception {
        File file = new File(context.getCacheDir(), id + ".bin");
        // A partial file stands for an interrupted download; its length sets the Range offset that
        // the manager asks for.
        if (partial != null) {
            Files.write(file.toPath(), partial.getBytes(StandardCharsets.UTF_8));
        }
        DownloadTask task = new DownloadTask(id, server.url("/" + id).toString(), file.getPath());
        final CountDownLatch done = new CountDownLatch(1);
        // The callback is set before addTask, so a fast download cannot finish before anyone is
        // listening.
        task.callback = t -> done.countDown();
        manager.addTask(task, context);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return task;
    }

    private static String content(DownloadTask task) throws Exception {
        return new String(Files.readAllBytes(new File(task.savePath).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void downloadsTheFileAndKeepsTheTaskUntilRemoved() throws Exception {
        server.enqueue(response(200, "hello world"));

        DownloadTask task = download("plain", null);

        assertEquals(4, task.status);
        assertEquals("hello world", content(task));
        // getStatus keeps reporting 4 after the callback, until removeTask, and gives 0
        // afterwards.
        assertEquals(4, manager.getStatus("plain"));
        manager.removeTask("plain");
        assertEquals(0, manager.getStatus("plain"));
    }

    @Test
    public void partialFileResumesWithRangeOrIsFetchedAnewWithoutIt() throws Exception {
        server.enqueue(response(206, "world"));
        DownloadTask resumed = download("resumed", "hello ");
        // "hello " is 6 bytes, so the request asks for bytes=6-, and the 206 body "world" is
        // appended to it.
        assertEquals("bytes=6-", server.takeRequest().getHeaders().get("Range"));
        assertEquals("hello world", content(resumed));

        // A server without Range support answers 200: the partial file is dropped and fetched whole.
        server.enqueue(response(200, "hello world"));
        // Two answers: the first goes to the ranged request, whose result the manager drops, and
        // the second goes to the retry without Range.
        server.enqueue(response(200, "hello world"));
        DownloadTask refetched = download("refetched", "hello ");
        assertEquals("bytes=6-", server.takeRequest().getHeaders().get("Range"));
        // takeRequest reads requests in order, so this is the second request, sent without Range.
        assertNull(server.takeRequest().getHeaders().get("Range"));
        assertEquals(4, refetched.status);
        assertEquals("hello world", content(refetched));
    }

    @Test
    public void invalidFileIsTriedThreeTimesThenFails() throws Exception {
        for (int i = 0; i < 5; i++) {
            // More empty answers than the tries need, so every attempt gets an empty body.
            server.enqueue(response(200, ""));
        }

        DownloadTask task = download("empty", null);

        assertEquals(5, task.status);
        // The retry counter logged under DownloadThread.TAG reaches 3 but not 4, and the task ends
        // with status 5.
        String log = ShadowLog.getLogsForTag(DownloadThread.TAG).toString();
        assertTrue(log.contains("retry=3"));
        assertTrue(!log.contains("retry=4"));
    }

    @Test
    public void taskAddedTwiceRunsOnceAndWithoutCallbackIsDropped() throws Exception {
        server.enqueue(response(200, "once"));
        DownloadTask task = new DownloadTask("twice", server.url("/twice").toString(),
                new File(context.getCacheDir(), "twice.bin").getPath());

        // The same object is added twice; the server's request count below shows a single fetch.
        manager.addTask(task, context);
        manager.addTask(task, context);
        // With no callback to wait on, the loop polls up to 200 times 50 ms until the task reaches
        // 4 and the manager no longer knows its id.
        for (int i = 0; i < 200 && (task.status < 4 || manager.getStatus("twice") != 0); i++) {
            Thread.sleep(50);
        }

        assertEquals(4, task.status);
        assertEquals(0, manager.getStatus("twice"));
        assertEquals(1, server.getRequestCount());
    }
}
