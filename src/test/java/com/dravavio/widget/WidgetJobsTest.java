/*
 * Exercises the library's custom views under Robolectric against an Activity that is rebuilt
 * before each test. Some views are built from attribute sets made in code and checked through
 * their getters. Others become the activity's content and are driven by idling or stepping the
 * main looper. Animated views are drawn into a RecordingCanvas each frame, so the tests count the
 * draw calls instead of reading pixels. The drag helper sends a down, ten moves and an up event,
 * which tests the refresh container's pull-down and pull-up through its listener.
 */
package com.dravavio.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravavio.widget.commonadapter.CommonAdapter;
import com.dravavio.widget.commonadapter.CommonViewHolder;
import com.dravavio.widget.refreshloadview.RefreshLoadControl;
import com.dravavio.widget.refreshloadview.RefreshLoadView;
import com.dravavio.widget.settingview.SettingView;
import com.dravavio.widget.statelayout.StateLayout;
import com.dravavio.widget.titlebar.TitleBar;
import com.dravavio.widget.universeview.UniverseView;
import com.dravavio.widget.voiceanimationview.VoiceAnimationView;
import com.renberia.app.widget.RatioView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {

    /**
     * Rebuilt by setUp for every test, so no test sees content views left attached by another.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so views passed to
        // setContentView are attached and their posted work can run.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Uses EXACTLY specs for both dimensions, so the view gets the given size whatever it asks
     * for, and lays it out at the origin without waiting for a looper layout pass.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /** Canvas that keeps what the view drew: the bounds of each path, and a count of lines. */
    private static class RecordingCanvas extends Canvas {
        /**
         * One rectangle per drawPath call, in call order; computing bounds with exact set to true
         * includes the full extent of curves.
         */
        final List<RectF> paths = new ArrayList<>();
        int lines;

        RecordingCanvas(int width, int height) {
            // The bitmap only gives the base Canvas real dimensions; the overridden calls below
            // never call super, so nothing is rendered into it.
            super(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawPath(Path path, Paint paint) {
            RectF bounds = new RectF();
            path.computeBounds(bounds, true);
            paths.add(bounds);
        }

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            lines++;
        }
    }

    // ---- SettingView ----

    @Test
    public void settingViewShowsItsRowFromAttributesAndHidesWhatIsUnset() {
        // Only the title and the action image are set, so the remaining asserts check that the
        // unset content and title image start out GONE.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.title, "消息通知")
                .addAttribute(R.attr.actionImage, "@android:drawable/ic_menu_add")
                .build();
        SettingView row = new SettingView(activity, attrs);
        assertEquals("消息通知", row.getTitleView().getText().toString());
        assertEquals(View.GONE, row.getContentView().getVisibility());
        assertEquals(View.GONE, row.getTitleImageView().getVisibility());
        assertTrue(row.getActionView() instanceof ImageView);
        assertEquals(View.VISIBLE, row.getActionView().getVisibility());

        row.setContent("已开启");
        assertEquals(View.VISIBLE, row.getContentView().getVisibility());
        assertEquals("已开启", row.getContentView().getText().toString());
        // Passing resource id 0 is expected to hide the action view rather than show an empty
        // image.
        row.setActionImageResource(0);
        assertEquals(View.GONE, row.getActionView().getVisibility());
    }

    // ---- StateLayout ----

    @Test
    public void stateLayoutShowsOnlyTheChildAskedFor() {
        StateLayout states = new StateLayout(activity);
        View content = new View(activity);
        // Children are matched by tag strings taken from resources; the error child also gets a
        // generated id so that showChildById can be checked against the same child.
        content.setTag(activity.getString(R.string.state_tag_content));
        View error = new View(activity);
        error.setTag(activity.getString(R.string.state_tag_error));
        error.setId(View.generateViewId());
        states.addView(content);
        states.addView(error);

        // Each call must hide every other child; the sequence error, content, then error by id
        // checks that visibility flips in both directions.
        states.showChildByTag(activity.getString(R.string.state_tag_error));
        assertEquals(View.GONE, content.getVisibility());
        assertEquals(View.VISIBLE, error.getVisibility());
        states.showChildByTag(activity.getString(R.string.state_tag_content));
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(View.GONE, error.getVisibility());
        states.showChildById(error.getId());
        assertEquals(View.GONE, content.getVisibility());
        assertEquals(View.VISIBLE, error.getVisibility());
    }

    // ---- TitleBar ----

    @Test
    public void titleBarShowsItsTitleAndManagesActionsByTag() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.titleText, "设置").build();
        TitleBar bar = new TitleBar(activity, attrs);
        assertEquals("设置", bar.getTitleView().getText().toString());
        // The navigation view stays hidden until an icon is set, as the last assert shows.
        assertEquals(View.GONE, bar.getNavigationView().getVisibility());

        // The second argument is the tag that find, hide, show and remove all use; once the view
        // is removed, findActionView returns null.
        bar.addActionText("保存", "save");
        TextView save = (TextView) bar.findActionView("save");
        assertEquals("保存", save.getText().toString());
        bar.hideActionView("save");
        assertEquals(View.GONE, save.getVisibility());
        bar.showActionView("save");
        assertEquals(View.VISIBLE, save.getVisibility());
        bar.removeActionView("save");
        assertNull(bar.findActionView("save"));

        bar.setNavigationIcon(android.R.drawable.ic_menu_revert);
        assertEquals(View.VISIBLE, bar.getNavigationView().getVisibility());
    }

    // ---- UniverseView ----

    @Test
    public void universeViewShowsTheErrorPanelPartsThatHaveText() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.positiveText, "重试")
                .build();
        // Only positiveText is given, so the negative button and the title are expected to be
        // GONE.
        UniverseView panel = new UniverseView(activity, attrs);
        assertEquals("重试", panel.getPositiveView().getText().toString());
        assertEquals(View.VISIBLE, panel.getPositiveView().getVisibility());
        assertEquals(View.GONE, panel.getNegativeView().getVisibility());
        assertEquals(View.GONE, panel.getTitleView().getVisibility());

        panel.setTitle("网络错误");
        assertEquals(View.VISIBLE, panel.getTitleView().getVisibility());
        // An empty title hides the view again, just as an unset one does.
        panel.setTitle("");
        assertEquals(View.GONE, panel.getTitleView().getVisibility());
    }

    // ---- RatioView ----

    @Test
    public void ratioViewIsMeasuredAgainWithANewRatio() {
        RatioView view = new RatioView(activity);
        // The asserts expect height equal to width divided by the ratio: 400 / 2 = 200 here, and
        // 400 / 4 = 100 after the change.
        view.setRatio(2);
        activity.setContentView(view, new android.view.ViewGroup.LayoutParams(400, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        // Runs the pending layout pass, so getHeight reports the measured value.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(200, view.getHeight());
        view.setRatio(4);
        // Without a new layout after setRatio, the height would still read 200.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, view.getHeight());
    }

    // ---- VoiceAnimationView ----

    /** Attached (its posts run) and laid out at 1080 x 300. */
    private VoiceAnimationView show(VoiceAnimationView voice) {
        // A fixed 300-pixel height gives the wave test its upper bound for path bottoms.
        activity.setContentView(voice, new android.view.ViewGroup.LayoutParams(1080, 300));
        shadowOf(Looper.getMainLooper()).idle();
        // Confirms the layout happened; a zero width would make the Bitmap that RecordingCanvas
        // creates throw.
        assertEquals(1080, voice.getWidth());
        return voice;
    }

    /** Runs main-looper tasks (animation frames) one by one until the drawn frame passes the check. */
    private static RecordingCanvas stepUntil(View view, java.util.function.Predicate<RecordingCanvas> check) {
        // At most 500 looper tasks are run before the helper gives up.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            // A fresh canvas after each task, so the check sees only the calls of the latest
            // frame.
            RecordingCanvas canvas = new RecordingCanvas(view.getWidth(), view.getHeight());
            view.draw(canvas);
            if (check.test(canvas)) {
                return canvas;
            }
        }
        // Failing here makes a stalled animation end the test instead of looping forever.
        throw new AssertionError("frame never drawn");
    }

    @Test
    public void voiceAnimationExpandsTheLineThenWavesThenFadesOut() {
        VoiceAnimationView voice = show(new VoiceAnimationView(activity));
        // Read before starting the animation, so the elapsed time below covers the whole
        // expansion.
        long start = SystemClock.uptimeMillis();
        voice.startExpandAnimation();
        // The expanding line shows first: a frame with exactly one drawLine call.
        stepUntil(voice, c -> c.lines == 1);
        // The first frame with any path marks the switch to waves.
        RecordingCanvas waving = stepUntil(voice, c -> !c.paths.isEmpty());
        assertEquals(0, waving.lines);
        // Each wave is drawn as two paths, and no line remains once waves are drawn.
        assertEquals(2 * voice.getWaveCount(), waving.paths.size());
        // the waves take over once the line is full width, at the end of its one 500 ms expansion
        assertTrue(SystemClock.uptimeMillis() - start < 700);

        // A one-element array lets the anonymous listener set a flag that is read after the looper
        // runs.
        final boolean[] ended = new boolean[1];
        voice.fadeOut(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ended[0] = true;
            }
        });
        // Running the looper until idle carries the fade to its end, so the end callback must have
        // fired by now.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ended[0]);
    }

    @Test
    public void voiceWavesAreDrawnWithFiniteHeightsOnEveryPass() {
        VoiceAnimationView voice = show(new VoiceAnimationView(activity));
        // The level is set before the waves start, so their amplitude grows toward 40.
        voice.setVoice(40);
        voice.startWaves();
        final long start = SystemClock.uptimeMillis();
        // some 150 ms of frames, so the waves have grown toward the voice level
        RecordingCanvas canvas = stepUntil(voice, c -> c.paths.size() == 2 * voice.getWaveCount()
                && SystemClock.uptimeMillis() - start >= 150);
        // slip: the first pass divided the amplitude by zero
        for (RectF wave : canvas.paths) {
            // The message is the rectangle itself, so a failing wave prints its bounds.
            assertTrue(wave.toString(), Float.isFinite(wave.top) && Float.isFinite(wave.bottom));
            // A positive height shows the waves have amplitude; the bounds must also stay inside
            // the 300-pixel view.
            assertTrue(wave.toString(), wave.height() > 0 && wave.top >= 0 && wave.bottom <= 300);
        }
    }

    // ---- RefreshLoadView (the story, feedback and order lists) ----

    private static void drag(View view, float fromY, float toY) {
        // Every event shares down time t; the moves come 10 ms apart, and the up comes at t + 120.
        long t = SystemClock.uptimeMillis();
        // x stays fixed at 100 and the meta state is 0; only y changes during the gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten evenly spaced steps: from 200 to 900 each step adds 70, so y runs 270, 340, … up
            // to 900.
            float y = fromY + (toY - fromY) * i / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void refreshLoadViewRefreshesOnPullDownAndLoadsMoreOnPullUp() {
        RefreshLoadView refresh = new RefreshLoadView(activity);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The anonymous adapter binds each string into the text1 view of simple_list_item_1.
        CommonAdapter<String> adapter = new CommonAdapter<String>(android.R.layout.simple_list_item_1) {
            @Override
            public void bindItem(CommonViewHolder holder, String item, int position) {
                holder.getTextView(android.R.id.text1).setText(item);
            }
        };
        list.setAdapter(adapter);
        adapter.replaceItems(Arrays.asList("a", "b"));
        refresh.addView(list);
        activity.setContentView(refresh);
        // Lays out explicitly at 1080 x 1600 right after setContentView, so touch handling sees
        // real sizes without running the looper.
        layout(refresh, 1080, 1600);

        final List<String> calls = new ArrayList<>();
        refresh.setOnRefreshLoadListener(new RefreshLoadControl.RefreshLoadListener() {
            @Override
            public void onRefresh() {
                calls.add("refresh");
            }

            @Override
            public void onLoadMore() {
                calls.add("more");
            }
        });

        // A 700-pixel pull down must call onRefresh once and leave the view refreshing.
        drag(refresh, 200, 900);
        assertEquals(Arrays.asList("refresh"), calls);
        assertTrue(refresh.isRefreshing());
        // A second pull while refreshing must not reach the listener.
        drag(refresh, 200, 900);
        assertEquals("one operation at a time", 1, calls.size());
        // endRefresh clears the refreshing state, so the next gesture can start load more.
        refresh.endRefresh();
        assertFalse(refresh.isRefreshing());

        // A 700-pixel pull up must call onLoadMore and leave the view loading.
        drag(refresh, 900, 200);
        assertEquals(Arrays.asList("refresh", "more"), calls);
        assertTrue(refresh.isLoading());
        refresh.endLoadMore();
        assertFalse(refresh.isLoading());

        // In pure scroll mode a pull must no longer call the listener, so the count stays at 2.
        refresh.setPureScrollModeOn(true);
        drag(refresh, 200, 900);
        assertEquals(2, calls.size());
        // The adapter keeps a reference to the RecyclerView it was attached to.
        assertSame(list, adapter.getRecyclerView());
    }
}
