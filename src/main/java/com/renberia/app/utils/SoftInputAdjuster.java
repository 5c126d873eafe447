/*
 * Moves views out of the way of the soft keyboard by hand. attach tells the window to adjust
 * nothing and creates a KeyboardHeightProvider. startListening turns each reported height into a
 * pixel offset that lines the bottom of the input area up with the top of the keyboard. Offsets
 * travel through the handler as a message whose two args are distance and duration; both zero
 * means restore. applyTranslation then shrinks contentView, translates inputView or translates
 * rootView, according to the LayoutMode. The activity and watcher are static and shared by all
 * instances; the expected order is attach, bindViews, optional setCallback, startListening, then
 * detach, with release dropping the statics.
 */
package com.renberia.app.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dravavio.tool.utils.KeyboardUtils;
import com.dravavio.tool.utils.LogUtils2;
import com.dravavio.tool.utils.ScreenUtils;

public class SoftInputAdjuster {
    /**
     * Lets the host pick the mode on each keyboard event and hear when a change was applied (true)
     * or undone (false). It also reports the most that ROOT mode may move rootView; a negative
     * value removes that limit.
     */
    public interface LayoutCallback {
        LayoutMode resolveMode(boolean isAppearing);
        void notifyLayoutDone(boolean layDown);
        int getAdHeight();
    }

    /**
     * NORMAL animates only inputView. CONTENT shrinks contentView and animates inputView. ROOT
     * animates rootView and may also shrink contentView and shift inputView.
     */
    public enum LayoutMode {
        NORMAL,
        CONTENT,
        ROOT
    }

    /**
     * Static, so a second attach replaces the activity and releases the previous watcher for every
     * instance.
     */
    public static Activity sActivity;
    public static KeyboardHeightProvider sKeyboardWatcher;
    public static SoftInputAdjuster sInstance;

    public LayoutCallback callback;
    public View rootView;
    public View contentView;
    public View bottomView;
    public View inputView;
    private boolean inputShown = false;
    public LayoutMode layoutMode = LayoutMode.NORMAL;
    public AnimatorSet animatorSet = new AnimatorSet();
    /**
     * Last reported height. An equal repeat is dropped, and detach resets this to 0 so the next
     * opening is not taken for a repeat.
     */
    public int keyboardHeight = 0;
    /**
     * Gate for the listener: startListening sets it and detach clears it, so late height callbacks
     * do nothing.
     */
    public boolean keyboardVisible = false;

