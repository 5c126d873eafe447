/*
 * Holds splash-ad settings: an int named open and a list of SplashAdItem entries. Each item gives
 * an ad app id, ad id, show time, id, max show times, ecpm, selection probability, priority,
 * platform id, its own open value and a full-screen int. Both classes override toString, and the
 * outer one includes each item's text through the list's own toString.
 */
package com.dravavio.qiwuentity.hudongxiaoshuo.mobile;

import java.io.Serializable;
import java.util.List;

public class SplashAdConfig implements Serializable {

    private List<SplashAdItem> configs;
    /**
     * Stored as an int with no range check.
     */
    private int open;

    public List<SplashAdItem> getConfigs() {
        return configs;
    }

    public int getOpen() {
        return open;
    }

    public void setConfigs(List<SplashAdItem> configs) {
        this.configs = configs;
    }

    public void setOpen(int open) {
        this.open = open;
    }

    @Override
    public String toString() {
        // String concatenation turns a null list into the text null, so configs null and open 1
        // give SplashAdConfig{configs=null, open=1}. A list prints through its own toString, such
        // as [Config{...}] for one item.
        return "SplashAdConfig{" +
                "configs=" + configs +
                ", open=" + open +
                '}';
    }

    public class SplashAdItem implements Serializable {
        private String adAppId; //appId
        private String adId; //广告id

        private String showTime;

        private String id;
        /**
         * The int fields of SplashAdItem default to 0 when unset, so 0 cannot be told apart from
         * an explicit zero.
         */
        private int maxShowTimes;
        private int ecpm;
        private int selectProbability; //选中概率
        private int priority; //排序优先级
        private String adPlatformId;
        /**
         * Separate from the outer SplashAdConfig.open field, and setting one does not change the
         * other.
         */
        private int open;
        private int fullScreen;
        public String getAdAppId() {
            return adAppId;
        }

        public String getAdId() {
            return adId;
        }

        public String getAdPlatformId() {
            return adPlatformId;
        }

        public int getEcpm() {
            return ecpm;
        }

        public int getFullScreen() {
            return fullScreen;
        }

        public String getId() {
            return id;
        }

        public int getMaxShowTimes() {
            return maxShowTimes;
        }

        public int getOpen() {
            return open;
        }

        public int getPriority() {
            return priority;
        }

        public int getSelectProbability() {
            return selectProbability;
        }

        public String getShowTime() {
            return showTime;
        }

        public void setAdAppId(String adAppId) {
            this.adAppId = adAppId;
        }

        public void setAdId(String adId) {
            this.adId = adId;
        }

        public void setAdPlatformId(String adPlatformId) {
            this.adPlatformId = adPlatformId;
        }

        public void setEcpm(int ecpm) {
            this.ecpm = ecpm;
        }

        public void setFullScreen(int fullScreen) {
            this.fullScreen = fullScreen;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setMaxShowTimes(int maxShowTimes) {
            this.maxShowTimes = maxShowTimes;
        }

        @Override
        public String toString() {
            // The output starts with Config{ rather than the class name. Strings are wrapped in
            // single quotes and ints are not, so a null adId prints as adId='null', the same as
            // the text null.
            return "Config{" +
                    "adAppId='" + adAppId + '\'' +
                    ", adId='" + adId + '\'' +
                    ", showTime='" + showTime + '\'' +
                    ", id='" + id + '\'' +
                    ", maxShowTimes=" + maxShowTimes +
                    ", ecpm=" + ecpm +
                    ", selectProbability=" + selectProbability +
                    ", priority=" + priority +
                    ", adPlatformId='" + adPlatformId + '\'' +
                    ", open=" + open +
                    ", fullScreen=" + fullScreen +
                    '}';
        }

        public void setOpen(int open) {
            this.open = open;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public void setSelectProbability(int selectProbability) {
            this.selectProbability = selectProbability;
        }

        public void setShowTime(String showTime) {
            this.showTime = showTime;
        }
    }

}
