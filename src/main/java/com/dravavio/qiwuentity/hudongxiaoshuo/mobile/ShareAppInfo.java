/*
 * Wraps a share card for the app, made of a description, an image URL and a title, inside
 * ShareAppInfo. The card is a non-static inner class, so it is built as info.new ShareAppCard().
 */
package com.dravavio.qiwuentity.hudongxiaoshuo.mobile;

import java.io.Serializable;

public class ShareAppInfo implements Serializable {

    /**
     * Null until set, so code calling getShareAppCard() must check for null before reading the
     * card's fields.
     */
    private ShareAppCard shareAppCard;

    public ShareAppCard getShareAppCard() {
        return shareAppCard;
    }

    public void setShareAppCard(ShareAppCard shareAppCard) {
        this.shareAppCard = shareAppCard;
    }

    public class ShareAppCard implements Serializable {

        private String des;
        private String imageUrl;
        private String title;

        public String getDes() {
            return des;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getTitle() {
            return title;
        }

        public void setDes(String des) {
            this.des = des;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
