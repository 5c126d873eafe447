/*
 * Stand-in for the app's own HTTP API server (the QiWu main API the app reaches through ApiRequester,
 * the JiaoYou API of QiWuRequester and the ad server of com.dravavio.advertising.data.AdRequest), for tests
 * and the start command. Plain JDK HttpServer bound to the loopback address; all state is in memory.
 *
 * Use: StubServer s = new StubServer(StubConfig.defaults()).start(0); s.appSettings() → ConfigRegistry entries;
 * s.stop(). Command: java com.renberia.stubserver.StubServer [--port N] [--config settings.json|.properties]
 * [--app-host HOST].
 */
package com.renberia.stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
    public final StubConfig config;
    final Store store;
    private HttpServer http;
    private ExecutorService pool;
    private String host;
    private int port = -1;
    private final Map<String, int[]> injected = new HashMap<>();
    private final Map<String, String> injectedMessages = new HashMap<>();
    private final Map<String, String> lastParams = new HashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public StubServer() throws IOException {
        this(StubConfig.defaults());
    }

    public StubServer(StubConfig config) throws IOException {
        this.config = config;
        this.store = new Store(config);
    }

    /** Binds 127.0.0.1:port (0 = a free port, see {@link #getPort()}) and starts serving. */
    public synchronized StubServer start(int port) throws IOException {
        if (http != null) {
            return this;
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        http.createContext("/api/", new ApiHandler(this));
        http.createContext("/", new SideHandler(this));
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.start();
        this.host = loopback.getHostAddress();
        this.port = http.getAddress().getPort();
        log("listening on " + baseUrl());
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
            log("stopped");
        }
    }

    public int getPort() {
        return port;
    }

    public String getHost() {
        return host;
    }

    /** Base of the absolute URLs the server hands out (audio, images, APK, pages). */
    public String baseUrl() {
        if (config.publicBaseUrl != null && !config.publicBaseUrl.isEmpty()) {
            return config.publicBaseUrl;
        }
        return "http://" + host + ":" + port;
    }

    /** ConfigRegistry entries that point the app at this server (loopback host). */
    public Map<String, String> appSettings() {
        return config.appSettings(host, port);
    }

    // ---- test hooks ----

    /** The last SMS code issued (the server logs codes instead of sending texts). */
    public String lastSmsCode() {
        synchronized (store) {
            return store.lastSmsCode;
        }
    }

    public String smsCodeFor(String phone) {
        synchronized (store) {
            Store.Sms s = store.sms.get(phone);
            return s == null ? null : s.code;
        }
    }

    /** Makes this access token expired: the next call with it gets retcode 30001. */
    public void expireToken(String accessToken) {
        synchronized (store) {
            Store.Token t = store.byAccess.get(accessToken);
            if (t != null) {
                t.accessExpiry = 0;
            }
        }
    }

    public void expireAllTokens() {
        synchronized (store) {
            for (Store.Token t : store.byAccess.values()) {
                t.accessExpiry = 0;
            }
        }
    }

    /** Forgets this access token: the next call with it gets retcode 30007. */
    public void revokeToken(String accessToken) {
        synchronized (store) {
            Store.Token t = store.byAccess.get(accessToken);
            if (t != null) {
                store.revoke(t);
            }
        }
    }

    /** The only way an order becomes paid. */
    public boolean markOrderPaid(String orderId) {
        synchronized (store) {
            Store.Order o = store.orders.get(orderId);
            if (o == null) {
                return false;
            }
            o.state = 3;
            o.paidAt = System.currentTimeMillis();
            return true;
        }
    }

    public List<String> orderIds() {
        synchronized (store) {
            return new ArrayList<>(store.orders.keySet());
        }
    }

    /** Sets a feedback record's status ("SUBMITTED", "DOING", "DONE") and marks it replied. */
    public boolean setFeedbackStatus(String id, String status) {
        synchronized (store) {
            JsonObject f = store.feedback.get(id);
            if (f == null) {
                return false;
            }
            f.addProperty("status", status);
            f.addProperty("replyStatus", true);
            return true;
        }
    }

    /** The next request to this path gets an envelope with this retcode and message. */
    public void failNext(String path, int retcode, String message) {
        synchronized (injected) {
            injected.put(path, new int[]{retcode, 0});
            injectedMessages.put(path, message);
        }
    }

    /** The next request to this path gets this HTTP status and no envelope. */
    public void failNextHttp(String path, int httpStatus) {
        synchronized (injected) {
            injected.put(path, new int[]{0, httpStatus});
            injectedMessages.put(path, "injected HTTP " + httpStatus);
        }
    }

    /** The decrypted parameters (query, "q" and body merged) of the last request to this path, as JSON. */
    public String lastParams(String path) {
        synchronized (lastParams) {
            return lastParams.get(path);
        }
    }

    /** "METHOD /path" of every request so far. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Rows posted to the JiaoYou ad-data upload (/ad/data/v2) and the ad server (/v3/ad/ltad). */
    public List<String> adUploads() {
        synchronized (store) {
            List<String> out = new ArrayList<>();
            for (JsonObject o : store.adData) {
                out.add(o.toString());
            }
            for (JsonObject o : store.adRequests) {
                out.add(o.toString());
            }
            return out;
        }
    }

    // ---- internals ----

    void record(Wire.Call c) {
        requests.add(c.method + " " + c.path);
        synchronized (lastParams) {
            lastParams.put(c.path, c.p.toString());
        }
        log(c.method + " " + c.path + " " + c.p);
    }

    /** Sends an injected failure if one is queued for this path; true when it did. */
    boolean injectedFailure(Wire.Call c, boolean jiaoYou) throws IOException {
        int[] f;
        String msg;
        synchronized (injected) {
            f = injected.remove(c.path);
            msg = injectedMessages.remove(c.path);
        }
        if (f == null) {
            return false;
        }
        if (f[1] != 0) {
            c.status(f[1], msg);
        } else if (jiaoYou) {
            c.jyFail(f[0], msg);
        } else {
            c.fail(f[0], msg);
        }
        return true;
    }

    void log(String s) {
        if (config.log) {
            System.out.println("[stub-server] " + s);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = 8080;
        String appHost = null;
        StubConfig config = StubConfig.defaults();
        for (int i = 0; i + 1 < args.length; i += 2) {
            if ("--port".equals(args[i])) {
                port = Integer.parseInt(args[i + 1]);
            } else if ("--config".equals(args[i])) {
                config = StubConfig.fromFile(args[i + 1]);
            } else if ("--app-host".equals(args[i])) {
                appHost = args[i + 1];
            }
        }
        final StubServer server = new StubServer(config).start(port);
        if (appHost != null && config.publicBaseUrl == null) {
            config.publicBaseUrl = "http://" + appHost + ":" + server.getPort();
        }
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Map<String, String> settings = appHost == null ? server.appSettings() : config.appSettings(appHost, server.getPort());
        System.out.println("[stub-server] app settings:");
        for (Map.Entry<String, String> e : settings.entrySet()) {
            System.out.println("  " + e.getKey() + " = " + e.getValue());
        }
        Thread.currentThread().join();
    }
}
