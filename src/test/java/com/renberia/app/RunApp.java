package com.renberia.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.dravavio.registry.ConfigRegistry;
import com.renberia.stubserver.asr.AsrStubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Starts the replacement servers of stubs/server and the app under Robolectric from its manifest
 * (the Application, then the launcher activity), prints the screen, then reads commands from standard input until it ends:
 * {@code tap <text>}, {@code type <id> <text>}, {@code back}, {@code screen}.
 * mvn -q test-compile exec:java
 */
public class RunApp {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result r = new JUnitCore().run(Request.method(Session.class, "run"));
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        /** The replacement API server on a free port, the app's settings pointed at it. */
        @Rule
        public TestServer server = new TestServer();

        @Test
        public void run() throws Exception {
            AsrStubServer asr = new AsrStubServer(0).startAndWait();
            ConfigRegistry.getInstance().putString("/ShengHan/Url", asr.url());
            // the person at the keyboard allows what the system would ask for, and sound plays
            shadowOf(App.instance).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(10, 0));
            AppDriver app = new AppDriver();
            app.launch();
            System.out.println(app.screen());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                String[] p = line.split(" ", 3);
                try {
                    switch (p[0]) {
                        case "tap":
                            app.tap(line.substring(4).trim());
                            break;
                        case "type":
                            app.type(p[1], p.length > 2 ? p[2] : "");
                            break;
                        case "back":
                            app.back();
                            break;
                        case "screen":
                            app.settle();
                            break;
                        default:
                            System.out.println("commands: tap <text> | type <id> <text> | back | screen");
                            continue;
                    }
                } catch (AssertionError e) {
                    System.out.println("! " + e.getMessage());
                    continue;
                }
                System.out.println("> " + line);
                System.out.println(app.screen());
            }
            app.close();
            asr.stop();
        }
    }
}
