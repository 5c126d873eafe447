/*
 * Shows a share board for a web link and sends the chosen share. fetchAndShare asks the service
 * client for link info, then on the UI thread passes the title, description, image URL and
 * transfer URL to shareWithImageUrl using the top activity. Both shareWith methods wrap their
 * image in a UMImage and call shareWebPage, which builds the web card, opens a board with WeChat,
 * WeChat Moments, QQ, QZone and a custom copy-link button, and on each click either copies the URL
 * or starts a share to the chosen platform. The context given must be an Activity, since it is
 * cast for every ShareAction.
 */
package com.renberia.app.manager;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.ShareLinkInfo;
import com.dravavio.qiwuservice.QiWuServiceClient;
import com.dravavio.qiwuservice.RequestCallback;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.AppContextHolder;
import com.dravavio.tool.utils.ToastUtils;
import com.dravavio.tool.utils.ThreadUtils;
import com.dravavio.tool.utils.LogUtils2;
import com.renberia.app.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareManager {

    /**
     * image is a drawable resource id; the result of the share is only logged.
     */
    public static void shareWithImageRes(final Context context, String title, String content, int image, String targetUrl) {
        UMImage uMImage = new UMImage(context, image);
        shareWebPage(context, title, content, uMImage, targetUrl);
    }

    /**
     * image is a URL string rather than a resource id.
     */
    public static void shareWithImageUrl(final Context context, String title, String content, String image, String targetUrl) {
        UMImage uMImage = new UMImage(context, image);
        shareWebPage(context, title, content, uMImage, targetUrl);
    }

    /**
     * url is final because the board listener reads it later to copy the link.
     */
    private static void shareWebPage(final Context context, String title, String content, UMImage mImage, final String url) {
        final UMWeb web = new UMWeb(url);
        web.setTitle(title);//标题
        web.setDescription(content);//描述
        web.setThumb(mImage);

        // Menu item background 0 is a fully transparent color int; the title and cancel texts are
        // fixed Chinese strings.
        ShareBoardConfig config = new ShareBoardConfig()
                .setStatusBarHeight(0)
                .setShareboardBackgroundColor(context.getResources().getColor(R.color.white))
                .setTitleTextColor(context.getResources().getColor(R.color.black))
                .setMenuItemBackgroundColor(0)
                .setTitleText("分享到")
                .setCancelButtonText("取消")
                .setIndicatorVisibility(true);

        // The cast throws ClassCastException if the context is not an Activity, for example the
        // application context.
        new ShareAction((Activity) context).withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .addButton("复制链接", "sharebutton_custom", "icon_share_link", "icon_share_link")
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // A null media means a custom button was tapped rather than a platform.
                        if (share_media == null) {
                            // Must match the keyword passed to addButton; any other custom button
                            // does nothing.
                            if (snsPlatform.mKeyword.equals("sharebutton_custom")) {
                                // Clipboard and toast use the app's context.
                                ClipboardManager cmb = (ClipboardManager) AppContextHolder.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                cmb.setText(url);
                                Toast.makeText(AppContextHolder.getAppContext(), "链接复制成功", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Builds a second ShareAction with the same web card, bound to the
                            // platform the user picked.
                            new ShareAction((Activity) context).withMedia(web).setPlatform(share_media)
                                    .setCallback(new UMShareListener() {
                                        @Override
                                        public void onResult(SHARE_MEDIA media) {
                                            LogUtils2.info("分享成功的回调 " + media);
                                        }

                                        @Override
                                        public void onError(SHARE_MEDIA media, Throwable t) {
                                            LogUtils2.info("分享失败的回调 " + media + "  " + t.getMessage());
                                        }

                                        @Override
                                        public void onCancel(SHARE_MEDIA media) {
                                            LogUtils2.info("分享取消的回调 " + media);
                                        }

                                        @Override
                                        public void onStart(SHARE_MEDIA media) {
                                            LogUtils2.info("分享开始 " + media);

                                        }
                                    })
                                    .share();
                        }
                    }
                }).open(config);

    }

    /**
     * Passes a null titleId to the fetch, leaving its meaning to the service client.
     */
    public static void share2() {
        fetchAndShare(null);
    }

    public static void fetchAndShare(String titleId) {
        // The literal "1.0.0" is sent as a fixed argument on every request.
        QiWuServiceClient.getInstance().fetchShareLinkInfo(titleId, "1.0.0", new RequestCallback<ShareLinkInfo>() {
            @Override
            public void onError(QiWuError errorInfo) {
                // Shows the service's error text as a short toast; nothing is retried.
                ToastUtils.showShort(errorInfo.getInfo());
            }

            @Override
            public void onSuccess(ShareLinkInfo shareInfo) {
                if (shareInfo != null) {
                    // The callback thread is not assumed to be the UI thread, so the share board
                    // is posted there.
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Uses whatever activity is on top when the Runnable runs, not when
                            // the request began.
                            shareWithImageUrl(ActivityUtils.getTopActivity(), shareInfo.getTitle(), shareInfo.getDes(), shareInfo.getImageUrl(), shareInfo.getTransferUrl());
                        }
                    });
                } else {
                    ToastUtils.showShort( "分享信息获取失败");
                }
            }
        });
    }
}
