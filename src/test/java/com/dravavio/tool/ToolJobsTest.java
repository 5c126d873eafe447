/*
 * Robolectric tests that call the public API of the tool package: HttpClient against a local
 * com.sun HttpServer, TaskPoller, SingleGetting, PipeConverter, ImageLoader, CountdownManager,
 * EventDispatcher, FragmentBeanLoader, JsonUtils and BatteryUtils. serve() starts a server for the
 * test that calls it and keeps it in a field. tearDown stops that server and also stops the static
 * CountdownManager, so neither outlives its test. Answers that arrive on pool threads are awaited
 * with latches and deadlines, and the Robolectric main looper is idled in between wherever the
 * code posts its callbacks to it.
 */
package com.dravavio.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.test.core.app.ApplicationProvider;

import com.dravavio.tool.eventlistener.EventDispatcher;
import com.dravavio.tool.eventlistener.EventListener2;
import com.dravavio.tool.fragmentbean.FragmentBean;
import com.dravavio.tool.fragmentbean.FragmentBeanLoader;
import com.dravavio.tool.imageloader.ImageLoader;
import com.dravavio.tool.json.JsonUtils;
import com.dravavio.tool.threadknife.getting.SingleGetting;
import com.dravavio.tool.threadknife.ioconverter.PipeConverter;
import com.dravavio.tool.threadknife.polling.PollListener;
import com.dravavio.tool.threadknife.polling.TaskPoller;
import com.dravavio.tool.utils.BatteryUtils;
import com.dravavio.tool.utils.countdown.CountdownManager;
import com.dravavio.tool.utils.http.HttpClient;
import com.dravavio.tool.utils.http.HttpRequest;
import com.dravavio.tool.utils.http.HttpResponse;
import com.dravavio.tool.utils.http.ResponseCallback;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