    /**
     * Built without an explicit looper, so it runs messages on the looper of the thread that
     * creates this object.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both args zero is the restore signal. A real move always carries a 200 ms duration,
            // so it cannot be mistaken for a restore.
            if (msg.arg1 == 0 && msg.arg2 == 0) {
                restoreLayout();
            } else {
                applyTranslation(msg.arg1, msg.arg2);
            }
        }
    };

    public static void release() {
        sActivity = null;
        if (sKeyboardWatcher != null) {
            sKeyboardWatcher.release();
            sKeyboardWatcher = null;
        }
    }

    private int getScreenY(View child) {
        final int[] result = new int[2];
        child.getLocationOnScreen(result);
        return result[1];
    }

    private void sendHandlerMessage(int moveAway, int time) {
        Message message = new Message();
        message.arg1 = moveAway;
        message.arg2 = time;
        handler.sendMessage(message);
    }

    public SoftInputAdjuster attach(Activity activity) {
        sActivity = activity;
        // The window neither resizes nor pans itself, so all movement comes from this class.
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // The old watcher is released first, so only one provider is alive after each attach.
        if (sKeyboardWatcher != null) {
            sKeyboardWatcher.release();
            sKeyboardWatcher = null;
        }
        sKeyboardWatcher = new KeyboardHeightProvider(sActivity);
        return this;
    }

    public void startListening() {
        keyboardVisible = true;
        sKeyboardWatcher.setListener(new KeyboardHeightListener() {
            @Override
            public void onKeyboardHeightChanged(int keyboardHeight, int orientation) {
                LogUtils2.log("键盘UI改变");
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    return;
                }
                if (!keyboardVisible) {
                    return;
                }
                if (SoftInputAdjuster.this.keyboardHeight == keyboardHeight) {
                    return;
                }
                SoftInputAdjuster.this.keyboardHeight = keyboardHeight;
                // A height of zero or less means the keyboard closed, which triggers a full
                // restore.
                if (keyboardHeight <= 0) {
                    sendHandlerMessage(0, 0);
                } else {
                    LogUtils2.log("键盘被打开");
                    // Posted, so the screen positions are read after the pending layout pass.
                    bottomView.post(new Runnable() {
                        public void run() {
                            int bottonViewY = getScreenY(bottomView);
                            // An inputView of zero height counts as not shown, and the target edge
                            // is then bottomView's top. Otherwise inputView's height is added to
                            // that top.
                            if (inputView.getHeight() == 0) {
                                inputShown = false;
                            } else {
                                inputShown = true;
                            }
                            int limit = ScreenUtils.getScreenHeight() - SoftInputAdjuster.this.keyboardHeight;
                            LogUtils2.log("软键盘位置距离屏幕顶点的距离为：" + limit + "\n记录输入框底部位置的点距离屏幕订单距离为： " + bottonViewY + "\n输入框高度为：" + inputView.getHeight());
                            if (inputShown) {
                                bottonViewY += inputView.getHeight();
                            } else {
                                LogUtils2.log("输入框没有出现");
                            }
                            // A negative value means move up. Example: screen height 2000 and
                            // keyboard 800 give limit 1200; bottomView top 1500 plus input height
                            // 100 gives 1600, so moveAway is -400, animated over 200 ms. A zero
                            // result sends nothing.
                            int moveAway = limit - bottonViewY;
                            if (moveAway != 0) {
                                LogUtils2.log("最后需要移动 " + moveAway);
                                sendHandlerMessage(moveAway, 200);
                            }
                        }
                    });
                }
            }
        });

        // Deferred through bottomView's queue, so the provider is shown only once that view runs
        // posted work.
        bottomView.post(new Runnable() {
            @Override
            public void run() {
                sKeyboardWatcher.showAtAnchor();
            }
        });
    }

    public void restoreLayout() {
        if (callback != null) {
            // The returned mode is ignored here; undoing uses layoutMode as the last
            // applyTranslation left it.
            callback.resolveMode(false);
        }
        if (layoutMode == LayoutMode.NORMAL) {
            LogUtils2.log("普通 回收");
        } else if (layoutMode == LayoutMode.CONTENT) {
            LogUtils2.log("压缩布局 回收");
            ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            contentView.setLayoutParams(layoutParams);
        } else if (layoutMode == LayoutMode.ROOT) {
            LogUtils2.log("平移布局 回收" + rootView.getTranslationY());
        }

        // With a callback, content height is reset whenever the reported ad height is not
        // negative, which covers the shrink ROOT mode may apply; without a callback, only in ROOT
        // mode. The height is set only when it differs from MATCH_PARENT, which avoids a needless
        // layout request.
        if (callback == null ? layoutMode == LayoutMode.ROOT : callback.getAdHeight() >= 0) {
            ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
            if (layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                contentView.setLayoutParams(layoutParams);
            }
        }
        // Both translations jump back to 0 without animation.
        inputView.setTranslationY(0);
        rootView.setTranslationY(0);
        if (callback != null) {
            callback.notifyLayoutDone(false);
        }
    }

    public SoftInputAdjuster setCallback(LayoutCallback callback) {
        this.callback = callback;
        return this;
    }

    public void setLayoutMode(LayoutMode layoutMode) {
        this.layoutMode = layoutMode;
    }

    public SoftInputAdjuster bindViews(View rootView, View contentView, View bottomView, View inputView) {
        this.rootView = rootView;
        this.contentView = contentView;
        this.bottomView = bottomView;
        this.inputView = inputView;
        return this;
    }

    public void applyTranslation(int moveAway, int time) {
        // The callback's mode wins and is stored for restoreLayout. A null from the callback, or
        // no callback at all, keeps the current mode.
        LayoutMode newMode = null;
        if (callback != null) {
            newMode = callback.resolveMode(true);
        }
        if (newMode == null) {
            newMode = layoutMode;
        }
        layoutMode = newMode;

        View primaryView = null;
        float start = 0;

        // NORMAL animates inputView from 0, whatever its current translation is.
        if (layoutMode == LayoutMode.NORMAL) {
            primaryView = inputView;
        } else if (layoutMode == LayoutMode.CONTENT) {
            LogUtils2.log("压缩布局");
            start = inputView.getTranslationY();
            primaryView = inputView;
            ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
            // Shrinks by the distance; for example, height 1000 and moveAway -400 give 600.
            // inputView animates from where it is to moveAway.
            layoutParams.height = contentView.getHeight() - Math.abs(moveAway);
            contentView.setLayoutParams(layoutParams);
        } else if (layoutMode == LayoutMode.ROOT) {
            LogUtils2.log("选择整体上移");
            primaryView = rootView;
            start = primaryView.getTranslationY();
            // ROOT mode needs a callback, because the ad height is read from it without a null
            // check.
            int adHeight = callback.getAdHeight();
            LogUtils2.log("返回的高度为  " + adHeight);
            if (adHeight >= 0) {
                LogUtils2.log("需要平移的距离为 " + moveAway + "  广告组件占用高度为" + adHeight);
                // Example: moveAway -400 and adHeight 150 give gcHeight 250. contentView loses 250
                // px, inputView jumps to -250, and rootView animates to -150, keeping the sign of
                // moveAway.
                if (Math.abs(moveAway) > adHeight) {  // 高度超出
                    int gcHeight = Math.abs(moveAway) - adHeight;
                    LogUtils2.log("需要滑动条 " + contentView.getHeight() + " 需要对话高度压缩为 " + gcHeight);
                    ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
                    layoutParams.height = contentView.getHeight() - gcHeight;
                    contentView.setLayoutParams(layoutParams);
                    moveAway = moveAway > 0 ? Math.round(adHeight) : Math.round(adHeight) * -1;
                    int inputOffset = gcHeight * -1;
                    LogUtils2.log("将输入法移动  " + inputOffset);
                    inputView.setTranslationY(inputOffset);
                } else {
                    LogUtils2.log("没有广告高度  " + "整体平移距离" + (moveAway + start));
                    // Within the limit the target is relative to rootView's current translation;
                    // for example, start -50 and moveAway -100 end at -150.
                    moveAway = Math.round(moveAway + start);
                }
            } else {
                moveAway = Math.round(moveAway + start);
            }
        }

        // Called before the animation starts, so the host hears of the change while it is still
        // running.
        if (callback != null) {
            callback.notifyLayoutDone(true);
        }
        LogUtils2.log("平移布局 " + start + "    " + (start + moveAway));
        ObjectAnimator animation = ObjectAnimator.ofFloat(primaryView, "translationY", start, moveAway);
        // Cancelling the previous set stops an earlier move from competing with this one for the
        // same property.
        animatorSet.cancel();
        animatorSet = new AnimatorSet();
        animatorSet.play(animation);
        animatorSet.setDuration(time);
        animatorSet.start();
    }

    public void detach() {
        // Cleared first so that height events arriving during teardown are ignored. The callback
        // is dropped before the queued restore runs, so restoreLayout takes its no-callback path.
        keyboardVisible = false;
        callback = null;
        KeyboardUtils.hideSoftInput(sActivity);
        sendHandlerMessage(0, 0);
        keyboardHeight = 0;
        if (sKeyboardWatcher != null) {
            sKeyboardWatcher.setListener(null);
            sKeyboardWatcher.dismissAndClear();
        }
    }
}
