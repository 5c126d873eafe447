/*
 * Handles a push notification click delivered through the Umeng click activity. It shows the
 * launch layout, logs the intent extras, and opens LaunchActivity with the notification's "body"
 * extra passed under the "Data" key.
 */
package com.renberia.app.module.hostactivity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.BundleBuilder;
import com.renberia.app.R;
import com.renberia.app.module.LaunchActivity;
import com.umeng.message.UmengNotifyClickActivity;

public class MfrMessageActivity extends UmengNotifyClickActivity {
    private static final String TAG = "MfrMessageActivity";

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.layout_launch);
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        Bundle bundle = intent.getExtras();
        if(bundle != null) {
            Log.d(TAG, "bundle: " + bundle);
        }
        final String body = intent.getStringExtra("body") ;
        Log.d(TAG, "body: " + body);
        // The launch is posted with runOnUiThread, so it runs on the UI thread whichever thread
        // delivers onMessage. body is final so the runnable can capture it, and it is null when
        // the extra is absent.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivityUtils.startActivity(BundleBuilder.create().putString("Data", body).build(), LaunchActivity.class);
            }
        });
    }

}
