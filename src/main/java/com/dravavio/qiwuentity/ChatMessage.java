/*
 * Serializable reply to a chat request: a message id, an ordered list of Dialogue segments and
 * intent data kept as raw text. toString prints all three.
 */
package com.dravavio.qiwuentity;

import java.io.Serializable;
import java.util.List;

public class ChatMessage implements Serializable {

    private String messageId;

    /**
     * Null unless set; the list is stored as given, so its order and contents are the caller's.
     */
    private List<Dialogue> messages;
    /**
     * Kept as an unparsed string.
     */
    private String intentData;

    public String getIntentData() {
        return intentData;
    }

    public void setIntentData(String intentData) {
        this.intentData = intentData;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public List<Dialogue> getMessages() {
        return messages;
    }

    public void setMessages(List<Dialogue> messages) {
        this.messages = messages;
    }

    @Override
    public String toString() {
        return "ChatMessage{" +
                "messageId='" + messageId + '\'' +
                ", messages=" + messages +
                ", intentData='" + intentData + '\'' +
                '}';
    }
}
