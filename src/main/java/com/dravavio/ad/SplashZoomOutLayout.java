/*
 * Rounded floating frame that the user can drag. After attaching, it measures its parent to set
 * its drag limits. While dragged it follows the finger within a margin of minX on every side, and
 * on release it snaps to the left or right limit. Once the drag has exceeded the touch slop it
 * takes the gesture, so the children do not treat it as a click.
 */
package com.dravavio.ad;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SplashZoomOutLayout extends FrameLayout {

    /**
     * Holds the offset between the view's position and the raw touch at ACTION_DOWN, so the view
     * keeps the point where it was grabbed.
     */
    private float offsetX;
    private float offsetY;
    /**
     * These stay 0 until the posted measurement runs.
     */
    private int maxX;
    private int maxY;
    /**
     * Used as the margin on all four sides, not only horizontally.
     */
    private int minX;
    private final int touchSlop;

    /**
     * Sum of the absolute movement of each event since ACTION_DOWN, compared with touchSlop on
     * release.
     */
    private float totalMoveX;
    private float totalMoveY;


    public SplashZoomOutLayout(Context context, int minX) {
        super(context);

        final GradientDrawable mGdBg = new GradientDrawable();
        mGdBg.setCornerRadius(10);// 设置矩形的圆角弧度
        this.setBackgroundDrawable(mGdBg);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.setClipToOutline(true);
        }


        this.minX = minX;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();


        SplashZoomOutLayout self = this;
        // Posted so the parent has been laid out first. For example, a parent width of 1080, an
        // own width of 300 and minX 20 give maxX 760.
        this.post(new Runnable() {
            @Override
            public void run() {
                View parentView = (View) SplashZoomOutLayout.this.getParent();
                if (parentView == null) return;

                int pw = parentView.getWidth();
                int ph = parentView.getHeight();

                self.maxY = ph-self.getHeight()- self.minX;
                self.maxX = pw-self.getWidth()- self.minX;
            }
        });


    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x;
        float y;


        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.offsetX = this.getX() - ev.getRawX();
                this.offsetY = this.getY() - ev.getRawY();
                this.totalMoveX = 0;
                this.totalMoveY = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                x = ev.getRawX() + this.offsetX;
                y = ev.getRawY() + this.offsetY;

                this.totalMoveX += Math.abs(x - this.getX());
                this.totalMoveY += Math.abs(y - this.getY());

                // Keeps the view between minX and maxX horizontally and between minX and maxY
                // vertically.
                if (x < this.minX) {
                    x = this.minX;
                } else if (x > this.maxX) {
                    x = this.maxX;
                }

                if (y < this.minX) {
                    y = this.minX;
                } else if (y > this.maxY) {
                    y = this.maxY;
                }


                this.animate().x(x).y(y).setDuration(0).start();
                break;
            case MotionEvent.ACTION_UP:
                // Doubling compares the position with half of maxX. With maxX 760, a release at x
                // 400 gives 800 and snaps to 760, while x 300 gives 600 and snaps to minX.
                x = (ev.getRawX() + this.offsetX) * 2;


                if (x > this.maxX) {
                    x = this.maxX;
                } else {
                    x = this.minX;
                }

                this.animate().x(x).setDuration(0).start();

                // Returning true takes over the gesture, so a drag is not delivered to the
                // children as a tap.
                if (this.totalMoveX > this.touchSlop || this.totalMoveY > this.touchSlop) {

                    return true;
                }
                break;
            default:
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }
}
