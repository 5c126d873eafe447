/*
 * Configures a pay page: PayPageConfig holds one PayPageSetting, which pairs a string-to-string
 * map named type with a PayWorkInfo. PayWorkInfo gives button text, a description, a title, an
 * image URL and a work name. All three classes are mutable beans, and the two nested ones are
 * non-static inner classes that need an enclosing instance.
 */
package com.dravavio.qiwuentity.hudongxiaoshuo.mobile;

import java.io.Serializable;
import java.util.HashMap;

public class PayPageConfig implements Serializable {

    private PayPageSetting payPageSetting;

    public PayPageSetting getPayPageSetting() {
        return payPageSetting;
    }

    public void setPayPageSetting(PayPageSetting payPageSetting) {
        this.payPageSetting = payPageSetting;
    }

    public class PayPageSetting implements Serializable {

        /**
         * Declared as HashMap rather than Map, so setType accepts only a HashMap or a subclass of
         * it. getType returns the stored map itself, so edits a caller makes change this setting.
         */
        private HashMap<String, String> type;
        private PayWorkInfo work;

        public PayWorkInfo getWork() {
            return work;
        }

        public void setType(HashMap<String, String> type) {
            this.type = type;
        }

        public void setWork(PayWorkInfo work) {
            this.work = work;
        }

        public HashMap<String, String> getType() {
            return type;
        }

        public class PayWorkInfo implements Serializable {

            /**
             * Holds display text only; no action or link is attached to the button here.
             */
            private String button;
            private String des;
            private String title;
            private String urlImage;
            private String workname;

            public String getButton() {
                return button;
            }

            public String getDes() {
                return des;
            }

            public String getTitle() {
                return title;
            }

            public String getUrlImage() {
                return urlImage;
            }

            public String getWorkname() {
                return workname;
            }

            public void setButton(String button) {
                this.button = button;
            }

            public void setDes(String des) {
                this.des = des;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setUrlImage(String urlImage) {
                this.urlImage = urlImage;
            }

            public void setWorkname(String workname) {
                this.workname = workname;
            }
        }
    }
}
