/*
 * Starts the app through its manifest Application and checks the launcher screen and the splash
 * shown on return from the background. AppDriver launches the first screen and is closed after
 * each test, while TestServer answers the client's calls. The splash test logs in, fetches the
 * splash config and empties ActivityControl's resumed set. It then moves a screen to the
 * background and back with the main looper's clock advanced, and builds the splash that was
 * started, waiting for its ad until the ad's time closes it.
 */
package com.renberia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.test.core.app.ApplicationProvider;

import com.dravavio.database_dravavio.Util.AdDataBaseAction;
import com.dravavio.database_dravavio.db.ChatAdDaoEntityDao;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.SplashAdConfig;
import com.dravavio.qiwuservice.QiWuServiceClient;
import com.renberia.app.manager.ActivityControl;
import com.renberia.app.module.AwaitLaunchActivity;
import com.renberia.app.module.LaunchActivity;
import com.renberia.app.module.other.activity.AppDetailActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Rule
    public final TestServer server = new TestServer();

    private final AppDriver app = new AppDriver();

    @After
    public void tearDown() {
        // Closed after every test, whichever assert failed.
        app.close();
    }

    @Test
    public void launcherStartsThroughTheManifestsApplication() {
        // App.instance is the Application that Robolectric created from the manifest.
        assertSame(ApplicationProvider.getApplicationContext(), App.instance);
        Activity first = app.launch();
        assertTrue(first instanceof LaunchActivity);
        assertNotNull(first.findViewById(R.id.splash_container));
        assertTrue(app.screen(), app.screen().contains("LaunchActivity"));
    }

    @Test
    public void splashAdShowsWhenTheAppComesBackAfterTimeInTheBackground() throws Exception {
        QiWuServiceClient client = QiWuServiceClient.getInstance();
        // Logs in, or refreshes the session, before the splash config is fetched.
        new Reply<Void>().run(client::refreshOrLogin);
        // the start config, with its splash ads, is kept for the next splash
        new Reply<SplashAdConfig>().run(client::fetchSplashAdConfig);
        // activities that earlier tests of this JVM left resumed would keep the app "in the foreground"
        Field resumed = ActivityControl.class.getDeclaredField("resumed");
        resumed.setAccessible(true);
        ((Set<?>) resumed.get(ActivityControl.Companion.getInstance())).clear();

        ActivityController<AppDetailActivity> screen = Robolectric.buildActivity(AppDetailActivity.class).setup();
        // Cleared so that the checks below see only activities started by the background and
        // foreground moves.
        shadowOf(App.instance).clearNextStartedActivities();
        screen.pause().stop();
        // Two seconds away is too short, so no splash starts; ten minutes below does start one.
        // The threshold lies somewhere between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen.restart().resume();
        assertNull("a short time away shows no splash", shadowOf(App.instance).getNextStartedActivity());

        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        screen.restart().resume();
        Intent splash = shadowOf(App.instance).getNextStartedActivity();
        assertEquals(AwaitLaunchActivity.class.getName(), splash.getComponent().getClassName());
        screen.pause();

        Activity shown = Robolectric.buildActivity(AwaitLaunchActivity.class, splash).setup().get();
        ViewGroup container = shown.findViewById(R.id.splash_container);
        // The ad may arrive from another thread, so the test waits in real time for at most 10 s,
        // idling the main looper every 20 ms until the container has a child.
        long end = System.currentTimeMillis() + 10000;
        while (container.getChildCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("the splash shows its ad", container.getChildCount() > 0);
        // The ad table must hold a row whose platform is "csjgromore".
        assertFalse("the shipped splash place is GroMore's", AdDataBaseAction.getInstance()
                .queryByQueryBuilder(ChatAdDaoEntityDao.Properties.AdPlatform.eq("csjgromore")).isEmpty());
        assertFalse(shown.isFinishing());
        // the ad's own time, then a second more
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue("the splash closes after its ad", shown.isFinishing());
    }
}
