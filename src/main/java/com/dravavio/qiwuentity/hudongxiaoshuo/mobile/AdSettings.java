/*
 * Holds ad settings as a serializable tree of plain fields: three sections (an info stream,
 * interstitials and a bot trigger), each with an int open value and a list of per-ad config
 * entries. Every member is a getter or setter that reads or writes one field directly, with no
 * checks, defaults or copying. So ints start at 0 and references start at null until they are set.
 * InfoStream is a static nested class, while Interstitial and BotTrigger are inner classes whose
 * instances must be created through an existing AdSettings object. Only the two info stream types
 * override toString.
 */
package com.dravavio.qiwuentity.hudongxiaoshuo.mobile;

import java.io.Serializable;
import java.util.List;

/**
 * Root object whose three section fields stay null until their setters run, so callers of
 * getInfoStream, getInterstitial and getBotTrigger have to handle a null result.
 */
public class AdSettings implements Serializable {

    /**
     * Static nested, so it can be built on its own with new AdSettings.InfoStream(), unlike the
     * two inner section classes further down.
     */
    public static class InfoStream implements Serializable {
        /**
         * The list passed to setConfigs is stored as is, and getConfigs returns that same list, so
         * a change made through either reference shows up through the other.
         */
        private List<InfoStreamConfig> configs;
        private int open;
        private int cmdAd;
        /**
         * Kept as a String, not a number, so turning it into a time value is left to whoever reads
         * it.
         */
        private String showTimeInterval;
        private int screenLimits;

        public int getCmdAd() {
            return cmdAd;
        }

        public List<InfoStreamConfig> getConfigs() {
            return configs;
        }

        public int getOpen() {
            return open;
        }

        public int getScreenLimits() {
            return screenLimits;
        }

        public String getShowTimeInterval() {
            return showTimeInterval;
        }

        public void setCmdAd(int cmdAd) {
            this.cmdAd = cmdAd;
        }

        public void setConfigs(List<InfoStreamConfig> configs) {
            this.configs = configs;
        }

        public void setOpen(int open) {
            this.open = open;
        }

        public void setScreenLimits(int screenLimits) {
            this.screenLimits = screenLimits;
        }

        public void setShowTimeInterval(String showTimeInterval) {
            this.showTimeInterval = showTimeInterval;
        }

        /**
         * One ad entry of the info stream; being static inside a static class, it needs no
         * enclosing instance either.
         */
        public static class InfoStreamConfig implements Serializable {
            private String adAppId;
            private String adId;
            private String id;
            private  int selectProbability;
            private int priority;
            private String adPlatformId;
            private int open;
            private int maxShowTimes;
            private int ecpm;

            public String getAdAppId() {
                return adAppId;
            }

            public String getAdId() {
                return adId;
            }

