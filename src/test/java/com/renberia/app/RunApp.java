package com.renberia.app;

import android.content.Intent;

import com.dravavio.registry.ConfigRegistry;
import com.renberia.app.module.hostactivity.MfrMessageActivity;
import com.renberia.stubserver.asr.AsrStubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Starts the replacement servers of stubs/server and the app under Robolectric from its manifest
 * (the Application, then the launcher activity), prints the screen, then reads commands from standard
 * input until it ends, printing the screen after each (see README, "Start the app").
 * mvn -q test-compile exec:java
 */
public class RunApp {
    private static final String COMMANDS = "commands: tap <text> | tap #<id> [n] | type <id> <text> | back | screen | wait <seconds>"
            + " | speak <ms> | scroll #<id> | background <seconds> | launch | push <json> | pick <file>";

    public static void main(String[] args) {
        // Set before JUnitCore builds the Robolectric runner, which reads this property.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Runs Session as one JUnit test, so the Robolectric runner sets up the app's environment
        // and the TestServer rule runs around it.
        Result r = new JUnitCore().run(Request.method(Session.class, "run"));
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        // The exit status is 0 only when the session passed. System.exit also ends any server
        // threads still running.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        /** The replacement API server on a free port, the app's settings pointed at it; the start's splash left to the app. */
        @Rule
        public TestServer server = new TestServer().withStartSplash();

        @Test
        public void run() throws Exception {
            // Port 0 takes a free port, and the app finds the recogniser through /ShengHan/Url.
            AsrStubServer asr = new AsrStubServer(0).startAndWait();
            ConfigRegistry.getInstance().putString("/ShengHan/Url", asr.url());
            // the microphone hears what `speak` says, and sound plays
            Mic mic = new Mic();
            ShadowAudioRecord.setSource(mic);
            // Every sound reports a 10 ms duration, so playback ends almost at once.
            ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(10, 0));
            AppDriver app = new AppDriver(true);
            app.launch();
            System.out.println(app.screen());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                // The line splits into at most three parts, so the text given to `type` keeps its
                // spaces.
                String[] p = line.split(" ", 3);
                // Everything after the command word, so `tap` and `push` accept text containing
                // spaces.
                String rest = line.substring(p[0].length()).trim();
                try {
                    switch (p[0]) {
                        case "tap":
                            app.tap(rest);
                            break;
                        case "type":
                            // The "#" is dropped, so `type #inputView` and `type inputView` name
                            // the same view.
                            app.type(p[1].replace("#", ""), p.length > 2 ? p[2] : "");
                            break;
                        case "back":
                            app.back();
                            break;
                        case "screen":
                            app.settle();
                            break;
                        case "wait":
                            app.settle(Long.parseLong(rest) * 1000);
                            break;
                        case "speak":
                            mic.speak(Integer.parseInt(rest));
                            // Settles for the spoken time plus 1.5 s so the recogniser can answer.
                            // A non-number throws NumberFormatException, which is caught below.
                            app.settle(Integer.parseInt(rest) + 1500);
                            break;
                        case "scroll":
                            app.scroll(rest.replace("#", ""));
                            break;
                        case "background":
                            app.background(Integer.parseInt(rest));
                            break;
                        case "launch":
                            // the next day: the app starts again from its launcher with what it keeps
                            app.close();
                            app.launch();
                            break;
                        case "push":
                            // the notification's tap opens the push service's click activity with the message body
                            app.start(new Intent(App.instance, MfrMessageActivity.class).putExtra("body", rest)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            break;
                        case "pick":
                            app.pick(new File(rest));
                            break;
                        default:
                            System.out.println(COMMANDS);
                            // An unknown command prints the help text and skips the screen print.
                            continue;
                    }
                } catch (AssertionError | RuntimeException e) {
                    System.out.println("! " + e.getMessage());
                    continue;
                }
                System.out.println("> " + line);
                System.out.println(app.screen());
            }
            // Reached when standard input ends.
            app.close();
            asr.stop();
        }
    }
}
