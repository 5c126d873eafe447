/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize): ShareAction. open() shows a share board (a
 * Dialog over the activity) with the board config's title, one entry per listed target (named as in
 * SHARE_MEDIA), the added custom buttons and a cancel button. A tapped entry closes the board and
 * reports to the ShareBoardlistener on the main thread (media null and the keyword for a custom
 * button); with no board listener a tapped target is shared at once. share() reports onStart, then
 * hands the page ("title url") to the target's app with ACTION_SEND and reports onResult, or reports
 * onError when that app (WeChat for WEIXIN*, QQ for QQ/QZONE) is not installed.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareAction {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final List<SHARE_MEDIA> displayList = new ArrayList<>();
    private final List<String[]> buttons = new ArrayList<>();
    private UMWeb web;
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private ShareBoardlistener boardListener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList.clear();
        displayList.addAll(Arrays.asList(list));
        return this;
    }

    /**
     * The icon and grey icon are dropped, so a custom button shows only its word. The Umeng board
     * draws those icons.
     */
    public ShareAction addButton(String showWord, String keyword, String icon, String grayIcon) {
        buttons.add(new String[]{showWord, keyword});
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        boardListener = listener;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA media) {
        platform = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        callback = listener;
        return this;
    }

    public void open(ShareBoardConfig config) {
        final Dialog board = new Dialog(activity);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(config.backgroundColor);
        TextView title = entry(config.titleText, config.titleTextColor, 0);
        list.addView(title);
        for (final SHARE_MEDIA media : displayList) {
            TextView item = entry(media.name(), config.titleTextColor, config.menuItemBackgroundColor);
            item.setOnClickListener(v -> tapped(board, media.name(), media));
            list.addView(item);
        }
        for (final String[] button : buttons) {
            TextView item = entry(button[0], config.titleTextColor, config.menuItemBackgroundColor);
            item.setOnClickListener(v -> tapped(board, button[1], null));
            list.addView(item);
        }
        String cancelText = config.cancelButtonText != null ? config.cancelButtonText : activity.getString(android.R.string.cancel);
        TextView cancel = entry(cancelText, config.titleTextColor, 0);
        cancel.setOnClickListener(v -> board.dismiss());
        list.addView(cancel);
        board.setContentView(list);
        board.show();
    }

    public void share() {
        final SHARE_MEDIA media = platform;
        final UMShareListener listener = callback;
        String pkg = media == SHARE_MEDIA.WEIXIN || media == SHARE_MEDIA.WEIXIN_CIRCLE ? "com.tencent.mm" : "com.tencent.mobileqq";
        Throwable error = null;
        if (activity.getPackageManager().getLaunchIntentForPackage(pkg) == null) {
            error = new IllegalStateException(pkg + " is not installed");
        } else {
            // Only the text "title url" is sent. The description and thumbnail of the UMWeb never
            // reach the target app, unlike Umeng's web share.
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(pkg)
                    .putExtra(Intent.EXTRA_TEXT, String.valueOf(web)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                activity.startActivity(send);
            } catch (RuntimeException e) {
                error = e;
            }
        }
        if (listener == null) {
            return;
        }
        final Throwable failure = error;
        // onCancel is never called here. Umeng calls it when the user backs out of the share in
        // the target app.
        main.post(() -> {
            listener.onStart(media);
            if (failure != null) {
                listener.onError(media, failure);
            } else {
                listener.onResult(media);
            }
        });
    }

    private TextView entry(String text, int textColor, int background) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 24, 0, 24);
        if (textColor != 0) {
            view.setTextColor(textColor);
        }
        view.setBackgroundColor(background);
        return view;
    }

    private void tapped(Dialog board, String keyword, final SHARE_MEDIA media) {
        board.dismiss();
        final SnsPlatform sns = new SnsPlatform();
        sns.mKeyword = keyword;
        main.post(() -> {
            if (boardListener != null) {
                boardListener.onclick(sns, media);
            } else if (media != null) {
                setPlatform(media).share();
            }
        });
    }
}
