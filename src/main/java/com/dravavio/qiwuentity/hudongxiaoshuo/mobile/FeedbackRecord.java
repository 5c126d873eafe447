/*
 * Records one user feedback entry: the sender, channel, problem and type text, words, a photo
 * list, read and reply flags, a status string, a long date, and one attached FeedbackDialogue
 * message. The message carries its own creation time, feedback id, text and user name. All methods
 * are plain getters and setters that store values unchanged.
 */
package com.dravavio.qiwuentity.hudongxiaoshuo.mobile;

import java.io.Serializable;
import java.util.List;

public class FeedbackRecord implements Serializable {
    private String appChannelId;
    private String concreteProblems;
    /**
     * A primitive long, so an unset date reads 0; this class does not fix the unit of the value.
     */
    private long date;
    /**
     * Holds a single FeedbackDialogue object, not a list. Because FeedbackDialogue is a non-static
     * inner class, it must be created from a FeedbackRecord, as record.new FeedbackDialogue().
     */
    private FeedbackDialogue dialogues;
    private String id;
    private String nickName;
    /**
     * Stored and returned by reference, and a null list and an empty list are each kept as given.
     */
    private List<String> photo;
    /**
     * Both flags default to false. Their getters use the isX naming that the JavaBeans convention
     * expects for booleans.
     */
    private boolean readStatus;
    private boolean replyStatus;
    /**
     * A free-form string, unlike the boolean flags, and no set of allowed values is enforced.
     */
    private String status;
    private String typeName;
    private String userId;
    private String words;
    private String wxNumber;

    public void setReplyStatus(boolean replyStatus) {
        this.replyStatus = replyStatus;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public void setWxNumber(String wxNumber) {
        this.wxNumber = wxNumber;
    }

    public String getAppChannelId() {
        return appChannelId;
    }

    public String getConcreteProblems() {
        return concreteProblems;
    }

    public long getDate() {
        return date;
    }

    public FeedbackDialogue getDialogues() {
        return dialogues;
    }

    public String getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public List<String> getPhoto() {
        return photo;
    }

    public boolean isReadStatus() {
        return readStatus;
    }

    public boolean isReplyStatus() {
        return replyStatus;
    }

    public String getStatus() {
        return status;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getUserId() {
        return userId;
    }

    public String getWords() {
        return words;
    }

    public String getWxNumber() {
        return wxNumber;
    }

    public void setAppChannelId(String appChannelId) {
        this.appChannelId = appChannelId;
    }

    public void setConcreteProblems(String concreteProblems) {
        this.concreteProblems = concreteProblems;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDialogues(FeedbackDialogue dialogues) {
        this.dialogues = dialogues;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPhoto(List<String> photo) {
        this.photo = photo;
    }

    public void setReadStatus(boolean readStatus) {
        this.readStatus = readStatus;
    }

    public class FeedbackDialogue implements Serializable {

        private long createDate;
        /**
         * Stored independently of the enclosing record's id, and nothing here checks that the two
         * match.
         */
        private String feedbackId;
        private String msg;
        private String userName;

        public long getCreateDate() {
            return createDate;
        }

        public String getFeedbackId() {
            return feedbackId;
        }

        public String getMsg() {
            return msg;
        }

        public String getUserName() {
            return userName;
        }

        public void setCreateDate(long createDate) {
            this.createDate = createDate;
        }

        public void setFeedbackId(String feedbackId) {
            this.feedbackId = feedbackId;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }
}
