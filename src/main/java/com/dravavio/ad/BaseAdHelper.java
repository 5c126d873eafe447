package com.dravavio.ad;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Base of the ad helpers that live as long as a screen: it observes the owner's lifecycle and
 * calls onCreate, onResume, onPause and onDestroy as the owner goes through them; after destroy
 * it stops observing. It starts observing on the next main-loop turn, once the subclass is built,
 * because an owner past CREATED replays its earlier events at once to a new observer.
 */
public abstract class BaseAdHelper implements LifecycleEventObserver {

    public BaseAdHelper(LifecycleOwner lifecycleOwner) {
        // The post runs after the constructor returns, so no lifecycle callback can reach a
        // subclass whose fields are not yet set.
        new Handler(Looper.getMainLooper()).post(() -> lifecycleOwner.getLifecycle().addObserver(this));
    }

    public abstract void onCreate();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onDestroy();

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        // ON_START, ON_STOP and ON_ANY fall to default and call nothing.
        switch (event) {
            case ON_CREATE:
                onCreate();
                break;
            case ON_RESUME:
                onResume();
                break;
            case ON_PAUSE:
                onPause();
                break;
            case ON_DESTROY:
                // Removed before onDestroy runs, so the owner lets go of this helper even if
                // onDestroy throws.
                source.getLifecycle().removeObserver(this);
                onDestroy();
                break;
            default:
                break;
        }
    }
}
