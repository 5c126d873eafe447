package com.renberia.app.module.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dravavio.database_dravavio.Util.AdDataBaseAction;
import com.dravavio.database_dravavio.db.ChatAdDaoEntityDao;
import com.dravavio.qiwuservice.QiWuServiceClient;
import com.dravavio.registry.ConfigRegistry;
import com.renberia.app.App;
import com.renberia.app.AppDriver;
import com.renberia.app.Reply;
import com.renberia.app.TestServer;
import com.renberia.stubserver.asr.AsrStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The chat screen's info-stream ad: the work's ad settings from the server (末班地铁 is one of the
 * works the info-stream ad runs in), the house ad shown in place of the plot image, and its refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatAdTest {

    @Rule
    public final TestServer server = new TestServer();

    private final AppDriver app = new AppDriver();
    private static AsrStubServer asrServer;

    @Before
    public void setUp() throws Exception {
        // The stub is static, so one server serves every test in this JVM; the lock keeps two
        // setups from starting two of them.
        synchronized (ChatAdTest.class) {
            if (asrServer == null) {
                asrServer = new AsrStubServer(0).startAndWait();
            }
        }
        ConfigRegistry.getInstance().putString("/ShengHan/Url", asrServer.url());
        ConfigRegistry.getInstance().putString("/App/IsMute", "false");
        shadowOf(App.instance).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Each reply clip lasts 200 ms with no preparation delay, so at 50 ms a pass waitFor plays
        // one clip in four passes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        new Reply<Void>().run(QiWuServiceClient.getInstance()::refreshOrLogin);
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void houseAdShowsInPlaceOfThePlotImageAndRefreshesEachRound() throws Exception {
        ChatActivity chat = (ChatActivity) app.start(new Intent(App.instance, ChatActivity.class)
                .putExtra(ChatActivity.KEY_STORY_NAME, "末班地铁"));
        waitFor(() -> app.findByText("雾港夜话上新") != null);
        // While the house ad shows, the plot image stays hidden.
        assertEquals(View.GONE, chat.plotImage.getVisibility());
        // the interstitial of the work's opening covers the chat till it is closed
        waitFor(() -> app.findByText("Close") != null);
        app.tap("Close");
        // Counted after the interstitial closes, so the wait below proves a new load in the round
        // rather than the first one.
        int loads = houseAdRows();
        // a round: the suggestion tapped while the microphone listens goes to the story
        waitFor(() -> app.findByText("问列车员") != null);
        app.tap("问列车员");
        waitFor(() -> houseAdRows() > loads);
        assertTrue(app.screen(), app.findByText("雾港夜话上新") != null);
    }

    /** The ad event rows of house ad loads (one a load). */
    private static int houseAdRows() {
        return AdDataBaseAction.getInstance().queryByQueryBuilder(ChatAdDaoEntityDao.Properties.AdPlatform.eq("qiwuadplatform")).size();
    }

    /** Runs the main looper, its clock moving on (reply audio plays in it), until the condition holds. */
    private void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            // The timeout message carries the screen and the server's requests, to show where the
            // run stalled.
            assertTrue("timed out\n" + app.screen() + server.get().requests(), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The short sleep lets replies from other threads arrive between looper passes.
            Thread.sleep(10);
        }
    }
}
