/*
 * Serializable ad configuration tree. The outer class holds one AdSetting with splash-ad options,
 * a reset value and a list of Redundncy entries. Each Redundncy entry holds a priority, daily
 * request counts and two retry policies, one for the same channel and one for the same priority.
 * All members are plain fields with accessors; the only logic is two field defaults and the
 * toString methods used for logging.
 */
package com.dravavio.qiwuentity;

import java.io.Serializable;
import java.util.List;

public class AdvertisingConfig implements Serializable {

    /**
     * Unset fields read as false, 0 or null.
     */
    public static class AdSetting implements Serializable {
        private boolean showSplashAdOnRepoen;
        private int showSplashBackgroundTime;
        /**
         * Not part of toString, so it never appears in logged output.
         */
        private int redundncyReset;
        /**
         * Null unless set; toString prints each element through Redundncy.toString.
         */
        private List<Redundncy> redundncyResist;

        /**
         * Static nested class, so entries can be built without an AdSetting instance.
         */
        public static class Redundncy implements Serializable {
            @Override
            public String toString() {
                // Prints all seven fields, including the two defaults that apply when nothing was
                // set.
                return "Redundncy{" +
                        "priority=" + priority +
                        ", redundncyADcount=" + redundncyADcount +
                        ", channelRedundncyResistState=" + channelRedundncyResistState +
                        ", channelRedundncyTime=" + channelRedundncyTime +
                        ", priorityRedundncyResistState=" + priorityRedundncyResistState +
                        ", priorityRedundncyADcount=" + priorityRedundncyADcount +
                        ", priorityRedundncyTime=" + priorityRedundncyTime +
                        '}';
            }

            /**
             * 优先级
             */
            private int priority;
            /**
             * 渠道日请求量
             */
            private int redundncyADcount;
            /**
             * 同渠道重试状态 1：重试，0：不重试
             */
            private int channelRedundncyResistState;
            /**
             * 同渠道重试间隔时间
             */
            private int channelRedundncyTime = 300;
            /**
             * 同优先级重试状态 1：重试，0：不重试
             */
            private int priorityRedundncyResistState;
            /**
             * 同优先级渠道日请求量
             */
            private int priorityRedundncyADcount;
            /**
             * 同优先级重试间隔时间
             */
            private int priorityRedundncyTime = -1;

            /**
             * Returns whatever int was stored; values other than the documented 1 and 0 are passed
             * through unchecked.
             */
            public int getChannelRedundncyResistState() {
                return channelRedundncyResistState;
            }

            /**
             * Returns 300 when never set, because of the field initializer.
             */
            public int getChannelRedundncyTime() {
                return channelRedundncyTime;
            }

            public int getPriority() {
                return priority;
            }


            public int getPriorityRedundncyADcount() {
                return priorityRedundncyADcount;
            }

            public int getPriorityRedundncyResistState() {
                return priorityRedundncyResistState;
            }

            /**
             * Returns -1 when never set. The other int fields start at 0, apart from
             * channelRedundncyTime at 300.
             */
            public int getPriorityRedundncyTime() {
                return priorityRedundncyTime;
            }

            public int getRedundncyADcount() {
                return redundncyADcount;
            }


            public void setChannelRedundncyResistState(int channelRedundncyResistState) {
                this.channelRedundncyResistState = channelRedundncyResistState;
            }

            public void setChannelRedundncyTime(int channelRedundncyTime) {
                this.channelRedundncyTime = channelRedundncyTime;
            }

            public void setPriority(int priority) {
                this.priority = priority;
            }

            public void setPriorityRedundncyADcount(int priorityRedundncyADcount) {
                this.priorityRedundncyADcount = priorityRedundncyADcount;
            }

            public void setPriorityRedundncyResistState(int priorityRedundncyResistState) {
                this.priorityRedundncyResistState = priorityRedundncyResistState;
            }

            public void setPriorityRedundncyTime(int priorityRedundncyTime) {
                this.priorityRedundncyTime = priorityRedundncyTime;
            }

            public void setRedundncyADcount(int redundncyADcount) {
                this.redundncyADcount = redundncyADcount;
            }
        }

        public int getRedundncyReset() {
            return redundncyReset;
        }

        public List<Redundncy> getRedundncyResist() {
            return redundncyResist;
        }

        public int getShowSplashBackgroundTime() {
            return showSplashBackgroundTime;
        }

        public boolean isShowSplashAdOnRepoen() {
            return showSplashAdOnRepoen;
        }

        public void setRedundncyReset(int redundncyReset) {
            this.redundncyReset = redundncyReset;
        }

        public void setRedundncyResist(List<Redundncy> redundncyResist) {
            this.redundncyResist = redundncyResist;
        }

        public void setShowSplashAdOnRepoen(boolean showSplashAdOnRepoen) {
            this.showSplashAdOnRepoen = showSplashAdOnRepoen;
        }

        public void setShowSplashBackgroundTime(int showSplashBackgroundTime) {
            this.showSplashBackgroundTime = showSplashBackgroundTime;
        }

        @Override
        public String toString() {
            // Lists the splash fields and the Redundncy list but omits redundncyReset.
            return "ADSetting{" +
                    "showSplashAdOnRepoen=" + showSplashAdOnRepoen +
                    ", showSplashBackgroundTime=" + showSplashBackgroundTime +
                    ", redundncyResist=" + redundncyResist +
                    '}';
        }
    }

    /**
     * Null until set; toString then prints "null" for it.
     */
    private AdSetting ADSetting;

    public AdSetting getADSetting() {
        return ADSetting;
    }

    public void setADSetting(AdSetting ADSetting) {
        this.ADSetting = ADSetting;
    }

    @Override
    public String toString() {
        // Prints the prefix AdvertisingConfigBean, not the class name.
        return "AdvertisingConfigBean{" +
                "ADSetting=" + ADSetting +
                '}';
    }
}
