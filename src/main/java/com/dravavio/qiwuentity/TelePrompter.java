/*
 * Configuration tree for prompt display: TelePrompter holds a PromptConfig, which pairs a
 * PromptStyle (enabled flag, int display type, text) with a PromptTips (tip text and a long icon
 * display value). Unlike the other holders in this package it is not Serializable. Its nested
 * classes are static, so each one can be created on its own, as with new
 * TelePrompter.PromptStyle().
 */
package com.dravavio.qiwuentity;

public class TelePrompter {
    private PromptConfig config;

    public PromptConfig getConfig() {
        return config;
    }

    public void setConfig(PromptConfig config) {
        this.config = config;
    }

    public static final class PromptTips{
        private String tips;
        private long iconDisplay;

        public String getTips() {
            return tips;
        }

        public long getIconDisplay() {
            return iconDisplay;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        public void setIconDisplay(long iconDisplay) {
            this.iconDisplay = iconDisplay;
        }

        /**
         * The output is labelled TelePrompter and prints iconDisplay under the key
         * tipsIconDisplay, for example TelePrompter{tips='x', tipsIconDisplay=1}. Log searches
         * must match these strings, not the class or field names.
         */
        @Override
        public String toString() {
            return "TelePrompter{" +
                    "tips='" + tips + '\'' +
                    ", tipsIconDisplay=" + iconDisplay +
                    '}';
        }
    }

    public static final class PromptStyle{
        private boolean enabled;
        private int displayType;
        private String text;

        public int getDisplayType() {
            return displayType;
        }

        public String getText() {
            return text;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setDisplayType(int displayType) {
            this.displayType = displayType;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * Either part may be null until set, so a caller reading getStyle().isEnabled() must check for
     * null first.
     */
    public static final class PromptConfig{
        private PromptStyle style;
        private PromptTips tips;

        public PromptStyle getStyle() {
            return style;
        }

        public PromptTips getTips() {
            return tips;
        }

        public void setStyle(PromptStyle style) {
            this.style = style;
        }

        public void setTips(PromptTips tips) {
            this.tips = tips;
        }
    }
}
