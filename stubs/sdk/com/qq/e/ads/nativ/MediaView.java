/*
 * Stand-in for the Tencent GDT ad SDK: MediaView, the video slot of a self-rendered ad (a FrameLayout;
 * the placeholder ads have no video, so it stays empty).
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
