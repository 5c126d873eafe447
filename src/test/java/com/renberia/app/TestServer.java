package com.renberia.app;

import com.dravavio.qiwuservice.QiWuServiceClient;
import com.dravavio.registry.ConfigRegistry;
import com.renberia.app.manager.AwaitAdvertisingManager;
import com.renberia.stubserver.StubConfig;
import com.renberia.stubserver.StubServer;

import org.junit.rules.ExternalResource;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.Consumer;

/**
 * A JUnit rule: starts the replacement API server (stubs/server) on a free port for each test and
 * points the app at it. App.onCreate has already loaded ConfigRegistry and run
 * QiWuServiceClient.init() with the shipped settings, so the server's settings are set first and
 * the client is then initialised again to read them. get() is the running server.
 */
public class TestServer extends ExternalResource {
    private final StubConfig config;
    private StubServer server;
    /**
     * Defaults to true: each test starts as if the start's splash were already over.
     */
    private boolean startSplashOver = true;

    public TestServer() {
        this(StubConfig.defaults());
    }

    public TestServer(StubConfig config) {
        this.config = config;
    }

    /** A server config whose catalogue is the shipped one as the test changes it. */
    public static StubConfig catalogue(Consumer<JsonObject> change) {
        try {
            JsonObject catalogue = JsonParser.parseReader(new InputStreamReader(
                    StubConfig.class.getResourceAsStream("catalogue.json"), StandardCharsets.UTF_8)).getAsJsonObject();
            change.accept(catalogue);
            // Every call writes a new temporary file, deleted when the JVM exits.
            File file = File.createTempFile("catalogue", ".json");
            file.deleteOnExit();
            Files.write(file.toPath(), catalogue.toString().getBytes(StandardCharsets.UTF_8));
            StubConfig config = StubConfig.defaults();
            config.cataloguePath = file.getPath();
            return config;
        } catch (IOException e) {
            // Wrapped as unchecked, so this can build a rule argument in a field initialiser.
            throw new IllegalStateException(e);
        }
    }

    /** Leaves the splash of the start to the app, as a real start has it (the start command). */
    public TestServer withStartSplash() {
        startSplashOver = false;
        return this;
    }

    public StubServer get() {
        return server;
    }

    @Override
    protected void before() throws IOException {
        // Port 0 takes a free port, so test runs do not collide.
        server = new StubServer(config).start(0);
        // The settings go in before init(), which reads them.
        for (Map.Entry<String, String> e : server.appSettings().entrySet()) {
            ConfigRegistry.getInstance().putString(e.getKey(), e.getValue());
        }
        QiWuServiceClient.getInstance().init();
        // the app of a test has started before: the splash of its start is over (the first screen that
        // resumes in this JVM would show it, and which test that is depends on the order of the tests)
        if (startSplashOver) {
            AwaitAdvertisingManager.Companion.getInstance().resumeActivity();
        }
    }

    @Override
    protected void after() {
        // Stopped after every test. The next test's before() starts a new server with fresh state.
        server.stop();
    }
}
