package com.renberia.app.module.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dravavio.qiwuentity.Dialogue;
import com.dravavio.qiwuentity.UserInfo;
import com.dravavio.qiwuservice.QiWuServiceClient;
import com.dravavio.qiwusession.SessionManager2;
import com.dravavio.qiwusession.TtsCallback;
import com.dravavio.registry.ConfigRegistry;
import com.google.gson.JsonObject;
import com.renberia.app.App;
import com.renberia.app.AppDriver;
import com.renberia.app.Mic;
import com.renberia.app.Reply;
import com.renberia.app.TestServer;
import com.renberia.app.manager.AppCodeManager;
import com.renberia.stubserver.StubConfig;
import com.renberia.stubserver.asr.AsrStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The story chat (ChatActivity): a work opened by name, its card and lines, keyboard and voice input,
 * suggestions, the menu card, rewards, the story's end and leaving. The stand-in server's story engine
 * answers; reply audio plays through ShadowMediaPlayer, the microphone is ShadowAudioRecord.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {
    private static final String WORK = "雾港夜话";
    private static AsrStubServer asrServer;

    @Rule
    public final TestServer server = new TestServer(plotImages());

    private final AppDriver app = new AppDriver();
    private final Mic mic = new Mic();

    /** The shipped catalogue (no info-stream ad in this work), its chat interstitial off: the plot images show uncovered. */
    private static StubConfig plotImages() {
        return TestServer.catalogue(catalogue -> {
            JsonObject ads = catalogue.getAsJsonObject("ads").getAsJsonObject("workDia");
            ads.getAsJsonObject("interstitial").addProperty("open", 0);
        });
    }

    @Before
    public void setUp() throws Exception {
        synchronized (ChatScreenTest.class) {
            if (asrServer == null) {
                asrServer = new AsrStubServer(0).startAndWait();
            }
        }
        // a fresh install: the reward commands an earlier test of this JVM fetched are kept for the process
        AppCodeManager.Companion.getInstance().setAwardCmdBean(null);
        ConfigRegistry config = ConfigRegistry.getInstance();
        config.putString("/ShengHan/Url", asrServer.url());
        config.putString("/App/IsMute", "false");
        config.putString("/App/IsCompleteKeyBehavior", "false");
        config.putString("/App/KeyBehaviorRounds", "0");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        ShadowAudioRecord.setSource(mic);
        shadowOf(App.instance).grantPermissions(Manifest.permission.RECORD_AUDIO);
        QiWuServiceClient client = QiWuServiceClient.getInstance();
        String phone = "13800007777";
        new Reply<Void>().run(c -> client.refreshOrLogin(c));
        new Reply<Void>().run(c -> client.sendVerifyCode(phone, c));
        new Reply<UserInfo>().run(c -> client.bindPhone(phone, server.get().smsCodeFor(phone), c));
    }

    @After
    public void tearDown() {
        app.close();
    }

    // ---- opening a work ----

    @Test
    public void aWorkOpensWithItsCardTitleAndOpeningLines() throws Exception {
        ChatActivity chat = open();
        Dialogue first = chat.getChatAdapter().getItems().get(0);
        assertEquals(Dialogue.SPEAKER_BRIEF, first.getSpeakerType());
        waitFor(() -> {
            chat.chatRecyclerView.scrollToPosition(0);
            return app.screen().contains("雾锁港城");
        });
        String screen = app.screen();
        assertTrue(screen, screen.contains("雾锁港城，一封无名信把你卷进旧码头的失踪案。"));
        assertTrue(screen, screen.contains("悬疑 | 推理 | 都市"));
        assertTrue(screen, screen.contains("#workName \"雾港夜话\"") && screen.contains("#authorNameDes \"灯塔守夜人\""));
        assertTrue(lines(chat), lines(chat).contains("午夜的汽笛声里，你推开了侦探社的门。"));
        assertEquals(View.VISIBLE, chat.plotImage.getVisibility());
        assertTrue(server.get().requests().toString().contains("npc-images"));
    }

    // ---- keyboard and suggestions ----

    @Test
    public void inMuteModeTheWorkOpensItselfAndTypedLinesGetNpcLines() throws Exception {
        ConfigRegistry.getInstance().putString("/App/IsMute", "true");
        ChatActivity chat = (ChatActivity) app.start(new Intent(App.instance, ChatActivity.class)
                .putExtra(ChatActivity.KEY_STORY_NAME, WORK));
        waitFor(() -> lines(chat).contains("旁白：《" + WORK + "》") && lines(chat).contains("林探长："));
        app.tap("点击输入文字");
        app.type("inputView", "灯塔");
        app.tap("发送");
        // an NPC answers the typed line below it
        waitFor(() -> lines(chat).matches("(?s).*\n灯塔\n.*：[^\n]*灯塔.*") && app.findByText("看看那封信") != null);
        // the suggestions hide the input line: the keyboard icon opens it again
        app.findById("toKeyboardModeView").performClick();
        app.type("inputView", "看看那封信");
        app.tap("发送");
        waitFor(() -> lines(chat).contains("你选择了「看看那封信」"));
        assertNotNull(app.findByText("跟着脚印走"));
        assertFalse(chat.isFinishing());
        // the work's opening was no round: after two typed lines of three, back still asks to exit
        assertEquals(2, ConfigRegistry.getInstance().getInt("/App/KeyBehaviorRounds", 0));
        app.back();
        assertNotNull(app.findByText("未完成异世界探索之旅，现在退出将离开异世界，请确认是否继续"));
    }

    @Test
    public void inMuteModeASuggestionOpeningAnotherWorkTurnsTheChatToIt() throws Exception {
        ConfigRegistry.getInstance().putString("/App/IsMute", "true");
        ChatActivity chat = (ChatActivity) app.start(new Intent(App.instance, ChatActivity.class)
                .putExtra(ChatActivity.KEY_STORY_NAME, WORK));
        waitFor(() -> lines(chat).contains("林探长："));
        app.tap("点击输入文字");
        app.type("inputView", "推荐作品");
        app.tap("发送");
        waitFor(() -> app.findByText("打开星舰迷航日志") != null);
        app.tap("打开星舰迷航日志");
        // the chat (singleTop) turns to that work: its lines take the place of this work's, each once
        waitFor(() -> lines(chat).contains("旁白：《星舰迷航日志》"));
        String lines = lines(chat);
        assertFalse(lines, lines.contains("林探长："));
        assertEquals(lines, lines.indexOf("旁白：《星舰迷航日志》"), lines.lastIndexOf("旁白：《星舰迷航日志》"));
    }

    @Test
    public void aSuggestionTappedWhileListeningGoesToTheStoryWithANewPlotImage() throws Exception {
        ChatActivity chat = open();
        listening();
        app.tap("问阿雅哥哥的事");
        waitFor(() -> lines(chat).contains("你选择了「问阿雅哥哥的事」"));
        assertTrue(lines(chat), lines(chat).contains("问阿雅哥哥的事\n"));
        assertEquals(View.VISIBLE, chat.plotImage.getVisibility());
        assertTrue(server.get().lastParams("/api/v3/sdk/chat"), server.get().lastParams("/api/v3/sdk/chat").contains("问阿雅哥哥的事"));
    }

    // ---- the menu card ----

    @Test
    public void favouriteAndUnfavouriteFromTheMenuCard() throws Exception {
        ChatActivity chat = open();
        menu(chat);
        app.tap("收藏");
        // the microphone listening meanwhile may toast after it
        waitFor(() -> ShadowToast.showedToast("收藏作品成功"));
        assertTrue(server.get().requests().toString(), server.get().requests().contains("POST /api/jiaoyou/v1/works/fav"));
        menu(chat);
        app.tap("取消收藏");
        waitFor(() -> server.get().requests().contains("DELETE /api/jiaoyou/v1/works/fav"));
        menu(chat);
        assertNotNull(app.findByText("收藏"));
    }

    @Test
    public void fullScreenShowsTheLastLineInLandscapeUntilBack() throws Exception {
        ChatActivity chat = open();
        menu(chat);
        app.tap("全屏");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, chat.getRequestedOrientation());
        List<Dialogue> items = chat.getChatAdapter().getItems();
        assertNotNull(app.screen(), app.findByText(items.get(items.size() - 1).getText().trim()));
        assertNotNull(app.findByText("林探长"));
        // the title bar's 返回 lies under the full screen; its own back is the one on top
        app.findById("backButton").performClick();
        app.settle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, chat.getRequestedOrientation());
        assertNull(app.findById("backButton"));
        assertFalse(chat.isFinishing());
    }

    @Test
    public void restartPlaysTheWorkFromItsCard() throws Exception {
        ChatActivity chat = open();
        listening();
        app.tap("看看那封信");
        waitFor(() -> lines(chat).contains("你选择了「看看那封信」"));
        menu(chat);
        app.tap("重新开始");
        assertTrue(ShadowToast.showedToast("为你重新开始"));
        waitFor(() -> !lines(chat).contains("你选择了「看看那封信」") && lines(chat).contains("午夜的汽笛声里"));
        assertEquals(Dialogue.SPEAKER_BRIEF, chat.getChatAdapter().getItems().get(0).getSpeakerType());
    }

    // ---- rewards and the story's end ----

    @Test
    public void aRewardCommandInALineGivesItsPoints() throws Exception {
        ChatActivity chat = open();
        listening();
        app.tap("开始加载下一页");
        waitFor(() -> ShadowToast.showedToast("恭喜获得10积分"));
        waitFor(() -> lines(chat).contains("旁白：旧码头的仓库门虚掩着"));
    }

    @Test
    public void theStorysEndClosesTheChatAfterItsLastLines() throws Exception {
        ChatActivity chat = open();
        for (String choice : new String[]{"看看那封信", "跟着脚印走", "追上去"}) {
            listening();
            app.tap(choice);
            waitFor(() -> lines(chat).contains("你选择了「" + choice + "」"));
        }
        waitFor(chat::isFinishing);
        assertTrue(lines(chat), lines(chat).contains("的故事到这里告一段落"));
    }

    // ---- leaving ----

    @Test
    public void backAsksToExitUntilTheKeyBehaviourIsComplete() throws Exception {
        ChatActivity chat = open();
        app.back();
        assertNotNull(app.screen(), app.findByText("未完成异世界探索之旅，现在退出将离开异世界，请确认是否继续"));
        // its buttons show the blank texts the chat gives them; the negative one stays, the positive one exits
        assertEquals("", ((TextView) app.findById("negativeView")).getText().toString());
        app.findById("negativeView").performClick();
        app.settle();
        assertNull(app.findByText("未完成异世界探索之旅，现在退出将离开异世界，请确认是否继续"));
        assertFalse(chat.isFinishing());
        ConfigRegistry.getInstance().putString("/App/IsCompleteKeyBehavior", "true");
        app.back();
        assertTrue(chat.isFinishing());
        ConfigRegistry.getInstance().putString("/App/IsCompleteKeyBehavior", "false");
        Activity again = app.start(new Intent(App.instance, ChatActivity.class).putExtra(ChatActivity.KEY_STORY_NAME, WORK));
        app.back();
        app.findById("positiveView").performClick();
        assertTrue(again.isFinishing());
    }

    // ---- voice ----

    @Test
    public void aSpokenLineIsRecognisedAnsweredAndPlayed() throws Exception {
        ChatActivity chat = open();
        waitFor(() -> SessionManager2.getInstance().isAsrActive());
        mic.speak(1200);
        waitFor(() -> lines(chat).contains("「voice"));
        assertTrue(lines(chat), lines(chat).matches("(?s).*\nvoice \\d+ ms in 1 part\n.*"));
    }

    /** A late item of a playback that a newer one replaced leaves the playing index alone. */
    @Test
    public void aReplacedPlaybacksLateItemLeavesTheIndexAlone() {
        SessionManager2 manager = SessionManager2.getInstance();
        int index = manager.getCurrentIndex();
        new TtsCallback(manager, -1, null, java.util.Collections.emptyList(), null, "", null).onItem(index + 2, 0, "");
        assertEquals(index, manager.getCurrentIndex());
    }

    /** Opens the work and waits until its opening lines have played. */
    private ChatActivity open() throws Exception {
        ChatActivity chat = (ChatActivity) app.start(new Intent(App.instance, ChatActivity.class)
                .putExtra(ChatActivity.KEY_STORY_NAME, WORK));
        waitFor(() -> lines(chat).contains("林探长") && chat.getChatAdapter().getItems().size() >= 4);
        return chat;
    }

    /** The chat's rows, one a line: the speaker (NPC name) then the text, without the newlines between its characters. */
    private static String lines(ChatActivity chat) {
        StringBuilder sb = new StringBuilder();
        for (Dialogue d : chat.getChatAdapter().getItems()) {
            sb.append(Dialogue.SPEAKER_NPC.equals(d.getSpeakerType()) ? d.getSpeakerInfo() + "：" : "").append(d.getText().replace("\n", "")).append('\n');
        }
        return sb.toString();
    }

    /**
     * Waits for the microphone to open (after the lines have played); the suggestions show then. A microphone
     * that closed hearing nothing (a slow run) is opened again by a tap, as its hint asks.
     */
    private void listening() throws Exception {
        waitFor(() -> {
            if (app.findByText("请对我说“你好晓悟”\n或点击头像唤醒我") != null) {
                app.findById("voiceModeLayout").performClick();
            }
            return app.findByText("开始加载下一页") != null;
        });
    }

    private void menu(ChatActivity chat) {
        app.tap("菜单");
    }

    /** Runs the main looper, its clock moving on (reply audio plays in it), until the condition holds. */
    private void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out\n" + app.screen(), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }
}
