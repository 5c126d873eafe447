package com.dravavio.push;

/**
 * One message from a vendor push service: a key from PushKeys and its value.
 */
public class PushMessage {
    /**
     * Both fields are set once; the constructor does not check them for null.
     */
    private final String key;
    private final String value;

    public PushMessage(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
