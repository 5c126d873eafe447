package com.dravavio.qiwuentity;

import java.io.Serializable;

/**
 * One name/value pair of a JSON object, e.g. an NPC name and its image URL.
 */
public class KeyValueItem implements Serializable {
    /**
     * Set once in the constructor; Serializable, so it can travel in a Bundle.
     */
    private final String name;
    private final String value;

    public KeyValueItem(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
