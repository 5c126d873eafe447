/*
 * Drives the service client singleton against TestServer, which the JUnit rule sets up for each
 * test. Reply objects act as the callbacks: ok() gives a success's data, and await() gives the
 * finished reply, whose error field the failure tests read. Each test first logs in anonymously,
 * because the other calls need its token. The client and its state, including the agreement flag
 * that goes true on login and false on a forced logout, come from getInstance and so are shared
 * across tests.
 */
package com.dravavio.qiwuservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravavio.qiwuentity.ChatMessage;
import com.dravavio.qiwuentity.Dialogue;
import com.dravavio.qiwuentity.StoryInfo;
import com.dravavio.qiwuentity.TypedLabels;
import com.dravavio.qiwuentity.WorkItem;
import com.dravavio.qiwuentity.WorkPage;
import com.renberia.app.Reply;
import com.renberia.app.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * The client rules the jobs rest on, through QiWuServiceClient against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceClientTest {

    @Rule
    public final TestServer server = new TestServer();

    private final QiWuServiceClient client = QiWuServiceClient.getInstance();

    /**
     * Anonymous login also sets the client's agreement flag, which the logout test uses as its
     * sign of a live session.
     */
    private void loginAnonymously() throws InterruptedException {
        Reply<Void> login = new Reply<>();
        client.loginAnonymously(login);
        login.ok();
        assertTrue(client.isAgreementAccepted());
    }

    private List<Dialogue> chat(String text) throws InterruptedException {
        Reply<ChatMessage> reply = new Reply<>();
        // Each call sends the map new_session=true along with the text and returns the reply's
        // message lines.
        client.sendChatMessage(text, Collections.singletonMap("new_session", "true"), reply);
        return reply.ok().getMessages();
    }

    @Test
    public void anonymousLoginThenAChatCarryingItsToken() throws Exception {
        loginAnonymously();

        // the chat endpoint refuses calls without a valid token, so a reply shows it was sent
        List<Dialogue> lines = chat("打开雾港夜话");
        // each line arrives with a newline between its characters (sendChatMessage's replaceAll), and NPC
        // lines carry the NPC's name
        assertEquals("《雾港夜话》午夜的汽笛声里，你推开了侦探社的门。".replaceAll("", "\n"), lines.get(0).getText());
        // The expected text in the assert above goes through the same replaceAll, which puts a
        // newline before each character and one at the end, so "ab" becomes "\na\nb\n". The
        // speakers are collected into a set because one speaker has many lines.
        Set<String> speakers = new HashSet<>();
        for (Dialogue d : lines) {
            speakers.add(d.getSpeakerInfo());
        }
        assertTrue(speakers.toString(), speakers.contains("林探长"));
    }

    @Test
    public void requestsGoOutEncryptedAndEncryptedRepliesAreRead() throws Exception {
        loginAnonymously();
        // Cleared so that only this test's request logs are scanned below.
        ShadowLog.clear();

        // a JSON body (works/search); the server refuses bodies it cannot decrypt
        Reply<WorkPage> search = new Reply<>();
        // Page size 10, page 1 and the keyword; exactly one work matches.
        client.searchWorks(10, 1, "青丘", null, search);
        List<WorkItem> works = search.ok().getWorks();
        assertEquals(1, works.size());
        assertEquals("青丘狐缘", works.get(0).getWorkName());
        // lastParams holds what the server read, so finding the keyword there shows the encrypted
        // body was decrypted.
        assertTrue(server.get().lastParams("/api/jiaoyou/v1/works/search").contains("青丘"));
        // the reply on the wire was an encrypted payload, not the work's text
        boolean sawEncrypted = false;
        // Raw replies are logged under QiWuRequester with srcString. The works/search entry must
        // lack the plain title and carry encrypt 1. If several entries match, the last one decides
        // sawEncrypted.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("QiWuRequester")) {
            if (item.msg.contains("srcString") && item.msg.contains("works/search")) {
                assertFalse(item.msg.contains("青丘狐缘"));
                sawEncrypted = item.msg.contains("\"encrypt\":1");
            }
        }
        assertTrue(sawEncrypted);

        // parameters of a GET go out as the encrypted "q" parameter
        Reply<StoryInfo> info = new Reply<>();
        client.getQiWuApi().getWorkDetail("末班地铁", info);
        assertEquals("末班地铁", info.ok().getWorkName());
        // The name the server echoes back, and the one it records in work/info's parameters, show
        // that the GET's encrypted parameters were decrypted.
        assertTrue(server.get().lastParams("/api/jiaoyou/v1/work/info").contains("末班地铁"));
    }

    @Test
    public void anExpiredOrUnknownTokenLogsOut() throws Exception {
        // Expects two logouts, one per token failure. The count left after each step, 1 and then
        // 0, shows that exactly one more logout happened.
        final CountDownLatch loggedOut = new CountDownLatch(2);
        VoidCallback listener = new VoidCallback() {
            @Override
            public void onResult() {
                loggedOut.countDown();
            }
        };
        client.addLogoutListener(listener);
        try {
            loginAnonymously();
            // Expiring every token makes the next call fail with 30001. The client logs out, the
            // listener fires once and the agreement flag goes false.
            server.get().expireAllTokens();
            Reply<List<TypedLabels>> labels = new Reply<>();
            client.fetchTypedLabels(labels);
            assertEquals("30001", labels.await().error.getSourceCode());
            assertEquals(1, loggedOut.getCount());
            assertFalse(client.isAgreementAccepted());

            loginAnonymously();
            // A second login issues a new token. Revoking only that token gives 30007 and the same
            // logout.
            server.get().revokeToken(ApiRequester.getAccessToken(client.getQiWuApi()));
            labels = new Reply<>();
            client.fetchTypedLabels(labels);
            assertEquals("30007", labels.await().error.getSourceCode());
            assertEquals(0, loggedOut.getCount());
            assertFalse(client.isAgreementAccepted());
        } finally {
            // Removed in finally because the client is a shared singleton; a leftover listener
            // would count logouts in later tests.
            client.removeLogoutListener(listener);
        }
    }

    @Test
    public void aServerErrorReachesTheCallerAsQiWuError() throws Exception {
        loginAnonymously();

        // failNext makes the next works/search answer with code 50001 and this message, which
        // reach the caller as the error's source code and info.
        server.get().failNext("/api/jiaoyou/v1/works/search", 50001, "服务繁忙，请稍后再试");
        Reply<WorkPage> search = new Reply<>();
        client.searchWorksByLabels(10, 1, null, search);
        assertEquals("50001", search.await().error.getSourceCode());
        assertEquals("服务繁忙，请稍后再试", search.error.getInfo());

        Reply<StoryInfo> missing = new Reply<>();
        client.getQiWuApi().getWorkDetail("没有这部作品", missing);
        assertEquals("40401", missing.await().error.getSourceCode());
        assertEquals("作品不存在", missing.error.getInfo());

        // An HTTP 503 is reported with the status as its source code.
        server.get().failNextHttp("/api/jiaoyou/v1/labels", 503);
        Reply<List<TypedLabels>> labels = new Reply<>();
        client.fetchTypedLabels(labels);
        assertEquals("503", labels.await().error.getSourceCode());

        // only an expired or unknown token ends the session
        assertTrue(client.isAgreementAccepted());
    }

    @Test
    public void worksAndHistoryComeInPages() throws Exception {
        loginAnonymously();

        Set<String> seen = new HashSet<>();
        // Three pages of two each report 9 pages, so 17 or 18 works match. Each name is added to a
        // set, and a repeat across pages fails the assert.
        for (int page = 1; page <= 3; page++) {
            Reply<WorkPage> reply = new Reply<>();
            client.searchWorksByLabels(2, page, null, reply);
            WorkPage p = reply.ok();
            assertEquals(9, p.getPageCount());
            assertEquals(2, p.getWorks().size());
            for (WorkItem w : p.getWorks()) {
                assertTrue(w.getWorkName(), seen.add(w.getWorkName()));
            }
        }

        // history holds the works opened in chat, latest first, two to a page
        for (String work : new String[]{"雾港夜话", "末班地铁", "星舰迷航日志"}) {
            chat("打开" + work);
        }
        Reply<WorkPage> first = new Reply<>();
        // Three works opened, two to a page: page 1 holds the latest two, page 2 the first alone,
        // and both report 2 pages, 3 divided by 2 rounded up.
        client.fetchStoredPage(2, 1, first);
        WorkPage p1 = first.ok();
        assertEquals(2, p1.getWorks().size());
        assertEquals("星舰迷航日志", p1.getWorks().get(0).getWorkName());
        assertEquals(2, p1.getPageCount());
        Reply<WorkPage> second = new Reply<>();
        client.fetchStoredPage(2, 2, second);
        WorkPage p2 = second.ok();
        assertEquals(1, p2.getWorks().size());
        assertEquals("雾港夜话", p2.getWorks().get(0).getWorkName());
        assertEquals(2, p2.getPageCount());

        // favourites come in pages too: the second page holds the third favourite alone
        for (String work : new String[]{"雾港夜话", "末班地铁", "星舰迷航日志"}) {
            Reply<Void> added = new Reply<>();
            client.addFavoriteWork(work, added);
            added.ok();
        }
        Reply<WorkPage> firstFavourites = new Reply<>();
        client.fetchFavoritePage(2, 1, firstFavourites);
        assertEquals(2, firstFavourites.ok().getWorks().size());
        assertEquals(2, firstFavourites.ok().getPageCount());
        Reply<WorkPage> secondFavourites = new Reply<>();
        client.fetchFavoritePage(2, 2, secondFavourites);
        assertEquals(1, secondFavourites.ok().getWorks().size());
    }
}
