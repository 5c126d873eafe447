package com.renberia.app;

import com.dravavio.qiwuservice.QiWuServiceClient;
import com.dravavio.registry.ConfigRegistry;
import com.renberia.stubserver.StubConfig;
import com.renberia.stubserver.StubServer;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.util.Map;

/**
 * A JUnit rule: starts the replacement API server (stubs/server) on a free port for each test and
 * points the app at it. App.onCreate has already loaded ConfigRegistry and run
 * QiWuServiceClient.init() with the shipped settings, so the server's settings are set first and
 * the client is then initialised again to read them. get() is the running server.
 */
public class TestServer extends ExternalResource {
    private final StubConfig config;
    private StubServer server;

    public TestServer() {
        this(StubConfig.defaults());
    }

    public TestServer(StubConfig config) {
        this.config = config;
    }

    public StubServer get() {
        return server;
    }

    @Override
    protected void before() throws IOException {
        server = new StubServer(config).start(0);
        for (Map.Entry<String, String> e : server.appSettings().entrySet()) {
            ConfigRegistry.getInstance().putString(e.getKey(), e.getValue());
        }
        QiWuServiceClient.getInstance().init();
    }

    @Override
    protected void after() {
        server.stop();
    }
}
