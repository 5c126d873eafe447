/*
 * Models an account-cancellation payload as nested non-static inner classes: AccountCancelInfo
 * wraps one AccountCancelDetail, which groups an agreement, a notice and a statement with tip and
 * title strings. Each inner class needs an enclosing instance, so a tree built by hand goes
 * info.new AccountCancelDetail(), then detail.new Notice(), and so on. When Java serialization
 * writes an inner object, it also writes the objects that enclose it.
 */
package com.dravavio.qiwuentity.hudongxiaoshuo.mobile;

import java.io.Serializable;

public class AccountCancelInfo implements Serializable {
    /**
     * Null until setAccountCancel is called, and the getter returns the stored reference without
     * copying it.
     */
    private AccountCancelDetail accountCancel;

    public AccountCancelDetail getAccountCancel() {
        return accountCancel;
    }

    public void setAccountCancel(AccountCancelDetail accountCancel) {
        this.accountCancel = accountCancel;
    }

    public class AccountCancelDetail implements Serializable {
        /**
         * Has a getter but no setter here. Because the field is private, only code inside
         * AccountCancelInfo or reflection can assign it.
         */
        private Agreement agreement;
        /**
         * checkTips, tips and title are plain strings that are stored and returned as given, and
         * null is accepted.
         */
        private String checkTips;
        private Notice notice;
        private Statement statement;
        private String tips;
        private String title;

        public Agreement getAgreement() {
            return agreement;
        }

        public String getCheckTips() {
            return checkTips;
        }

        public Notice getNotice() {
            return notice;
        }

        public Statement getStatement() {
            return statement;
        }

        public String getTips() {
            return tips;
        }

        public String getTitle() {
            return title;
        }

        public void setCheckTips(String checkTips) {
            this.checkTips = checkTips;
        }

        public void setNotice(Notice notice) {
            this.notice = notice;
        }

        public void setStatement(Statement statement) {
            this.statement = statement;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * Non-static inner class tied to an enclosing AccountCancelDetail. Like its enclosing
         * classes, it implements Serializable.
         */
        public class Notice implements Serializable {
            /**
             * Both fields start null and change only through the setters below.
             */
            private String title;
            private String content;

            public String getTitle() {
                return title;
            }

            public String getContent() {
                return content;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setContent(String content) {
                this.content = content;
            }
        }

        /**
         * The cancellation agreement: its title and the address of its text.
         */
        public class Agreement implements Serializable {
            /**
             * Agreement has getters only, so its title and url can be assigned only from code
             * inside AccountCancelInfo or through reflection.
             */
            private String title;
            private String url;

            public String getTitle() {
                return title;
            }

            public String getUrl() {
                return url;
            }
        }

        /**
         * Same shape as Notice, with a title and content, and likewise declared Serializable.
         */
        public class Statement implements Serializable {
            /**
             * Holds the same two strings as Notice, independently of it; neither class extends the
             * other.
             */
            private String title;
            private String content;

            public String getContent() {
                return content;
            }

            public String getTitle() {
                return title;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }
    }
}
