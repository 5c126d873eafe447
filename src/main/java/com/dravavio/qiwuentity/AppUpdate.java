/*
 * Serializable description of an available app update, holding one AndroidVersion. That version
 * carries a channel, contact, description, file, size, titles, version strings and an update
 * string. Fields use underscore names while the accessors use camel case; no logic compares or
 * validates any value.
 */
package com.dravavio.qiwuentity;

import java.io.Serializable;

public class AppUpdate implements Serializable {

    /**
     * Null until set; nothing here creates an AndroidVersion.
     */
    private AndroidVersion android;

    public AndroidVersion getAndroid() {
        return android;
    }

    public void setAndroid(AndroidVersion androidVersion) {
        this.android = androidVersion;
    }

    /**
     * An inner, non-static class, so each instance needs an enclosing AppUpdate, for example
     * appUpdate.new AndroidVersion(). Serializing it also serializes that enclosing instance.
     */
    public class AndroidVersion implements Serializable {

        private String channel;
        private String contact_qq;
        private String description;
        private String file;
        private int size;
        private String sub_title;

        public String getChannel() {
            return this.channel;
        }

        /**
         * Camel-case accessors map to underscored fields: contactQq to contact_qq, subTitle to
         * sub_title, systemSymbol to system_symbol, versionAllowed to version_allowed.
         */
        public String getContactQq() {
            return this.contact_qq;
        }

        public String getDescription() {
            return this.description;
        }

        public String getFile() {
            return this.file;
        }

        public int getSize() {
            return this.size;
        }

        public String getSubTitle() {
            return this.sub_title;
        }

        public String getSystemSymbol() {
            return this.system_symbol;
        }

        public String getTitle() {
            return this.title;
        }

        public String getUpdate() {
            return this.update;
        }

        /**
         * Versions are plain strings, and nothing here compares them, so any ordering rule is up
         * to the caller.
         */
        public String getVersion() {
            return this.version;
        }

        public String getVersionAllowed() {
            return this.version_allowed;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setContactQq(String contactQq) {
            this.contact_qq = contactQq;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setFile(String file) {
            this.file = file;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public void setSubTitle(String subTitle) {
            this.sub_title = subTitle;
        }

        public void setSystemSymbol(String systemSymbol) {
            this.system_symbol = systemSymbol;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUpdate(String update) {
            this.update = update;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public void setVersionAllowed(String versionAllowed) {
            this.version_allowed = versionAllowed;
        }

        /**
         * These fields are declared after the accessors; Java does not care about declaration
         * order.
         */
        private String system_symbol;
        private String title;
        private String update;
        private String version;
        private String version_allowed;
    }
}