            public String getAdPlatformId() {
                return adPlatformId;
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

            public int getEcpm() {
                return ecpm;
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

            public void setId(String id) {
                this.id = id;
            }

            public void setMaxShowTimes(int maxShowTimes) {
                this.maxShowTimes = maxShowTimes;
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

            @Override
            public String toString() {
                // Prints every field, with string fields wrapped in single quotes; a null string
                // still prints between the quotes, for example adId='null'.
                return "InfoStreamConfig{" +
                        "adAppId='" + adAppId + '\'' +
                        ", adId='" + adId + '\'' +
                        ", id='" + id + '\'' +
                        ", selectProbability=" + selectProbability +
                        ", priority=" + priority +
                        ", adPlatformId='" + adPlatformId + '\'' +
                        ", open=" + open +
                        ", maxShowTimes=" + maxShowTimes +
                        ", ecpm=" + ecpm +
                        '}';
            }
        }

        @Override
        public String toString() {
            // The configs list prints through List.toString, which calls InfoStreamConfig.toString
            // on each entry; a list never set prints as configs=null.
            return "InfoStream{" +
                    "configs=" + configs +
                    ", open=" + open +
                    ", cmdAd=" + cmdAd +
                    ", showTimeInterval='" + showTimeInterval + '\'' +
                    ", screenLimits=" + screenLimits +
                    '}';
        }
    }
    /**
     * The three sections are independent references; setting one leaves the other two unchanged.
     */
    private InfoStream infoStream;

    private Interstitial interstitial;
    private BotTrigger botTrigger;

    public InfoStream getInfoStream() {
        return infoStream;
    }

    public Interstitial getInterstitial() {
        return interstitial;
    }

    public BotTrigger getBotTrigger() {
        return botTrigger;
    }

    public void setInfoStream(InfoStream infoStream) {
        this.infoStream = infoStream;
    }

    public void setInterstitial(Interstitial interstitial) {
        this.interstitial = interstitial;
    }

    public void setBotTrigger(BotTrigger botTrigger) {
        this.botTrigger = botTrigger;
    }

    /**
     * Inner (non-static) class: outside AdSettings an instance is made as settings.new
     * Interstitial(), and it keeps a reference to that AdSettings object, which Java serialization
     * writes out along with it.
     */
    public class Interstitial implements Serializable {
        private List<InterstitialConfig> configs;
        private int open;
        /**
         * Also an inner class, so an entry is created from an existing Interstitial, as in
         * interstitial.new InterstitialConfig(); it has the same fields as InfoStreamConfig plus
         * probability and suitation.
         */
        public class InterstitialConfig implements Serializable {
            private String adAppId;
            private String adId;
            private String id;
            private int selectProbability;
            private int priority;
            private String adPlatformId;
            private int open;
            private int maxShowTimes;
            private int ecpm;
            /**
             * This probability is a String, while BotTriggerConfig.probability is an int, so code
             * that copies values between the two entry types must convert them.
             */
            private String  probability;
            private String  suitation;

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

            public String getProbability() {
                return probability;
            }

            public String getSuitation() {
                return suitation;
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

            public void setId(String id) {
                this.id = id;
            }

            public void setMaxShowTimes(int maxShowTimes) {
                this.maxShowTimes = maxShowTimes;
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

            public void setProbability(String probability) {
                this.probability = probability;
            }

            public void setSuitation(String suitation) {
                this.suitation = suitation;
            }
        }

        /**
         * Returns null until setConfigs has been called, because the field has no initial value.
         */
        public List<InterstitialConfig> getConfigs() {
            return configs;
        }

        public int getOpen() {
            return open;
        }

        public void setConfigs(List<InterstitialConfig> configs) {
            this.configs = configs;
        }

        public void setOpen(int open) {
            this.open = open;
        }
    }

    /**
     * Inner class created the same way as Interstitial, as settings.new BotTrigger(); it has the
     * same open and configs shape but uses its own entry type.
     */
    public class BotTrigger implements Serializable {
        private List<BotTriggerConfig> configs;
        private int open;

        public List<BotTriggerConfig> getConfigs() {
            return configs;
        }

        public int getOpen() {
            return open;
        }

        /**
         * Stores the caller's list reference directly, so later changes to that list are seen
         * through getConfigs.
         */
        public void setConfigs(List<BotTriggerConfig> configs) {
            this.configs = configs;
        }

        public void setOpen(int open) {
            this.open = open;
        }

        /**
         * Created from an existing BotTrigger, as botTrigger.new BotTriggerConfig(); unlike the
         * other two entry types, it has no id or open field.
         */
        public class BotTriggerConfig implements Serializable {
            private String adAppId;
            private String adId;
            private int ecpm;
            private int priority;
            private int maxShowTimes;
            /**
             * An int here, beside the separate selectProbability field, while the Interstitial
             * entry keeps probability as a String.
             */
            private int probability;
            private int selectProbability;
            private String adPlatformId;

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

            public int getMaxShowTimes() {
                return maxShowTimes;
            }

            public int getPriority() {
                return priority;
            }

            public int getProbability() {
                return probability;
            }

            public int getSelectProbability() {
                return selectProbability;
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

            public void setMaxShowTimes(int maxShowTimes) {
                this.maxShowTimes = maxShowTimes;
            }

            public void setPriority(int priority) {
                this.priority = priority;
            }

            public void setProbability(int probability) {
                this.probability = probability;
            }

            public void setSelectProbability(int selectProbability) {
                this.selectProbability = selectProbability;
            }
        }
    }
}
