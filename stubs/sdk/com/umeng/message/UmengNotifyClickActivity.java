/*
 * Stand-in for the Umeng push SDK (com.umeng.message): UmengNotifyClickActivity, the activity a vendor
 * notification click opens. onCreate hands the intent that started it to onMessage, posted to the main
 * thread (so after the subclass's onCreate has finished); the base onMessage does nothing.
 */
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class UmengNotifyClickActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        new Handler(Looper.getMainLooper()).post(() -> onMessage(intent));
    }

    public void onMessage(Intent intent) {
    }
}
