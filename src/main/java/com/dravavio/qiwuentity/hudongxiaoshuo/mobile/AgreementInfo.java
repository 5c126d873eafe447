/*
 * Groups three agreement links, pay, privacy and user, each as a title and URL, under one
 * AgreementGroup held by AgreementInfo. All of these are non-static inner classes, so a
 * UserAgreement, for example, is created from an existing group as group.new UserAgreement(), and
 * that group is created from an AgreementInfo the same way. When Java serialization writes any of
 * them, it writes the enclosing instances too.
 */
package com.dravavio.qiwuentity.hudongxiaoshuo.mobile;

import java.io.Serializable;

public class AgreementInfo implements Serializable {

    /**
     * Null until set, so a caller reading getAgreement().getPay() must check each level for null.
     */
    private AgreementGroup agreement;

    public AgreementGroup getAgreement() {
        return agreement;
    }

    public void setAgreement(AgreementGroup agreement) {
        this.agreement = agreement;
    }

    public class AgreementGroup implements Serializable {

        private PayAgreement pay;
        private PrivacyAgreement privacy;
        private UserAgreement user;

        public PayAgreement getPay() {
            return pay;
        }

        public PrivacyAgreement getPrivacy() {
            return privacy;
        }

        public UserAgreement getUser() {
            return user;
        }

        public void setPay(PayAgreement pay) {
            this.pay = pay;
        }

        public void setPrivacy(PrivacyAgreement privacy) {
            this.privacy = privacy;
        }

        public void setUser(UserAgreement user) {
            this.user = user;
        }

        /**
         * UserAgreement, PayAgreement and PrivacyAgreement are three separate classes with
         * identical title and url fields, and no common supertype lets code treat them alike.
         */
        public class UserAgreement implements Serializable {

            private String title;
            /**
             * Kept as a raw string; setting it does no parsing or format check.
             */
            private String url;

            public String getTitle() {
                return title;
            }

            public String getUrl() {
                return url;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }

        public class PayAgreement implements Serializable {

            private String title;
            private String url;

            public String getTitle() {
                return title;
            }

            public String getUrl() {
                return url;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }

        public class PrivacyAgreement implements Serializable {

            private String title;
            private String url;

            public String getTitle() {
                return title;
            }

            public String getUrl() {
                return url;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
    }
}
