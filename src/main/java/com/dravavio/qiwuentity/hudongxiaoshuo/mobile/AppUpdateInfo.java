/*
 * Describes an app update prompt: AppUpdateInfo holds one AppUpdateDetail with a title, a
 * description, a current version string, a new-version URL and a list of buttons. Each button
 * pairs an action string with its text. The detail and button types are non-static inner classes,
 * so each one needs an enclosing instance.
 */
package com.dravavio.qiwuentity.hudongxiaoshuo.mobile;

import java.io.Serializable;
import java.util.List;

public class AppUpdateInfo implements Serializable {

    private AppUpdateDetail appCheckUpdate;

    public AppUpdateDetail getAppCheckUpdate() {
        return appCheckUpdate;
    }

    public void setAppCheckUpdate(AppUpdateDetail appCheckUpdate) {
        this.appCheckUpdate = appCheckUpdate;
    }

    public class AppUpdateDetail implements Serializable {

        /**
         * The list reference is stored and returned as given, so changes a caller makes through
         * getButton() are seen by every holder of this object. Null means no list was set.
         */
        private List<UpdateButton> button;
        /**
         * The version is a plain string, and nothing here parses or compares versions.
         */
        private String curVersion;
        private String des;
        private String title;
        private String urlNewversion;

        public List<UpdateButton> getButton() {
            return button;
        }

        public String getCurVersion() {
            return curVersion;
        }

        public String getDes() {
            return des;
        }

        public String getTitle() {
            return title;
        }

        public String getUrlNewversion() {
            return urlNewversion;
        }

        public void setButton(List<UpdateButton> button) {
            this.button = button;
        }

        public void setCurVersion(String curVersion) {
            this.curVersion = curVersion;
        }

        public void setDes(String des) {
            this.des = des;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUrlNewversion(String urlNewversion) {
            this.urlNewversion = urlNewversion;
        }

        public class UpdateButton implements Serializable {
            private String action;
            private String text;

            public String getAction() {
                return action;
            }

            public String getText() {
                return text;
            }

            public void setAction(String action) {
                this.action = action;
            }

            public void setText(String text) {
                this.text = text;
            }
        }
    }
}
