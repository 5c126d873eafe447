package com.dravavio.widget.refreshloadview;

/**
 * The refresh / load-more state of a RefreshLoadView: one operation at a time, started by the
 * view's gestures and ended by the listener's owner (endRefresh, endLoadMore) when its data is in.
 */
public class RefreshLoadControl {

    public interface RefreshLoadListener {
        void onRefresh();

        void onLoadMore();
    }

    private final Runnable onStateChanged;
    private RefreshLoadListener listener;
    private boolean refreshing;
    private boolean loading;
    private boolean pureScrollMode;

    /** @param onStateChanged run after each change of state (the view shows its indicators) */
    public RefreshLoadControl(Runnable onStateChanged) {
        this.onStateChanged = onStateChanged;
    }

    public void setListener(RefreshLoadListener listener) {
        this.listener = listener;
    }

    /** In pure scroll mode nothing starts: the view only scrolls. */
    public void setPureScrollMode(boolean pureScrollMode) {
        this.pureScrollMode = pureScrollMode;
    }

    public boolean isPureScrollMode() {
        return pureScrollMode;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** True while a load-more runs. */
    public boolean isLoading() {
        return loading;
    }

    /** Starts a refresh unless one operation already runs; returns whether it started. */
    public boolean startRefresh() {
        // A refused start runs neither onStateChanged nor the listener.
        if (!canStart()) {
            return false;
        }
        // The flag is set and the view updated before the listener runs. A listener that ends the
        // operation at once therefore leaves the state off, with the indicator hidden again.
        refreshing = true;
        onStateChanged.run();
        listener.onRefresh();
        return true;
    }

    public boolean startLoadMore() {
        if (!canStart()) {
            return false;
        }
        loading = true;
        onStateChanged.run();
        listener.onLoadMore();
        return true;
    }

    public void endRefresh() {
        // Ending an operation that is not running does nothing and runs no onStateChanged.
        if (refreshing) {
            refreshing = false;
            onStateChanged.run();
        }
    }

    public void endLoadMore() {
        if (loading) {
            loading = false;
            onStateChanged.run();
        }
    }

    private boolean canStart() {
        // Refresh and load-more share these checks, so the two never run at the same time. Without
        // a listener nothing starts.
        return listener != null && !pureScrollMode && !refreshing && !loading;
    }
}
