/*
 * Checks the story screens against the TestServer rule, one test per screen. Each test logs in
 * anonymously, seeds server state through QiWuServiceClient calls wrapped in Reply, which blocks
 * until the callback fires, then starts an activity through AppDriver and polls its view tree.
 * failNext makes one server call fail, so the error view and its retry can be seen; favourites()
 * reads the server's list back through the client to check what a tap changed. A chat start is
 * checked from Robolectric's queue of started intents rather than by opening the chat. All waits
 * poll settle against a 20-second wall-clock limit because replies arrive on pool threads.
 */
package com.renberia.app.module.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravavio.qiwuentity.ChatMessage;
import com.dravavio.qiwuentity.WorkItem;
import com.dravavio.qiwuentity.WorkPage;
import com.dravavio.qiwuservice.QiWuServiceClient;
import com.renberia.app.App;
import com.renberia.app.AppDriver;
import com.renberia.app.R;
import com.renberia.app.Reply;
import com.renberia.app.TestServer;
import com.renberia.app.module.chat.ChatActivity;
import com.renberia.app.module.story.activity.StoryDetailActivity;
import com.renberia.app.module.story.activity.StoryFavouriteActivity;
import com.renberia.app.module.story.activity.StoryHistoryActivity;
import com.renberia.app.module.story.activity.StoryRankActivity;
import com.renberia.app.module.story.activity.StorySearchActivity;
import com.renberia.app.module.story.activity.StorySearchListActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The story screens on the replacement server's catalogue: detail, favourites, history, rank,
 * search and its results, and the error view with retry.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryScreensTest {
    /**
     * Paths as they appear in the server's request log, which records the method and the path, as
     * "POST " + FAV shows.
     */
    private static final String FAV = "/api/jiaoyou/v1/works/fav";
    private static final String SEARCH = "/api/jiaoyou/v1/works/search";

    @Rule
    public final TestServer server = new TestServer();

    private final AppDriver app = new AppDriver();
    /**
     * The client is a singleton shared with the app under test, so logins and favourites made here
     * are the app's own.
     */
    private final QiWuServiceClient client = QiWuServiceClient.getInstance();

    @After
    public void tearDown() {
        app.close();
    }

    // ---- detail ----

    @Test
    public void detailShowsTheWorkTogglesFavouriteAndStartsTheChat() throws Exception {
        login();
        // The first info load fails, so the detail screen has no work loaded when its favourite
        // button is tapped.
        server.get().failNext("/api/jiaoyou/v1/work/info", 50001, "服务繁忙");
        open(StoryDetailActivity.class, "StoryName", "雾港夜话");
        click("favorite_btn");
        // With no info loaded, the tap sends no favourite request at all.
        assertFalse("a tap before the info loaded has nothing to act on", requested("POST " + FAV));
        // Closed so the second open is a fresh screen whose info load succeeds.
        app.close();

        open(StoryDetailActivity.class, "StoryName", "雾港夜话");
        waitFor("雾港夜话");
        String screen = app.screen();
        // The release time is formatted in the default locale and time zone, matching what the
        // screen is expected to show, so the check holds wherever the test runs.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(1717000000000L));
        assertTrue(screen, screen.contains("灯塔守夜人") && screen.contains(date)
                && screen.contains("简介：雾锁港城") && screen.contains("推理"));
        ImageView favourite = (ImageView) app.findById("favorite_btn");
        // Icons are compared by the resource the drawable was created from, read through its
        // shadow.
        assertEquals(R.mipmap.no_favourite, resOf(favourite));
        click("favorite_btn");
        // Each tap waits for the icon to flip, and only then is the server's list read; the second
        // tap takes the favourite off again.
        waitUntil("favourite added", () -> resOf(favourite) == R.mipmap.favourite);
        assertTrue(favourites().contains("雾港夜话"));
        click("favorite_btn");
        waitUntil("favourite removed", () -> resOf(favourite) == R.mipmap.no_favourite);
        assertFalse(favourites().contains("雾港夜话"));

        // The start button starts ChatActivity with the work's name; assertChatStarted takes it
        // from the queue.
        app.findByText("开始故事").performClick();
        assertChatStarted("雾港夜话");
    }

    // ---- favourites ----

    @Test
    public void favouritesManageSelectAllAndDelete() throws Exception {
        login();
        // Three favourites exist before the screen opens; the first list load then fails and the
        // retry shows all three.
        for (String w : new String[]{"深海回声", "末班地铁", "青丘狐缘"}) {
            new Reply<Void>().run(c -> client.addFavoriteWork(w, c));
        }
        server.get().failNext(FAV, 50001, "服务繁忙");
        open(StoryFavouriteActivity.class, null, null);
        waitFor("加载失败，点击重试");
        app.findById("errorView").performClick();
        waitFor("深海回声");
        assertTrue(app.screen(), app.findByText("末班地铁") != null && app.findByText("青丘狐缘") != null);
        // The list comes from the favourites call alone; no search request was made for it.
        assertFalse(requested("POST " + SEARCH));

        // press clicks the row itself, so the chat it starts is only queued and the favourites
        // screen stays on top for the manage steps.
        press("末班地铁");
        assertChatStarted("末班地铁");

        app.tap("管理");
        // In manage mode the delete label counts selected rows: one tap makes 1, select all makes
        // 3, a second select all goes back to 0.
        assertNotNull(app.screen(), app.findByText("删除(0)"));
        app.tap("末班地铁");
        assertNotNull(app.screen(), app.findByText("删除(1)"));
        app.tap("全选");
        assertNotNull(app.screen(), app.findByText("删除(3)"));
        app.tap("全选");
        assertNotNull(app.screen(), app.findByText("删除(0)"));
        app.tap("青丘狐缘");
        app.tap("深海回声");
        // Two of three deleted leaves only 末班地铁 on the server; the list reloads and the counter
        // returns to zero.
        app.tap("删除(2)");
        waitUntil("deleted", () -> favourites().equals(Collections.singletonList("末班地铁")));
        waitUntil("list reloaded", () -> app.findByText("青丘狐缘") == null && app.findByText("深海回声") == null);
        assertNotNull(app.screen(), app.findByText("删除(0)"));
        assertNotNull(app.findByText("末班地铁"));
    }

    // ---- history ----

    @Test
    public void historyDeleteLeavesFavouritesAlone() throws Exception {
        login();
        // Each chat opened with new_session makes one history entry, so history holds two works;
        // one of them is also a favourite.
        play("打开雾港夜话");
        play("打开末班地铁");
        new Reply<Void>().run(c -> client.addFavoriteWork("雾港夜话", c));
        open(StoryHistoryActivity.class, null, null);
        waitFor("雾港夜话");
        assertTrue(app.screen(), app.screen().contains("历史记录") && app.findByText("末班地铁") != null);

        app.tap("管理");
        app.tap("雾港夜话");
        app.tap("删除(1)");
        waitUntil("list reloaded", () -> app.findByText("雾港夜话") == null);
        // Deleting from history calls the store endpoint and never the favourites one, so the
        // favourite survives.
        assertTrue(requested("DELETE /api/v2/sdk/jiaoyou/works/multi/store"));
        assertFalse(requested("DELETE /api/v2/sdk/jiaoyou/works/multi/fav"));
        assertNotNull(app.findByText("末班地铁"));
        assertEquals(Collections.singletonList("雾港夜话"), favourites());
    }

    // ---- rank ----

    @Test
    public void rankListsWorksWithMedalsLabelsAndFavourites() throws Exception {
        login();
        new Reply<Void>().run(c -> client.addFavoriteWork("星舰迷航日志", c));
        open(StoryRankActivity.class, null, null);
        waitFor("雾港夜话");
        RecyclerView list = (RecyclerView) app.findById("storyRecyclerView");
        // The rank list holds exactly one page, its size taken from StoryGridHelper.
        assertEquals(StoryGridHelper.getPageSize(), list.getAdapter().getItemCount());
        assertTrue(app.screen(), app.screen().contains("排行榜") && app.screen().contains("悬疑 推理 都市"));

        // Rows 0 to 2 show a medal background and no number; from row 3 the number shows, 4 for
        // position 3, with no background.
        int[] medals = {R.mipmap.rank_0, R.mipmap.rank_1, R.mipmap.rank_2};
        for (int i = 0; i < 3; i++) {
            TextView rank = row(list, i).findViewById(R.id.rank_index);
            assertEquals("", rank.getText().toString());
            assertEquals(medals[i], shadowOf(rank.getBackground()).getCreatedFromResId());
        }
        // Row 1 is the work made a favourite before the screen opened; row 0 starts without one.
        assertEquals(R.mipmap.favourite, iconOf(row(list, 1)));
        assertEquals(R.mipmap.no_favourite, iconOf(row(list, 0)));
        row(list, 0).findViewById(R.id.favorite_icon).performClick();
        waitUntil("favourite added", () -> favourites().contains("雾港夜话"));
        waitUntil("icon changed", () -> iconOf(row(list, 0)) == R.mipmap.favourite);

        // Scrolled so row 3 is laid out; row() fails on a position that has no holder.
        list.scrollToPosition(3);
        app.settle();
        TextView fourth = row(list, 3).findViewById(R.id.rank_index);
        assertEquals("4", fourth.getText().toString());
        assertNull(fourth.getBackground());
    }

    // ---- search ----

    @Test
    public void searchKeepsHistoryTagsAndShowsRecommendedTags() throws Exception {
        login();
        // back at once: the keyboard, asked for half a second after the screen opens, finds it gone
        open(StorySearchActivity.class, null, null);
        app.back();
        // A second of looper time lets the delayed keyboard request run after its screen has gone;
        // any exception there fails the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        open(StorySearchActivity.class, null, null);
        waitFor("星舰迷航日志");
        // Three recommended tags, and before any search no history heading.
        assertEquals(3, tags("search_recommend_group").size());
        assertNull(app.findByText("历史搜索"));

        // Each search opens the results screen at once; back returns to search, which then lists
        // its history newest first.
        search("星舰");
        waitFor("飞船在未知星域失去导航，你是唯一醒来的船员。");
        app.back();
        search("地铁");
        app.back();
        waitFor("历史搜索");
        assertEquals("[地铁, 星舰]", tags("search_history_group").toString());

        // Searching again from a history tag moves that tag to the front.
        tagView("search_history_group", "星舰").performClick();
        app.settle();
        assertTrue(app.top() instanceof StorySearchListActivity);
        app.back();
        assertEquals("[星舰, 地铁]", tags("search_history_group").toString());

        // The recommended tag opens results with a type title, and the search request carries 科幻;
        // the tag's text then joins the history at the front.
        tagView("search_recommend_group", "星舰迷航日志").performClick();
        app.settle();
        waitFor("深海回声");
        assertNotNull(app.screen(), app.findById("search_type_title"));
        assertTrue(server.get().lastParams(SEARCH).contains("科幻"));
        app.back();
        assertEquals("[星舰迷航日志, 星舰, 地铁]", tags("search_history_group").toString());

        // Deleting the history removes its heading as well.
        app.findById("search_delete_btn").performClick();
        app.settle();
        assertNull(app.screen(), app.findByText("历史搜索"));
    }

    // ---- results ----

    @Test
    public void resultsPageHighlightTheKeywordAndSearchAgainInPlace() throws Exception {
        login();
        int pageSize = StoryGridHelper.getPageSize();
        // Results opened directly with a name search for 雾港.
        Intent intent = new Intent(App.instance, StorySearchListActivity.class)
                .putExtra("SEARCH_DATA", "雾港").putExtra("SEARCH_TYPE", "name");
        app.start(intent);
        waitFor("加入收藏");
        RecyclerView list = (RecyclerView) app.findById("storyRecyclerView");
        assertEquals(pageSize, list.getAdapter().getItemCount());
        assertEquals("雾港夜话", ((TextView) app.findById("work_name")).getText().toString());
        assertNotNull(app.findByText("开始"));
        CharSequence name = ((TextView) row(list, 0).findViewById(R.id.work_name)).getText();
        // The keyword in the first row's name must carry exactly one ForegroundColorSpan, of that
        // ARGB colour.
        assertEquals(0xFFFF6D6D, highlight(name, "港"));

        app.tap("加入收藏");
        waitFor("已收藏");
        assertTrue(favourites().contains("雾港夜话"));

        // Scrolling to the end loads the second page, which adds three rows for this keyword.
        loadMore(list);
        waitUntil("page 2", () -> list.getAdapter().getItemCount() == pageSize + 3);
        // after paging, a search that finds nothing shows the empty view
        app.type("search_edit", "没有这样的作品");
        app.tap("搜索");
        waitUntil("empty view", () -> app.findById("emptyDataLayout") != null);

        // A new search replaces the list with a fresh first page; paging then adds two rows, so
        // paging restarted from page one for the new keyword.
        app.type("search_edit", "外传");
        app.tap("搜索");
        waitUntil("new search", () -> list.getAdapter().getItemCount() == pageSize);
        loadMore(list);
        waitUntil("page 2 of the new search", () -> list.getAdapter().getItemCount() == pageSize + 2);
        assertTrue(server.get().lastParams(SEARCH).contains("外传"));

        // The first row's start button opens the chat of the first result of the new search.
        app.findByText("开始").performClick();
        assertChatStarted("雾港夜话外传1");
    }

    // ---- error path ----

    @Test
    public void rankErrorViewRetries() throws Exception {
        login();
        // The rank screen loads through the search endpoint, so failing it once shows the error
        // view; the retry loads the list and hides the error text.
        server.get().failNext(SEARCH, 50001, "服务繁忙");
        open(StoryRankActivity.class, null, null);
        waitFor("加载失败，点击重试");
        assertNull(app.findByText("雾港夜话"));
        app.findById("errorView").performClick();
        waitFor("雾港夜话");
        assertNull(app.findByText("加载失败，点击重试"));
    }

    // ---- helpers ----

    private void open(Class<? extends Activity> screen, String key, String value) {
        Intent intent = new Intent(App.instance, screen);
        // A null key means the screen is started with no extra.
        if (key != null) {
            intent.putExtra(key, value);
        }
        app.start(intent);
    }

    private void search(String text) {
        app.type("search_edit", text);
        app.tap("搜索");
        // A search opens the results screen at once, before any reply arrives.
        assertTrue(app.screen(), app.top() instanceof StorySearchListActivity);
    }

    /** Taps the row showing the text (or its clickable parent) without following what it starts. */
    private void press(String text) {
        View v = app.findByText(text);
        // Climbs from the text view to the nearest clickable ancestor, the row that takes the tap.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private void click(String id) {
        app.findById(id).performClick();
        // Settle after the click lets whatever it posted run.
        app.settle();
    }

    /** Scrolls the list from the top to its end, as a user does to load more. */
    private void loadMore(RecyclerView list) {
        // Back to the top first, so the large scroll always starts from the same place and reaches
        // the end, where the list loads its next page.
        list.scrollToPosition(0);
        app.settle();
        list.scrollBy(0, 100000);
        app.settle();
    }

    private boolean requested(String request) {
        return server.get().requests().contains(request);
    }

    private void assertChatStarted(String work) {
        // Reads and removes the next started intent, so each check sees the next start, and the
        // chat itself is not opened.
        Intent started = shadowOf(App.instance).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(work, started.getStringExtra("StoryName"));
    }

    private View row(RecyclerView list, int position) {
        // Only laid-out rows have a holder; a position that is off screen gives null and fails
        // here.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " not laid out", holder);
        return holder.itemView;
    }

    private int iconOf(View row) {
        return resOf(row.findViewById(R.id.favorite_icon));
    }

    private int resOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private List<String> tags(String group) {
        List<String> out = new ArrayList<>();
        // Null views: only the texts are collected.
        collect(app.findById(group), out, null);
        return out;
    }

    private View tagView(String group, String text) {
        List<View> found = new ArrayList<>();
        // The texts are thrown away; the tag containers are kept to find the one showing the text.
        collect(app.findById(group), new ArrayList<>(), found);
        for (View v : found) {
            if (text.equals(((TextView) v.findViewById(R.id.tagView)).getText().toString())) {
                return v;
            }
        }
        throw new AssertionError("no tag " + text + "\n" + app.screen());
    }

    /** The texts of the tags in a GoodsTagGroupView, in order, and the tag views themselves. */
    private void collect(View v, List<String> texts, List<View> views) {
        assertNotNull(app.screen(), v);
        if (v instanceof ViewGroup) {
            View tag = v.findViewById(R.id.tagView);
            // A group whose direct child is tagView is one tag: its text is taken and the walk
            // stops there, so nested views are not read twice. Otherwise its children are walked
            // in order, so the list follows layout order.
            if (tag != null && tag.getParent() == v) {
                texts.add(((TextView) tag).getText().toString());
                if (views != null) {
                    views.add(v);
                }
                return;
            }
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts, views);
            }
        }
    }

    private int highlight(CharSequence text, String part) {
        assertTrue(text instanceof Spanned);
        Spanned spanned = (Spanned) text;
        // The span is looked up on the first character of the part's first occurrence, and exactly
        // one colour span must cover it.
        int at = spanned.toString().indexOf(part);
        ForegroundColorSpan[] spans = spanned.getSpans(at, at + 1, ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        return spans[0].getForegroundColor();
    }

    private void login() throws Exception {
        new Reply<Void>().run(c -> client.loginAnonymously(c));
    }

    private void play(String text) throws Exception {
        // new_session starts a fresh session for each message, so each work opened gets its own
        // history entry.
        new Reply<ChatMessage>().run(c -> client.sendChatMessage(text, Collections.singletonMap("new_session", "true"), c));
    }

    private List<String> favourites() {
        List<String> names = new ArrayList<>();
        try {
            // Only the first page of ten favourites is read, enough for the three at most used
            // here.
            for (WorkItem w : new Reply<WorkPage>().run(c -> client.fetchFavoritePage(10, 1, c)).getWorks()) {
                names.add(w.getWorkName());
            }
        } catch (InterruptedException e) {
            // Rethrown unchecked so favourites() can be called inside the Condition lambdas, which
            // declare no exceptions.
            throw new IllegalStateException(e);
        }
        return names;
    }

    private interface Condition {
        boolean holds();
    }

    /** Runs the app until the condition holds (replies arrive on pool threads). */
    private void waitUntil(String what, Condition condition) {
        // Polls settle until the condition holds or twenty seconds of wall-clock time pass; the
        // failure message is what was awaited followed by the screen dump.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            assertTrue(what + "\n" + app.screen(), System.currentTimeMillis() < end);
            app.settle();
        }
    }

    private void waitFor(String text) {
        // The text counts as shown once any view in the tree carries it.
        waitUntil("no \"" + text + "\"", () -> app.findByText(text) != null);
    }
}
