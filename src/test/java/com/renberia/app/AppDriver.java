package com.renberia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Pair;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renberia.app.module.AwaitLaunchActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Drives the app as a person with a device would, under Robolectric: starts the screens the app asks
 * for (closing those beneath as the intent's flags and the launch mode say, answering results and
 * permission requests), taps with a finger where a text or view shows, drags lists, types into views
 * by id, presses back, and reads the screen with its toasts and the system screens the app asked for.
 */
public class AppDriver {

    /**
     * This is the back stack, bottom first, and its last entry is the screen on top.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Screens out of sight: covered by an opaque one, or the app in the background. */
    private final Set<Activity> stopped = new HashSet<>();
    /** The window tokens of closed screens: their leftover windows are gone with them. */
    private final Set<IBinder> gone = new HashSet<>();
    /** Intents started for a result, and each screen so started with the screen and intent it answers. */
    private final List<Intent> forResult = new ArrayList<>();
    /**
     * Keyed by the started screen. When it is removed, its result goes to first, answering the
     * intent in second.
     */
    private final Map<Activity, Pair<Activity, Intent>> callers = new HashMap<>();
    /** System screens asked for since the screen was last read; the last one asked for a result and its asker. */
    private final List<Intent> system = new ArrayList<>();
    /**
     * A later system screen started for a result replaces this; pick() clears it.
     */
    private Pair<Activity, Intent> request;
    /** Whether the device's clock follows real time while the app settles; tests move it themselves. */
    private final boolean timePasses;
    private int toasts;
    private String toast;
    private long toastEnd;

    public AppDriver() {
        this(false);
    }

    public AppDriver(boolean timePasses) {
        this.timePasses = timePasses;
        // a phone's screen, so that what shows on one shows here
        RuntimeEnvironment.setQualifiers("w360dp-h780dp");
    }

