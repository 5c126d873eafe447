/*
 * Walks the app from LaunchActivity through consent, login, the first-run choice and the home
 * screen, asserting on the top activity, the visible text, ConfigRegistry flags and the requests
 * the TestServer recorded. setUp grants permissions, makes media report a 10 ms length and resets
 * the client's login states and tokens; returningUser then prepares an agreed, logged-in user for
 * the tests that skip the first run. Helpers find home-tab fragments by the ViewPager's fragment
 * tag, count listed works, simulate a pull-up to load more, and click spans in text. waitFor runs
 * app.settle() until a condition holds or twenty seconds pass, and NoExit turns System.exit into a
 * catchable exception.
 */
package com.renberia.app.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dravavio.ad.AdDataItem;
import com.dravavio.push.PushKeys;
import com.dravavio.qiwuentity.Dialogue;
import com.dravavio.qiwuentity.WorkItem;
import com.dravavio.qiwuservice.ApiRequester;
import com.dravavio.qiwuservice.QiWuServiceClient;
import com.dravavio.qiwusession.SessionManager2;
import com.dravavio.registry.ConfigRegistry;
import com.dravavio.widget.commonadapter.CommonAdapter;
import com.google.android.material.tabs.TabLayout;
import com.renberia.app.App;
import com.renberia.app.AppDriver;
import com.renberia.app.Mic;
import com.renberia.app.R;
import com.renberia.app.Reply;
import com.renberia.app.TestServer;
import com.renberia.app.appconst.AppConstants;
import com.renberia.app.module.chat.ChatActivity;
import com.renberia.app.module.other.activity.AgreementActivity;
import com.renberia.app.module.story.activity.StoryDetailActivity;
import com.renberia.stubserver.asr.AsrStubServer;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The start flow from the launcher: consent, login, the first-run choice, the first work or the home
 * screen, and the home screen's tabs and keyboard chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class StartFlowTest {

    /**
     * The path where the user's gender and input mode are posted; tests read its last parameters
     * to see what the choices sent.
     */
    private static final String PORTRAIT = "/api/v2/sdk/jiaoyou/portrait/user";

    @Rule
    public final TestServer server = new TestServer();

    private final AppDriver app = new AppDriver();

    /**
     * The shared registry of app flags, read and written by path, such as /App/IsAgreement; tests
     * both set it up and check it.
     */
    private final ConfigRegistry config = ConfigRegistry.getInstance();

    @Before
    public void setUp() {
        // a user who allows what the start asks for; the replies' voice lines "play" in 10 ms
        shadowOf(App.instance).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // MediaInfo(10, 0) gives every source a 10 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(10, 0));
        // a fresh install: the client's login state and tokens may be left from an earlier test of this JVM
        QiWuServiceClient.getInstance().getStorage().setLoginState(QiWuServiceClient.STATE_UNKNOWN);
        QiWuServiceClient.getInstance().getStorage().setActiveState(QiWuServiceClient.STATE_UNKNOWN);
        // With both states unknown and no access tokens, the launch has to go through consent and
        // login again.
        QiWuServiceClient.getInstance().getQiWuApi().setAccessTokens(null, null, null);
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void firstStartAsksConsentLogsInAsksTheChoiceAndOpensTheFirstWork() throws Exception {
        app.launch();
        // the consent dialog's link fetches the agreement (at the address the server gives) and its host shows it
        waitFor(() -> AppConstants.userAgreementUrl.contains(":" + server.get().getPort() + "/"));
        // A span has no view of its own, so tapLink finds it inside the agreement text and calls
        // its onClick.
        tapLink("《用户协议》");
        waitFor(() -> app.top() instanceof AgreementActivity);
        // The agreement is shown as rendered text: the sample wording is present and no raw tag
        // brackets remain.
        assertTrue(app.screen(), app.screen().contains("本协议为测试用替身服务器提供的示例文本") && !app.screen().contains("<"));
        app.back();
        app.tap("同意");
        // Agreeing writes both flags; they are read with a false default, so a flag that was never
        // written fails the check.
        assertTrue(config.getBoolean("/App/IsAgreement", false));
        assertTrue(config.getBoolean("/App/IsFirst", false));
        waitFor(() -> app.top() instanceof ChooseSexActivity);
        assertTrue(QiWuServiceClient.getInstance().isLoggedIn());
        // the push token, come before the login, is uploaded once the login is done
        waitFor(() -> server.get().requests().contains("POST /api/v2/sdk/user/push/token"));
        // 静音阅读 picks text input and 男 the gender; both reach the IsMute flag and the portrait
        // request checked below.
        app.tap("静音阅读");
        app.tap("男");
        // the start setting's work, its description page first
        waitFor(() -> app.top() instanceof StoryDetailActivity);
        assertEquals("雾港夜话", app.top().getIntent().getStringExtra("StoryName"));
        assertTrue(config.getBoolean("/App/IsMute", false));
        // The last parameters sent to the portrait path carry the choice: 男 and the text input
        // mode 文本.
        String portrait = server.get().lastParams(PORTRAIT);
        assertTrue(portrait, portrait.contains("男") && portrait.contains("文本"));
    }

    @Test
    public void consentDeclinedExits() {
        Activity launch = app.launch();
        SecurityManager before = System.getSecurityManager();
        // NoExit is installed only around the tap, and the previous manager is restored in finally
        // even when the assertion fails.
        System.setSecurityManager(new NoExit());
        try {
            app.tap("不同意");
            // Reached only if the tap returned without calling System.exit.
            fail("the app did not exit");
        } catch (ExitCalled e) {
            // The decline exits with status 0.
            assertEquals(0, e.status);
        } finally {
            System.setSecurityManager(before);
        }
        // After the exit the launch activity is finishing, no agreement flag was stored and no
        // login was made.
        assertTrue(launch.isFinishing());
        assertFalse(config.getBoolean("/App/IsAgreement", false));
        assertFalse(QiWuServiceClient.getInstance().isLoggedIn());
    }

    @Test
    public void returningStartGoesStraightToTheHomeScreen() throws Exception {
        returningUser();
        app.launch();
        waitFor(() -> app.top() instanceof MainActivity);
        // Neither the consent button nor the first-run skip button appears for a returning user.
        assertNull(app.screen(), app.findByText("同意"));
        assertNull(app.screen(), app.findByText("跳过"));
    }

    @Test
    public void anOpenedPushLeadsThroughTheHomeScreenToItsWork() throws Exception {
        returningUser();
        // the body MfrMessageActivity hands over as "Data"
        String body = "{\"extra\":{\"" + PushKeys.OPEN_WORKS_KEY + "\":\"星舰迷航日志\"}}";
        // Starts LaunchActivity directly with the Data extra, as the push activity forwards it,
        // instead of through the launcher.
        app.start(new Intent(App.instance, LaunchActivity.class).putExtra("Data", body));
        // The flow passes the home screen on its own and ends in the chat for the work the body
        // names.
        waitFor(() -> app.top() instanceof ChatActivity);
        assertEquals("星舰迷航日志", app.top().getIntent().getStringExtra("StoryName"));
    }

    @Test
    public void homeTabsAreFilledFromTheServerAfterARetryAndPage() throws Exception {
        returningUser();
        // One failure with code 50001 on the labels path makes the home screen show its retry
        // button in place of tabs.
        server.get().failNext("/api/jiaoyou/v1/labels", 50001, "服务繁忙");
        app.launch();
        waitFor(() -> app.top() instanceof MainActivity && app.findByText("重试") != null);
        // The update dialog lies over the home screen; it is put off first so that 重试 can be
        // tapped.
        putOffTheUpdate();
        app.tap("重试");
        TabLayout tabs = app.top().findViewById(R.id.tabLayout);
        // The count reaches seven once the retried labels reply is in; each expected title is then
        // looked up by its text.
        waitFor(() -> tabs.getTabCount() == 7);
        for (String tab : new String[]{"推荐", "悬疑", "科幻", "古风", "奇幻", "都市", "武侠"}) {
            assertTrue(app.screen(), app.findByText(tab) != null);
        }
        Banner<?, ?> banner = app.top().findViewById(R.id.bannerView);
        waitFor(() -> banner.getRealCount() == 3);
        // the recommend tab: the story service's recommendations, as works from the server
        waitFor(() -> listed(0) == 3);
        // the 悬疑 tab: a page and a half of works, its native ad among the second page's rows once it is in
        app.tap("悬疑");
        // Ten works on the first page of 悬疑; after loading more, the count of works, not of rows,
        // reaches fifteen.
        waitFor(() -> listed(1) == 10);
        assertTrue(app.screen(), app.screen().contains("末班地铁"));
        loadMore(tab(1).getView());
        waitFor(() -> listed(1) == 15);
        RecyclerView list = tab(1).getView().findViewById(R.id.storyRecyclerView);
        // With fifteen works counted and an ad among the rows, the adapter holds at least sixteen
        // items, and index 14, the fifteenth row, is the ad.
        assertTrue(((CommonAdapter<?>) list.getAdapter()).getItems().get(14) instanceof AdDataItem);
    }

    @Test
    public void homeKeyboardChatGetsAReply() throws Exception {
        returningUser();
        app.launch();
        waitFor(() -> app.top() instanceof MainActivity);
        putOffTheUpdate();
        // Key behaviour not complete and zero rounds, so any round counted for the replies would
        // show in KeyBehaviorRounds below.
        config.putString("/App/IsCompleteKeyBehavior", "false");
        config.putString("/App/KeyBehaviorRounds", "0");
        // Turning mute on sets IsMute, which makes the portrait carry the text input mode.
        app.findById("muteCheckedView").performClick();
        assertTrue(config.getBoolean("/App/IsMute", false));
        // The key icon switches the home chat to typed input.
        app.findById("keyIcon").performClick();
        app.type("inputView", "你好");
        app.tap("发送");
        // reply lines come with a newline between their characters
        waitFor(() -> app.screen().replace("\n", "").contains("你说「你好」"));
        // replies outside a work are no story rounds
        assertEquals(0, config.getInt("/App/KeyBehaviorRounds", 0));
        // the mute switch's input mode reached the user's portrait
        assertTrue(server.get().lastParams(PORTRAIT).contains("文本"));
        // a work not found: its reply stays in the home chat, and no chat opens
        app.type("inputView", "打开不存在的作品");
        app.tap("发送");
        waitFor(() -> app.screen().replace("\n", "").contains("没有找到「不存在的作品」"));
        // Settling after the reply gives a chat the time to open if it were going to, before the
        // home screen is checked to still be on top.
        app.settle();
        assertTrue(app.top() instanceof MainActivity);
        // a reply that opens a work: the home screen opens its chat
        app.type("inputView", "打开雾港夜话");
        app.tap("发送");
        waitFor(() -> app.top() instanceof ChatActivity);
        assertEquals("雾港夜话", app.top().getIntent().getStringExtra("StoryName"));
    }

    @Test
    public void homeVoiceChatIsHeardAnsweredAndPlayed() throws Exception {
        returningUser();
        config.putString("/App/IsMute", "false");
        // A recogniser server on a free port (0); its URL goes under /ShengHan/Url, where the app
        // looks up speech recognition.
        AsrStubServer asr = new AsrStubServer(0).startAndWait();
        config.putString("/ShengHan/Url", asr.url());
        Mic mic = new Mic();
        // Mic is the audio source of every ShadowAudioRecord, so speak() produces what the app
        // records.
        ShadowAudioRecord.setSource(mic);
        List<DataSource> played = new CopyOnWriteArrayList<>();
        // Every data source handed to a media player is kept, so the reply's voice URL can be
        // looked up after it played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(10, 0);
        });
        try {
            app.launch();
            // the home chat's greeting plays, then the microphone opens to the recogniser
            waitFor(() -> later(() -> app.top() instanceof MainActivity && asr.requests.tryAcquire()));
            // 1200 ms of speech; the recogniser's answer below names its length and its part
            // count.
            mic.speak(1200);
            waitFor(() -> later(() -> app.screen().replace("\n", "").contains("你说「voice")));
            // the reply's voice line played, to its end
            waitFor(() -> later(() -> !SessionManager2.getInstance().isTtsBusy()));
            RecyclerView lines = app.top().findViewById(R.id.chatRecyclerView);
            List<?> items = ((CommonAdapter<?>) lines.getAdapter()).getItems();
            // the recognised words are the user's line (the reply's tall lines may scroll it out of view)
            assertTrue(items.stream().anyMatch(d -> ((Dialogue) d).getText().matches("voice \\d+ ms in 1 part")));
            // The last row is the reply; its voice URL must be among the sources the player was
            // given.
            String voice = ((Dialogue) items.get(items.size() - 1)).getTextVoiceUrl();
            assertTrue(voice, played.contains(DataSource.toDataSource(voice)));
        } finally {
            // Stopped in finally, so the recogniser closes even when an assertion fails.
            asr.stop();
        }
    }

    /** A user who agreed, logged in, chose voice and 女, and has talked the key rounds. */
    private void returningUser() throws Exception {
        QiWuServiceClient client = QiWuServiceClient.getInstance();
        // Anonymous login, then quick login, then a profile of voice input and 女, in this order.
        new Reply<Void>().run(client::loginAnonymously);
        new Reply<Void>().run(client::quickLogin);
        new Reply<Void>().run(c -> client.updateUserProfile(ApiRequester.InputMode.语音, ApiRequester.Gender.女, c));
        // Written as the string "true"; the app and the tests read these flags back with
        // getBoolean.
        for (String flag : new String[]{"/App/IsAgreement", "/App/IsFirst", "/App/IsCompleteKeyBehavior"}) {
            config.putString(flag, "true");
        }
    }

    /** The home screen offers the server's newer version in a dialog over it: the user puts it off. */
    private void putOffTheUpdate() throws Exception {
        waitFor(() -> app.findByText("以后再说") != null);
        app.tap("以后再说");
    }

    /**
     * FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>, so the fragment
     * is found without its adapter; findFragmentByTag gives null until that page exists.
     */
    private Fragment tab(int position) {
        ViewPager pager = app.top().findViewById(R.id.viewPager);
        return ((MainActivity) app.top()).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
    }

    /** Taps the link showing this text in a text on screen. */
    private void tapLink(String text) {
        TextView view = (TextView) app.findById("agreement_des");
        Spanned spanned = (Spanned) view.getText();
        // indexOf gives where the text starts, and the first clickable span over that range is
        // clicked; settle runs whatever the click started.
        int at = spanned.toString().indexOf(text);
        spanned.getSpans(at, at + text.length(), ClickableSpan.class)[0].onClick(view);
        app.settle();
    }

    /** Works listed in the home tab at this position (ads left out). */
    private int listed(int position) {
        Fragment tab = tab(position);
        // A missing fragment, view, list or adapter counts as zero works, so waitFor can poll
        // before the tab is built.
        RecyclerView list = tab == null || tab.getView() == null ? null : tab.getView().findViewById(R.id.storyRecyclerView);
        int works = 0;
        for (Object item : list == null || list.getAdapter() == null ? new ArrayList<>() : ((CommonAdapter<?>) list.getAdapter()).getItems()) {
            works += item instanceof WorkItem ? 1 : 0;
        }
        return works;
    }

    /** The user scrolls the list to its end, and pulls it up once there: load more. */
    private void loadMore(View tab) {
        RecyclerView list = tab.findViewById(R.id.storyRecyclerView);
        // A scroll far longer than any list here leaves the list at its end before the drag.
        list.scrollBy(0, 100000);
        app.settle();
        View view = tab.findViewById(R.id.refreshLoadView);
        long t = SystemClock.uptimeMillis();
        // The touches start at the bottom centre of the refresh view and move up 60 px and then
        // 400 px over 150 ms: an upward pull at the list's end.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() - 10f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - 60, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y - 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y - 400, 0));
        app.settle();
    }

    /** Settles the app until the condition holds (replies arrive on pool threads). */
    private void waitFor(Callable<Boolean> condition) throws Exception {
        // Twenty seconds; the screen text goes into the failure message so a wrong screen shows in
        // the report.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out\n" + app.screen(), System.currentTimeMillis() < end);
            app.settle();
        }
    }

    /** The condition, once the main looper's clock has moved on 100 ms (sounds and reply audio play in it). */
    private static boolean later(Callable<Boolean> condition) throws Exception {
        // idleFor moves the looper clock 100 ms and runs what comes due, so timed steps such as 10
        // ms audio finish between checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return condition.call();
    }

    /**
     * Carries the exit status out of checkExit; as a SecurityException it is thrown from
     * System.exit to the test's catch.
     */
    private static final class ExitCalled extends SecurityException {
        final int status;

        ExitCalled(int status) {
            this.status = status;
        }
    }

    /** Turns System.exit into an exception, so a test can see the app exit. */
    private static final class NoExit extends SecurityManager {
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            throw new ExitCalled(status);
        }
    }
}
