package com.renberia.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.test.core.app.ApplicationProvider;

import com.renberia.app.module.LaunchActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private final AppDriver app = new AppDriver();

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void launcherStartsThroughTheManifestsApplication() {
        assertSame(ApplicationProvider.getApplicationContext(), App.instance);
        Activity first = app.launch();
        assertTrue(first instanceof LaunchActivity);
        assertNotNull(first.findViewById(R.id.splash_container));
        assertTrue(app.screen(), app.screen().contains("LaunchActivity"));
    }
}
