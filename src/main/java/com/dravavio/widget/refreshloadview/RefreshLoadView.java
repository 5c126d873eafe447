/*
 * Turns vertical drags on one content child into refresh or load-more requests, using a
 * RefreshLoadControl for the state and two hidden spinners to show it. onInterceptTouchEvent takes
 * over the gesture once the finger passes the touch slop at an edge the content cannot scroll
 * past. onTouchEvent then drags the content by half the finger distance, and on release it starts
 * the operation if the pull reached the trigger distance. The owner ends the operation with
 * endRefresh or endLoadMore, and the control's callback then hides the spinner.
 */
package com.dravavio.widget.refreshloadview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Wraps one scrolling child (a RecyclerView, from XML). Pulling down at the top past a threshold
 * refreshes; pulling up at the bottom, or scrolling a RecyclerView child to its end, loads more.
 * A spinner shows at the top or bottom until endRefresh / endLoadMore.
 */
public class RefreshLoadView extends FrameLayout {
    /**
     * This runs only on state changes, so header and footer are assigned by then; bringToFront
     * keeps the spinners drawn above content children added after the constructor, such as those
     * from XML.
     */
    private final RefreshLoadControl control = new RefreshLoadControl(new Runnable() {
        @Override
        public void run() {
            header.setVisibility(control.isRefreshing() ? VISIBLE : GONE);
            footer.setVisibility(control.isLoading() ? VISIBLE : GONE);
            header.bringToFront();
            footer.bringToFront();
        }
    });
    /**
     * The tag marks the spinners so that onViewAdded does not take them for the content.
     */
    private static final String INDICATOR = "RefreshLoadView.indicator";
    private final ProgressBar header;
    private final ProgressBar footer;
    private final int touchSlop;
    private final int triggerDistance;
    private View content;
    private float downY;
    /** 1 while pulling down (refresh), -1 while pulling up (load more), 0 otherwise. */
    private int pullDirection;

    public RefreshLoadView(Context context) {
        this(context, null);
    }

    public RefreshLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 64 dp in pixels; at density 2.0 this is 128 px.
        triggerDistance = (int) (64 * getResources().getDisplayMetrics().density);
        header = addIndicator(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        footer = addIndicator(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    private ProgressBar addIndicator(int gravity) {
        ProgressBar bar = new ProgressBar(getContext());
        bar.setVisibility(GONE);
        // The tag is set before addView because addView calls onViewAdded at once.
        bar.setTag(INDICATOR);
        addView(bar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return bar;
    }

    public void setOnRefreshLoadListener(RefreshLoadControl.RefreshLoadListener listener) {
        control.setListener(listener);
    }

    public void endRefresh() {
        control.endRefresh();
    }

    public void endLoadMore() {
        control.endLoadMore();
    }

    public boolean isRefreshing() {
        return control.isRefreshing();
    }

    /** True while a load-more runs. */
    public boolean isLoading() {
        return control.isLoading();
    }

    /** On: the content only scrolls, with no refresh and no load more. */
    public void setPureScrollModeOn(boolean on) {
        control.setPureScrollMode(on);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (INDICATOR.equals(child.getTag())) {
            return;
        }
        // The last child added that is not a spinner becomes the content.
        content = child;
        if (child instanceof RecyclerView) {
            ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    // Scroll callbacks keep coming at the end, but the control refuses a start
                    // while an operation runs, so only one load-more starts.
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                        control.startLoadMore();
                    }
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (content == null || control.isPureScrollMode()) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pullDirection = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            // A pull counts only at an edge. Once set, the direction holds until the next down, up
            // or cancel, and returning true takes the gesture from the child.
            if (dy > touchSlop && !content.canScrollVertically(-1)) {
                pullDirection = 1;
            } else if (dy < -touchSlop && !content.canScrollVertically(1)) {
                pullDirection = -1;
            }
        }
        return pullDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no pull decided, the event gets FrameLayout's default handling.
        if (content == null || pullDirection == 0) {
            return super.onTouchEvent(ev);
        }
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // pullDirection * dy is the pull distance, clamped at 0 when the finger goes back
                // past its start; dy = 100 down gives 50, and dy = -100 up gives -50.
                content.setTranslationY(pullDirection * Math.max(0, pullDirection * dy) / 2);
                return true;
            case MotionEvent.ACTION_UP:
                // At density 2.0, a 150 px pull down (content moved 75 px) starts a refresh; a
                // start refused by the control is ignored.
                if (pullDirection * dy >= triggerDistance) {
                    if (pullDirection > 0) {
                        control.startRefresh();
                    } else {
                        control.startLoadMore();
                    }
                }
                // fall through: the content goes back in place
            case MotionEvent.ACTION_CANCEL:
                content.animate().translationY(0).setDuration(200).start();
                // Resetting lets the next gesture choose its direction anew.
                pullDirection = 0;
                return true;
            default:
                // Other actions are consumed while a pull lasts.
                return true;
        }
    }
}
