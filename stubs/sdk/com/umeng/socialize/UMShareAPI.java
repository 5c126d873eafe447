/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize): UMShareAPI. The share targets never hand a
 * result back through an activity result here, so onActivityResult has nothing to finish.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
