package com.dravavio.tool.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A transparent activity that hands its lifecycle to a delegate, for work that needs an activity
 * (permission prompts, payment SDKs). The delegate stays in memory, keyed by the id in the intent,
 * until the activity finishes.
 */
public class UtilsTransActivity extends Activity {

    private static final String EXTRA_DELEGATE_ID = "UtilsTransActivity.delegate";

    /**
     * Concurrent map because start may run on any thread while onCreate reads on the main one.
     */
    private static final Map<Integer, TransActivityDelegate> DELEGATES = new ConcurrentHashMap<>();

    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private TransActivityDelegate delegate;

    public abstract static class TransActivityDelegate implements Serializable {

        public void onCreated(@NonNull UtilsTransActivity activity, @Nullable Bundle savedInstanceState) {
        }

        public void onResumed(@NonNull UtilsTransActivity activity) {
        }

        public void onRequestPermissionsResult(@NonNull UtilsTransActivity activity, int requestCode,
                                               @NonNull String[] permissions, @NonNull int[] grantResults) {
        }
    }

    /** Starts the activity over the top one (or as a new task) with the delegate. */
    public static void start(TransActivityDelegate delegate) {
        // Ids start at 1, so the 0 default in onCreate never matches a delegate.
        int id = NEXT_ID.incrementAndGet();
        DELEGATES.put(id, delegate);
        Activity top = ActivityUtils.getTopActivity();
        // Starting from the application context requires FLAG_ACTIVITY_NEW_TASK, added below.
        Context context = top != null ? top : AppContextHolder.getAppContext();
        Intent intent = new Intent(context, UtilsTransActivity.class).putExtra(EXTRA_DELEGATE_ID, id);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate = DELEGATES.get(getIntent().getIntExtra(EXTRA_DELEGATE_ID, 0));
        if (delegate == null) {
            // started without start(), or the process was recreated
            finish();
            return;
        }
        // savedInstanceState is non-null when the activity is recreated with its delegate still
        // registered.
        delegate.onCreated(this, savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (delegate != null) {
            // Called on every resume, including returns from a permission dialog.
            delegate.onResumed(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (delegate != null) {
            delegate.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only on a real finish: a configuration change recreates the activity with the same
        // intent, which must still find the delegate.
        if (isFinishing()) {
            DELEGATES.remove(getIntent().getIntExtra(EXTRA_DELEGATE_ID, 0));
        }
    }
}