/**
 * The public jobs of com.dravavio.tool, through their public calls.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolJobsTest {

    /**
     * The Robolectric application, used for cache files, the image view and the battery broadcast.
     */
    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * Stays null unless the test called serve, which is why tearDown checks it before stopping.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        CountdownManager.stop();
    }

    // ---- helpers ----

    /** A server on 127.0.0.1 whose handler answers 200 with what reply returns for the request. */
    private String serve(final Reply reply) throws IOException {
        // Port 0 picks a free port on the loopback address, and backlog 0 leaves the queue length
        // to the system.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The whole request body is read before reply is asked for an answer, so handlers can
            // echo or record it.
            byte[] body = reply.answer(exchange, readAll(exchange.getRequestBody()));
            // The length is given exactly, so the client reads the body without chunked encoding.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private interface Reply {
        byte[] answer(HttpExchange exchange, byte[] requestBody) throws IOException;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Copies 8 KB at a time until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Calls the client and waits for its callback; returns the reply text or "FAIL <code> <msg>". */
    private static String call(HttpClient client, HttpRequest request) throws InterruptedException {
        final AtomicReference<String> result = new AtomicReference<>();
        // Each of the three callbacks sets the result before counting down, so await() only
        // returns after the result is in place.
        final CountDownLatch done = new CountDownLatch(1);
        client.call("t", request, new ResponseCallback() {
            @Override
            public void onSuccess(HttpResponse response) throws Exception {
                result.set(response.readText());
                done.countDown();
            }

            @Override
            public void onFailure(Exception e, int code) {
                // A failure becomes "FAIL <code> <exception>", so a test comparing the reply text
                // shows the failure in its message.
                result.set("FAIL " + code + " " + e);
                done.countDown();
            }

            @Override
            public void onCancel() {
                result.set("CANCEL");
                done.countDown();
            }
        });
        assertTrue("no callback", done.await(20, TimeUnit.SECONDS));
        return result.get();
    }

    /** Runs the main looper until the latch opens (callbacks posted from pool threads). */
    private static void awaitIdling(CountDownLatch latch) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        // Checks the latch every 10 ms, idling the main looper between checks, and fails once 20 s
        // have passed.
        while (!latch.await(10, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    private File file(String name, String content) throws IOException {
        // Written in UTF-8 into the app's cache directory, which gives multipart uploads real
        // files.
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return f;
    }

    // ---- HttpClient ----

    @Test
    public void httpClientSendsJsonAndQueryAndReadsTheReply() throws Exception {
        // The server echoes method, URI, Content-Type and body, separated by spaces, so one string
        // compare checks all four.
        String base = serve((exchange, body) -> (exchange.getRequestMethod() + " " + exchange.getRequestURI()
                + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " " + new String(body, StandardCharsets.UTF_8))
                .getBytes(StandardCharsets.UTF_8));
        HttpClient client = new HttpClient();

        // A string body sent with the method given in lower case goes out as POST with content
        // type application/json;charset=utf-8.
        assertEquals("POST /api application/json;charset=utf-8 {\"a\":1}",
                call(client, HttpRequest.create().setUrl(base + "/api").setMethod("post").setBody("{\"a\":1}")));

        // A map body on GET is added to the query after any that is there, so /q?x=1 becomes
        // /q?x=1&k=v.
        Map<String, Object> query = new LinkedHashMap<>();
        query.put("k", "v");
        assertTrue(call(client, HttpRequest.create().setUrl(base + "/q?x=1").setMethod("GET").setBody(query))
                .startsWith("GET /q?x=1&k=v "));
    }

    @Test
    public void httpClientMultipartSendsEveryFileWithWellFormedParts() throws Exception {
        final AtomicReference<String> contentType = new AtomicReference<>();
        final AtomicReference<String> received = new AtomicReference<>();
        String base = serve((exchange, body) -> {
            contentType.set(exchange.getRequestHeaders().getFirst("Content-Type"));
            received.set(new String(body, StandardCharsets.UTF_8));
            return "ok".getBytes(StandardCharsets.UTF_8);
        });
        // A File value and a File[] value in the same map: each file becomes its own part, and the
        // array's files share the name "more".
        Map<String, Object> files = new LinkedHashMap<>();
        files.put("first", file("a.txt", "alpha"));
        files.put("more", new File[]{file("b.txt", "beta"), file("c.txt", "gamma")});

        assertEquals("ok", call(new HttpClient(),
                HttpRequest.create().setUrl(base + "/upload").setMethod("POST").setBody(files)));

        // The boundary is the text after "boundary=", which is 9 characters long.
        String boundary = contentType.get().substring(contentType.get().indexOf("boundary=") + 9);
        String body = received.get();
        assertTrue(body, body.contains("name=\"first\";filename=\"a.txt\"\r\n"));
        assertTrue(body, body.contains("name=\"more\";filename=\"b.txt\"\r\n"));
        assertTrue(body, body.contains("name=\"more\";filename=\"c.txt\"\r\n"));
        assertTrue(body.contains("alpha") && body.contains("beta") && body.contains("gamma"));
        // one closing boundary, at the very end
        String closing = "--" + boundary + "--\r\n";
        assertTrue(body.endsWith(closing));
        // The closing delimiter ends the body and occurs only once, so no part is followed by a
        // second close.
        assertEquals(body.indexOf(closing), body.lastIndexOf(closing));
    }

    // ---- threadknife ----

    @Test
    public void taskPollerPollsUntilStoppedAndSingleGettingHandsOverAValue() throws Exception {
        // Three polls prove that the loop repeats; the 5 ms sleep gives stop() a moment to land
        // between polls.
        final CountDownLatch polled = new CountDownLatch(3);
        final CountDownLatch stopped = new CountDownLatch(1);
        TaskPoller poller = new TaskPoller(new PollListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void poll() throws InterruptedException {
                polled.countDown();
                Thread.sleep(5);
            }

            @Override
            public void onStop() {
                stopped.countDown();
            }
        });
        poller.start();
        assertTrue(polled.await(10, TimeUnit.SECONDS));
        poller.stop();
        assertTrue(stopped.await(10, TimeUnit.SECONDS));

        final SingleGetting<String> getting = new SingleGetting<String>() {
            @Override
            public void onStart() {
                // complete is called from a separate thread after onStart, and getWithTimeout
                // blocks until that value arrives, within 10 s.
                new Thread(() -> complete("value")).start();
            }
        };
        assertEquals("value", getting.getWithTimeout(10_000));
    }

    /** A new source or sink while the pipe runs is taken by its running threads. */
    @Test
    public void pipeConverterTakesANewSourceAndSinkWhileRunning() throws Exception {
        // A 64-byte buffer moved in chunks of at most 8 bytes; input and output are both switched
        // on before the source and sink are set.
        PipeConverter pipe = new PipeConverter.Config().setBufferSize(64).setChunkSize(8).build();
        pipe.setInputEnabled(true);
        pipe.setOutputReady(true);
        LinkedBlockingQueue<Byte> first = new LinkedBlockingQueue<>();
        LinkedBlockingQueue<Byte> second = new LinkedBlockingQueue<>();
        // The first sink records the first byte of each write, and the second sink records the
        // last byte, so the newest value is seen.
        pipe.setSink((buffer, offset, count) -> first.add(buffer[offset]));
        pipe.setSource(sourceOf((byte) 1));
        assertEquals(Byte.valueOf((byte) 1), first.poll(10, TimeUnit.SECONDS));
        pipe.setSource(sourceOf((byte) 2));
        pipe.setSink((buffer, offset, count) -> second.add(buffer[offset + count - 1]));
        Byte got;
        // Bytes from the first source may still be in the buffer when the sink is swapped, so 1s
        // are skipped until a 2 arrives or a poll times out and returns null.
        do {
            got = second.poll(10, TimeUnit.SECONDS);
        } while (got != null && got == 1);
        pipe.close();
        assertEquals(Byte.valueOf((byte) 2), got);
    }

    private static PipeConverter.InputSource sourceOf(byte value) {
        // Writes one byte about every 2 ms and reports 1 byte read, which keeps the pipe busy
        // without filling it at once.
        return (buffer, offset, count) -> {
            Thread.sleep(2);
            buffer[offset] = value;
            return 1;
        };
    }

    /** The loop must find its task registered on its first check (an executor that runs at once). */
    @Test
    public void taskPollerRegistersTheTaskBeforeTheLoopRuns() throws Exception {
        final AtomicInteger polls = new AtomicInteger();
        final TaskPoller[] poller = new TaskPoller[1];
        poller[0] = new TaskPoller(new PollListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void poll() {
                polls.incrementAndGet();
                poller[0].stop();
            }

            @Override
            public void onStop() {
            }
        });
        // The private executor is replaced by one that runs the task on the calling thread, so
        // start() runs the whole loop before it returns and the task must already be registered at
        // its first check.
        Field executor = TaskPoller.class.getDeclaredField("executor");
        executor.setAccessible(true);
        executor.set(poller[0], new AbstractExecutorService() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }

            @Override
            public void shutdown() {
            }

            @Override
            public List<Runnable> shutdownNow() {
                return Collections.emptyList();
            }

            @Override
            public boolean isShutdown() {
                return false;
            }

            @Override
            public boolean isTerminated() {
                return false;
            }

            @Override
            public boolean awaitTermination(long timeout, TimeUnit unit) {
                return true;
            }
        });
        poller[0].start();
        // The loop ran on the test thread; clearing its interrupt flag keeps any interrupt left by
        // stop() away from later code on this thread.
        Thread.interrupted();
        // Exactly one poll: the loop found its task, polled, and then ended on the stop() called
        // inside poll.
        assertEquals(1, polls.get());
    }

    // ---- ImageLoader ----

    @Test
    public void imageLoaderShowsThePlaceholderThenTheDownloadedImage() throws Exception {
        // A 7 × 5 RGB image encoded as PNG is the server's reply to every request.
        BufferedImage image = new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        String base = serve((exchange, body) -> png.toByteArray());

        ImageView view = new ImageView(app);
        // Giving the view a 70 × 50 layout gives it a size before the load starts.
        view.layout(0, 0, 70, 50);
        // The placeholder is set at once, before the download, as a drawable that is not a
        // BitmapDrawable.
        ImageLoader.loadPlaceholder(app, base + "/cover.png", android.R.color.black, view);
        assertNotNull(view.getDrawable());
        assertFalse(view.getDrawable() instanceof BitmapDrawable);

        long end = System.currentTimeMillis() + 20_000;
        // The downloaded picture is recognised by its drawable type; the loop idles the main
        // looper for up to 20 s.
        while (!(view.getDrawable() instanceof BitmapDrawable)) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            assertTrue("image not shown", System.currentTimeMillis() < end);
        }
        assertTrue(((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() > 0);
    }

    // ---- CountdownManager ----

    @Test
    public void countdownTicksEverySecondAndFinishes() throws Exception {
        final List<Long> remaining = Collections.synchronizedList(new ArrayList<>());
        final CountDownLatch finished = new CountDownLatch(1);
        // start2 starts the polling thread; "ad" is scheduled from now for 2 s, ticking every
        // second.
        CountdownManager.start2();
        CountdownManager.schedule("ad", System.currentTimeMillis(), 2, 1, new CountdownManager.CountdownCallback() {
            @Override
            public void onTick(String key, Long startTime, Integer duration, Integer tickSeconds, Long remainSeconds) {
                remaining.add(remainSeconds);
            }

            @Override
            public void onFinish() {
                finished.countDown();
            }
        });
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        // The last tick reports 0 remaining and an earlier one reported 1.
        assertEquals(Long.valueOf(0), remaining.get(remaining.size() - 1));
        assertTrue(remaining.contains(1L));
        // onFinish runs before the polling thread removes the entry, both under the map's lock
        synchronized (CountdownManager.timers) {
            assertFalse(CountdownManager.timers.containsKey("ad"));
        }
        // 3725 s = 3600 + 2 × 60 + 5, so 1 hour, 2 minutes and 5 seconds.
        assertEquals("1小时2分钟5秒", CountdownManager.formatDuration(3725));
    }

    /** The caller passes the start in milliseconds: one that ended 5 s ago is not scheduled. */
    @Test
    public void countdownScheduleReadsTheStartTimeInMilliseconds() {
        final List<Long> remaining = new ArrayList<>();
        // Started 10 s ago and lasting 5 s, so it ended 5 s ago: the callback gets one tick of 0
        // at once, and nothing is stored in timers.
        CountdownManager.schedule("old", System.currentTimeMillis() - 10_000, 5, 1, new CountdownManager.CountdownCallback() {
            @Override
            public void onTick(String key, Long startTime, Integer duration, Integer tickSeconds, Long remainSeconds) {
                remaining.add(remainSeconds);
            }

            @Override
            public void onFinish() {
            }
        });
        assertEquals(Collections.singletonList(0L), remaining);
        assertFalse(CountdownManager.timers.containsKey("old"));
    }

    // ---- EventDispatcher ----

    @Test
    public void eventDispatcherCallsListenersByPriorityUntilUnregisteredOrExpired() {
        final List<String> calls = new ArrayList<>();
        EventDispatcher dispatcher = new EventDispatcher();
        EventListener2<String> late = new EventListener2<String>() {
            @Override
            public void onEvent(String eventName, String data) {
                calls.add("late:" + data);
            }
        };
        // Priority 1 runs before priority 5, so the listener registered second is called first.
        dispatcher.registerWithPriority("login", 5, late);
        dispatcher.registerWithPriority("login", 1, new EventListener2<String>() {
            @Override
            public void onEvent(String eventName, String data) {
                calls.add("early:" + data);
            }
        });
        // Registered with expiry -1, this listener is never called in either dispatch.
        dispatcher.registerWithExpiry("login", 0, -1, new EventListener2<String>() {
            @Override
            public void onEvent(String eventName, String data) {
                calls.add("expired:" + data);
            }
        });
        dispatcher.dispatch("login", "u1");
        // After unregistering, only the priority-1 listener receives u2; "other" has no listeners,
        // so it adds nothing.
        dispatcher.unregister("login", late);
        dispatcher.dispatch("login", "u2");
        dispatcher.dispatch("other", "x");
        assertEquals(java.util.Arrays.asList("early:u1", "late:u1", "early:u2"), calls);
    }

    // ---- FragmentBeanLoader ----

    public static class PageFragment extends Fragment {
    }

    @Test
    public void fragmentBeanLoaderCreatesThenFindsTheFragment() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // A fixed id lets the fragment be added to this container later.
        container.setId(0x7f0a7777);
        activity.setContentView(container);
        FragmentManager fm = activity.getSupportFragmentManager();
        Bundle args = new Bundle();
        args.putString("Labels", "悬疑");
        // The bean carries tag "page", the fragment class name and the arguments the new fragment
        // must receive.
        FragmentBean<PageFragment> bean = new FragmentBean<>("page", PageFragment.class.getName(), args);

        // Nothing has been added yet, so the lookup finds nothing and returns null.
        assertNull(FragmentBeanLoader.findFragment(fm, bean));
        // With nothing found, obtainFragment creates the fragment and hands it the bean's
        // arguments.
        PageFragment created = FragmentBeanLoader.obtainFragment(fm, bean);
        assertEquals("悬疑", created.getArguments().getString("Labels"));
        fm.beginTransaction().add(container.getId(), created, "page").commitNow();

        // Once it is added under "page", obtainFragment returns the same instance, and a bean with
        // only the class name finds it too.
        assertSame(created, FragmentBeanLoader.obtainFragment(fm, bean));
        assertSame(created, FragmentBeanLoader.findFragment(fm,
                new FragmentBean<PageFragment>(null, PageFragment.class.getName(), null)));
    }

    // ---- JsonUtils ----

    static class Item {
        String name;
        int count;
    }

    @Test
    public void jsonUtilsWritesAndReadsObjectsAndLists() {
        Item item = new Item();
        item.name = "书";
        item.count = 2;
        String json = JsonUtils.toJson2(item);
        // Non-ASCII text is written as it stands, not escaped.
        assertEquals("{\"name\":\"书\",\"count\":2}", json);
        Item back = JsonUtils.fromJson2(json, Item.class);
        assertEquals("书", back.name);
        List<Item> list = JsonUtils.fromJsonList("[" + json + "," + json + "]", Item.class);
        assertEquals(2, list.get(1).count);
        // The TypeToken carries the generic Map type, so the values come back as Integer.
        Map<String, Integer> map = JsonUtils.fromJson2("{\"a\":1}", new TypeToken<Map<String, Integer>>() {
        }.getType());
        assertEquals(Integer.valueOf(1), map.get("a"));
        assertEquals(Integer.valueOf(2), JsonUtils.fromJsonMap("{\"b\":2}", Integer.class).get("b"));
    }

    // ---- BatteryUtils ----

    @Test
    public void batteryUtilsReportsLevelAndStatus() throws Exception {
        final AtomicReference<BatteryUtils.BatteryStatus> seen = new AtomicReference<>();
        final CountDownLatch got = new CountDownLatch(1);
        BatteryUtils.BatteryListener listener = status -> {
            seen.set(status);
            got.countDown();
        };
        // The sticky broadcast is sent before registering, so the listener gets level 42 and
        // CHARGING from the stored intent.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        BatteryUtils.register(listener);
        awaitIdling(got);
        assertEquals(42, seen.get().getLevel());
        assertEquals(BatteryUtils.BatteryStatusCode.CHARGING, seen.get().getStatus());
        // The listener stays registered after its first report until unregister is called.
        assertTrue(BatteryUtils.isRegistered(listener));
        BatteryUtils.unregister(listener);
    }
}
