/*
 * Shared by the ad SDK stand-ins (no SDK class): the placeholder an ad shows, "Ad" on a light grey
 * box with one button ("Close" or "Skip"). Full-screen ads (splash, interstitial, reward) stack
 * the two; feed and express ads set them in a row.
 */
package com.renberia.stubsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class PlaceholderAd {

    private PlaceholderAd() {
    }

    public static LinearLayout view(Context context, boolean fullScreen, String button,
            View.OnClickListener onAd, View.OnClickListener onButton) {
        LinearLayout box = new LinearLayout(context);
        box.setBackgroundColor(Color.LTGRAY);
        TextView ad = new TextView(context);
        ad.setText("Ad");
        ad.setOnClickListener(onAd);
        TextView action = new TextView(context);
        action.setText(button);
        action.setOnClickListener(onButton);
        if (fullScreen) {
            box.setOrientation(LinearLayout.VERTICAL);
            box.addView(ad, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        } else {
            box.addView(ad, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        box.addView(action);
        return box;
    }

    /** Takes the placeholder whose button this is off the screen. */
    public static void remove(View button) {
        View box = (View) button.getParent();
        ((ViewGroup) box.getParent()).removeView(box);
    }
}