    /** Starts the launcher activity of the manifest, as Android does. */
    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(App.instance.getPackageName());
        // The manifest's launcher entry is preferred when the package manager resolves one.
        Intent launcher = App.instance.getPackageManager().getLaunchIntentForPackage(App.instance.getPackageName());
        return start(launcher != null ? launcher : intent);
    }

    public Activity start(Intent intent) {
        return start(intent, null);
    }

    /**
     * Starts the screen, or brings forward the one its launch mode reuses (singleTask, singleTop),
     * closing the screens that FLAG_ACTIVITY_CLEAR_TASK or CLEAR_TOP close, as Android does.
     */
    @SuppressWarnings("unchecked")
    private Activity start(Intent intent, Pair<Activity, Intent> caller) {
        try {
            // The intent must name a component, because its class is loaded by name.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            int mode = ActivityInfo.LAUNCH_MULTIPLE;
            try {
                mode = App.instance.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
            } catch (PackageManager.NameNotFoundException e) {
                // a test's own screen, not in the manifest
            }
            boolean singleTask = mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
            // singleTask and singleInstance also reuse the top instance, and
            // FLAG_ACTIVITY_SINGLE_TOP makes any launch singleTop.
            boolean singleTop = singleTask || mode == ActivityInfo.LAUNCH_SINGLE_TOP
                    || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
            ActivityController<? extends Activity> resumed = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            int at = -1;
            // at ends on the last match, which is the instance nearest the top, or -1 if there is
            // none.
            for (int i = 0; i < stack.size(); i++) {
                at = stack.get(i).get().getClass() == cls ? i : at;
            }
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                finishFrom(0);
            } else if (at >= 0 && (singleTask || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)) {
                // With singleTop, the found screen stays and only the screens above it close.
                // Otherwise it closes too and a new instance is built below.
                finishFrom(singleTop ? at + 1 : at);
            }
            // The top is read again after closing. resumed still names the screen that was resumed
            // before, and may now be gone.
            ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (top != null && singleTop && top.get().getClass() == cls) {
                // As on a device, a resumed screen pauses before onNewIntent and a stopped one
                // restarts; then it resumes.
                if (top == resumed) {
                    top.pause();
                } else if (stopped.remove(top.get())) {
                    top.restart();
                }
                top.newIntent(intent).resume();
                settle();
                return top.get();
            }
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            // Only a top that was resumed pauses. A top uncovered by closing was never resumed
            // here.
            if (top != null && top == resumed) {
                top.pause();
            }
            stack.add(c);
            // The caller is keyed by the new instance, which remove() looks up when that instance
            // closes.
            if (caller != null) {
                callers.put(c.get(), caller);
            }
            c.setup();
            // The screen beneath stops only under an opaque screen. Under a translucent or
            // floating one it stays paused and in sight. A finishing top is left for follow() to
            // remove.
            if (top != null && !top.get().isFinishing() && opaque(c.get())) {
                top.stop();
                stopped.add(top.get());
            }
            settle();
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean opaque(Activity a) {
        // If either attribute is true, the screen beneath stays in sight.
        TypedArray t = a.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
        boolean opaque = !t.getBoolean(0, false) && !t.getBoolean(1, false);
        t.recycle();
        return opaque;
    }

    /** Closes the screens from this place in the stack up. */
    private void finishFrom(int from) {
        // Every screen is told to finish first. They are then taken off from the top down, so
        // lower places stay valid and results flow downward.
        for (int i = from; i < stack.size(); i++) {
            stack.get(i).get().finish();
        }
        for (int i = stack.size() - 1; i >= from; i--) {
            remove(i);
        }
    }

    /** Takes the finishing screen at this place off the stack: destroyed, its result to the screen that asked for one. */
    private void remove(int i) {
        boolean top = i == stack.size() - 1;
        ActivityController<? extends Activity> c = stack.remove(i);
        Activity a = c.get();
        // Both tokens are kept, so a dialog or popup still registered with the window manager maps
        // to layer -1 and is hidden.
        for (IBinder token : new IBinder[]{a.getWindow().getAttributes().token, a.getWindow().getDecorView().getWindowToken()}) {
            if (token != null) {
                gone.add(token);
            }
        }
        if (!a.isDestroyed()) {
            // Only the top screen can be resumed, and it pauses unless it was stopped, as in
            // background().
            if (top && !stopped.contains(a)) {
                c.pause();
            }
            if (!stopped.contains(a)) {
                c.stop();
            }
            c.destroy();
        }
        stopped.remove(a);
        Pair<Activity, Intent> caller = callers.remove(a);
        // Only a caller that is still alive gets the result, which is the code and intent the
        // closed screen set.
        if (caller != null && !caller.first.isFinishing() && !caller.first.isDestroyed()) {
            shadowOf(caller.first).receiveResult(caller.second, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        }
    }

    /** Shows the screen on top again: restarted if it was out of sight, then resumed. */
    private void bringBack() {
        ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
        if (stopped.remove(c.get())) {
            c.restart();
        }
        c.resume();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper until the app is quiet: background replies delivered, new screens started. */
    public void settle() {
        settle(1500);
    }

    /**
     * Lets ms pass in real time while the app runs: background replies arrive, screens it asks for
     * start. When time passes, the device's clock follows, so timers, countdowns and sounds run.
     */
    public void settle(long ms) {
        long last = System.currentTimeMillis();
        long end = last + ms;
        while (true) {
            long now = System.currentTimeMillis();
            // The wall clock paces the loop. The looper's clock advances by the same elapsed time
            // only when timePasses; otherwise idleFor(0) runs only tasks already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(timePasses ? now - last : 0));
            last = now;
            // a frame is drawn, as on a device: scrolls and page changes run from drawing go on
            for (View root : windows()) {
                // The Canvas has no bitmap, so the views' draw code runs but nothing is kept.
                root.draw(new Canvas());
            }
            boolean changed = follow();
            // The check comes after follow(), so even settle(0) does one full pass.
            if (now >= end) {
                return;
            }
            // The loop sleeps only when nothing changed, so a chain of screen starts is followed
            // without delay.
            if (!changed) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private boolean follow() {
        boolean changed = false;
        ShadowActivity.IntentForResult r;
        // This is drained first, so that the started intent below can be matched to an intent that
        // asked for a result.
        while (top() != null && (r = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            forResult.add(r.intent);
        }
        Intent next;
        while ((next = shadowOf(App.instance).getNextStartedActivity()) != null) {
            Pair<Activity, Intent> caller = null;
            for (Intent i : forResult) {
                // filterEquals compares action, data, type, component and categories but not
                // extras. The asker is whichever screen is on top when the start is followed.
                if (i.filterEquals(next)) {
                    // The loop breaks right after the removal, so the loop never goes on over the
                    // changed list.
                    forResult.remove(i);
                    caller = Pair.create(top(), next);
                    break;
                }
            }
            // Permission requests also show up as started activities. They start no screen here
            // and are answered from the last requested permission below.
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                continue; // the system's question, answered below
            }
            // An implicit intent is resolved through the package manager. One that resolves to no
            // component or to another package is only recorded as a system screen.
            ComponentName to = next.getComponent() != null ? next.getComponent() : next.resolveActivity(App.instance.getPackageManager());
            if (to != null && to.getPackageName().equals(App.instance.getPackageName())) {
                start(new Intent(next).setComponent(to), caller);
            } else {
                system.add(next);
                // A system screen started without a result leaves an earlier pending request in
                // place.
                request = caller != null ? caller : request;
            }
            changed = true;
        }
        // the person allows what the app asks for
        ShadowActivity.PermissionsRequest asked = top() == null ? null : shadowOf(top()).getLastRequestedPermission();
        // The granted check keeps the same last request from being answered again on every pass.
        if (asked != null && !granted(asked.requestedPermissions)) {
            shadowOf(App.instance).grantPermissions(asked.requestedPermissions);
            // A new int array is zero-filled, and 0 is PERMISSION_GRANTED, so every requested
            // permission reads as allowed.
            top().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
            changed = true;
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            toast = ShadowToast.getTextOfLatestToast();
            // The device clock counts the toast as showing for 3.5 s when LENGTH_LONG and for 2 s
            // otherwise.
            toastEnd = SystemClock.uptimeMillis() + (ShadowToast.getLatestToast().getDuration() == Toast.LENGTH_LONG ? 3500 : 2000);
        }
        Activity before = top();
        // Going top down, removing the screen at i leaves the lower places unchanged.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (a.isFinishing() || a.isDestroyed()) {
                remove(i);
                changed = true;
            }
        }
        // Only a new top is resumed, and an unchanged top is left alone.
        if (top() != before && top() != null) {
            bringBack();
        }
        // tests: the splash closes itself a second after its ad has shown, a person waits that out
        if (!timePasses && top() != null && top().getClass() == AwaitLaunchActivity.class) {
            // This happens only with the clock held still; when time passes, the splash's timer
            // runs on its own.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        return changed;
    }

    private static boolean granted(String[] permissions) {
        for (String p : permissions) {
            if (App.instance.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Views of every window on screen, the topmost last (those of screens out of sight or closed left out). */
    public List<View> windows() {
        List<View> roots = new ArrayList<>();
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            int layer = layer(v);
            // layer / 2 is the screen's place in the stack. For example, with three screens a
            // dialog of screen 1 has layer 3, so it is left out when screen 1 is stopped. Layer 6
            // (2 * 3) belongs to no screen and is always kept.
            if (v.isShown() && layer >= 0 && (layer / 2 == stack.size() || !stopped.contains(stack.get(layer / 2).get()))) {
                roots.add(v);
            }
        }
        roots.sort(Comparator.comparingInt(this::layer));
        return roots;
    }

    /**
     * The place of a window: its screen's place in the stack, the screen's own window beneath its
     * dialogs and popups; -1 for a window of a closed screen.
     */
    private int layer(View root) {
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) root.getLayoutParams();
        for (int i = 0; i < stack.size() && p.token != null; i++) {
            Window w = stack.get(i).get().getWindow();
            if (p.token == w.getAttributes().token || p.token == w.getDecorView().getWindowToken()) {
                // For example, the screen at place 2 has its own window at layer 4 and its dialogs
                // and popups at 5.
                return 2 * i + (p.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION ? 0 : 1);
            }
        }
        // A window whose token matches no screen ranks above them all, at 2 * stack.size().
        // Windows of closed screens give -1 and are dropped by windows().
        return gone.contains(p.token) ? -1 : 2 * stack.size();
    }

    /** Windows a finger reaches, the topmost first, down to the first that takes every touch. */
    private List<View> reachable() {
        List<View> roots = windows();
        Collections.reverse(roots);
        for (int i = 0; i < roots.size(); i++) {
            int flags = ((WindowManager.LayoutParams) roots.get(i).getLayoutParams()).flags;
            // a window of no screen here (one a test's own code left) keeps no touch from those beneath
            if ((flags & (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) == 0
                    && layer(roots.get(i)) < 2 * stack.size()) {
                return roots.subList(0, i + 1);
            }
        }
        return roots;
    }

    private static View find(List<View> roots, Predicate<View> p) {
        for (View root : roots) {
            View v = find(root, p);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static View find(View v, Predicate<View> p) {
        if (!v.isShown()) {
            return null;
        }
        if (p.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), p);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private static Predicate<View> showing(String text) {
        return v -> v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim());
    }

    /** Holds for the n-th view that p holds for, in the order find meets them. */
    private static Predicate<View> nth(Predicate<View> p, int n) {
        int[] seen = {0};
        // The count lives inside the predicate. tap() builds a new one for each window, so n
        // counts within one window.
        return v -> p.test(v) && ++seen[0] == n;
    }

    public View findByText(String text) {
        List<View> roots = windows();
        Collections.reverse(roots);
        return find(roots, showing(text));
    }

    public View findById(String idName) {
        List<View> roots = windows();
        Collections.reverse(roots);
        return find(roots, byId(idName));
    }

    private static Predicate<View> byId(String idName) {
        int id = App.instance.getResources().getIdentifier(idName, "id", App.instance.getPackageName());
        return v -> v.getId() == id;
    }

    /**
     * Taps as a finger would where the text shows (all of a text, or a part of one such as a line or
     * a link), in the topmost window that shows it; "#id" taps the middle of the view with that id,
     * "#id n" the n-th of the views that share it, as they show.
     */
    public void tap(String text) {
        // "#save 2" splits into {"save", "2"}, which means the second view with id save. Plain
        // "#save" means the first.
        String[] idAt = text.startsWith("#") ? text.substring(1).split(" ") : null;
        for (View root : reachable()) {
            View v = find(root, idAt != null ? nth(byId(idAt[0]), idAt.length > 1 ? Integer.parseInt(idAt[1]) : 1) : showing(text));
            if (v != null) {
                if (!touch(v, -1, -1)) {
                    throw new AssertionError("not on screen: " + v + "\n" + screen());
                }
                return;
            }
            // A text that only contains the wanted one is tried only after no view in this window
            // shows it whole.
            TextView part = (TextView) find(root, t -> t instanceof TextView && ((TextView) t).getLayout() != null
                    && String.valueOf(((TextView) t).getText()).contains(text));
            if (part != null) {
                Layout l = part.getLayout();
                int start = String.valueOf(part.getText()).indexOf(text);
                int line = l.getLineForOffset(start);
                // The part is cut at the visible end of its first line, so text that wraps is
                // tapped on that line.
                int end = Math.min(start + text.length(), l.getLineVisibleEnd(line));
                // Past the last character of the line, the line's right edge stands in for the end
                // offset.
                float right = end < l.getLineEnd(line) ? l.getPrimaryHorizontal(end) : l.getLineRight(line);
                // Layout coordinates are shifted by padding and scroll into the view's own
                // coordinates.
                if (!touch(part, (l.getPrimaryHorizontal(start) + right) / 2 + part.getTotalPaddingLeft() - part.getScrollX(),
                        (l.getLineTop(line) + l.getLineBottom(line)) / 2f + part.getTotalPaddingTop() - part.getScrollY())) {
                    // Robolectric measures text narrow, so a link may lie beyond a squeezed text's bounds:
                    // the finger gets the link where a phone's width shows it
                    ClickableSpan[] links = part.getText() instanceof Spanned
                            ? ((Spanned) part.getText()).getSpans(start, start + 1, ClickableSpan.class) : new ClickableSpan[0];
                    if (links.length == 0) {
                        throw new AssertionError("not on screen: \"" + text + "\"\n" + screen());
                    }
                    links[0].onClick(part);
                    settle();
                }
                return;
            }
        }
        throw new AssertionError("no view shows \"" + text + "\"\n" + screen());
    }

    /** A finger's touch at x, y of the view (its visible middle for -1), scrolled into sight first if need be; false if it isn't on screen. */
    private boolean touch(View v, float x, float y) {
        // a frame passes, so that the screen is laid out as it shows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Rect seen = new Rect();
        // a text squeezed to nothing (Robolectric measures text narrow) is tapped on what holds it
        while (x < 0 && (!v.getLocalVisibleRect(seen) || seen.isEmpty()) && v.getParent() instanceof ViewGroup) {
            v = (View) v.getParent();
        }
        if (x < 0) {
            boolean part = v.getLocalVisibleRect(seen);
            // The visible middle is used when part of the view shows, and the plain middle
            // otherwise, so the scroll below can bring it in.
            x = part ? seen.exactCenterX() : v.getWidth() / 2f;
            y = part ? seen.exactCenterY() : v.getHeight() / 2f;
        }
        int[] at = new int[2];
        // There are two tries. If the point is not visible, the view is scrolled toward it and the
        // driver waits 500 ms before checking again; a second miss returns false.
        for (int i = 0; i < 2; i++) {
            v.getLocationInWindow(at);
            // The hit is checked against the parent's visible area; a root view is checked against
            // itself.
            View parent = v.getParent() instanceof View ? (View) v.getParent() : v;
            if (parent.getGlobalVisibleRect(seen) && seen.contains(at[0] + (int) x, at[1] + (int) y)) {
                long down = SystemClock.uptimeMillis();
                send(v.getRootView(), down, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y);
                // The 50 ms between DOWN and UP make a tap, far short of a long press.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                send(v.getRootView(), down, MotionEvent.ACTION_UP, at[0] + x, at[1] + y);
                settle();
                return true;
            }
            v.requestRectangleOnScreen(new Rect((int) x, (int) y, (int) x + 1, (int) y + 1), true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        return false;
    }

    private static void send(View root, long down, int action, float x, float y) {
        // DOWN and UP share one down time, tying them into one gesture.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        e.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        root.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Drags the list (or what scrolls inside the view) up with a finger until its end, then once more: its next page loads. */
    public void scroll(String idName) {
        View v = find(reachable(), byId(idName).and(t -> t.getGlobalVisibleRect(new Rect())));
        if (v == null) {
            throw new AssertionError("no view #" + idName + "\n" + screen());
        }
        // At most 30 drags are made while anything inside can still scroll down; the extra drag
        // after them pulls past the end.
        for (int i = 0; i < 30 && find(v, t -> t.canScrollVertically(1)) != null; i++) {
            drag(v);
        }
        drag(v);
        settle();
    }

    private void drag(View v) {
        Rect seen = new Rect();
        v.getGlobalVisibleRect(seen);
        float x = seen.exactCenterX();
        long down = SystemClock.uptimeMillis();
        // For a visible area from 0 to 1000 px, the finger goes down at 900 and moves 820, 740,
        // ... 100, then lifts at 100.
        send(v.getRootView(), down, MotionEvent.ACTION_DOWN, x, seen.bottom - seen.height() / 10f);
        for (int i = 1; i <= 10; i++) {
            // The 16 ms between moves is about one frame at 60 Hz, so the list sees a finger's
            // speed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            send(v.getRootView(), down, MotionEvent.ACTION_MOVE, x, seen.bottom - seen.height() * (1 + 0.8f * i) / 10f);
        }
        send(v.getRootView(), down, MotionEvent.ACTION_UP, x, seen.bottom - seen.height() * 0.9f);
        // The 500 ms wait lets a fling run out before the list's end is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        follow();
    }

    public void type(String idName, String text) {
        View v = findById(idName);
        if (!(v instanceof EditText)) {
            throw new AssertionError("no text field #" + idName + "\n" + screen());
        }
        ((EditText) v).setText(text);
        settle();
    }

    /** The back key, to the topmost window that takes keys (a dialog before its screen). */
    public void back() {
        for (View root : reachable()) {
            // A window with FLAG_NOT_FOCUSABLE takes no keys, so back goes to the first focusable
            // window from the top.
            if ((((WindowManager.LayoutParams) root.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            }
        }
        settle();
    }

    /** The app leaves the screen (the home key) for that long, then is brought back. */
    public void background(int seconds) {
        ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
        // The calls follow the home key's order: user leaving, pause, stop.
        c.userLeaving().pause().stop();
        stopped.add(c.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        bringBack();
        settle();
    }

    /** Answers the system screen the app last asked a result of (the gallery) with this file. */
    public void pick(File file) {
        if (request == null) {
            throw new AssertionError("the app asks for no file\n" + screen());
        }
        shadowOf(request.first).receiveResult(request.second, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        request = null;
        settle();
    }

    /**
     * The visible texts of each window, the topmost last, one line a view; then the toast that shows
     * and the system screens the app asked for since the screen was last read.
     */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        Activity a = top();
        sb.append("== ").append(a == null ? "(no activity)" : a.getClass().getSimpleName()).append('\n');
        for (View root : windows()) {
            dump(root, sb);
        }
        if (toast != null && SystemClock.uptimeMillis() < toastEnd) {
            sb.append("  (toast) \"").append(toast).append("\"\n");
        }
        for (Intent i : system) {
            sb.append("  (system screen) ").append(i.toUri(Intent.URI_INTENT_SCHEME)).append('\n');
        }
        // Each system screen is reported once, because the list is cleared when read.
        system.clear();
        return sb.toString();
    }

    private void dump(View v, StringBuilder sb) {
        // what is laid out beside the screen (another page of a pager) does not show
        if (!v.isShown() || v.getWidth() > 0 && v.getHeight() > 0 && !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // App resource ids have 0x7f as their top byte. Framework ids and generated ids show
        // without a name.
        String id = v.getId() > 0 && v.getId() >>> 24 == 0x7f ? "#" + v.getResources().getResourceEntryName(v.getId()) + " " : "";
        // a switch, check box or toggle shows whether it is on
        String state = v instanceof Checkable ? (((Checkable) v).isChecked() ? "(on)" : "(off)") : "";
        CharSequence t = v instanceof TextView ? ((TextView) v).getText() : null;
        if (t != null && t.length() > 0) {
            sb.append("  ").append(id).append('"').append(t).append('"').append(state.isEmpty() ? "" : " " + state).append('\n');
        } else if (v instanceof EditText) {
            CharSequence hint = ((TextView) v).getHint();
            sb.append("  ").append(id).append("[").append(hint == null ? "" : hint).append("]\n");
        } else if (!state.isEmpty()) {
            sb.append("  ").append(id).append(state).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), sb);
            }
        }
    }

    /** Closes every screen still open. */
    public void close() {
        // Callers are cleared first, so closing delivers no results to screens that are closing
        // too.
        callers.clear();
        finishFrom(0);
    }
}
