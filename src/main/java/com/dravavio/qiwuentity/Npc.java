/*
 * Serializable NPC record holding a name and a header image URL.
 */
package com.dravavio.qiwuentity;

import java.io.Serializable;

public class Npc implements Serializable {

    private String npcName;
    private String npcHeaderUrl;

    /**
     * Both fields stay null until the setters run.
     */
    public Npc() {

    }

    public String getNpcHeaderUrl() {
        return npcHeaderUrl;
    }

    public String getNpcName() {
        return npcName;
    }

    public void setNpcHeaderUrl(String npcHeaderUrl) {
        this.npcHeaderUrl = npcHeaderUrl;
    }

    public void setNpcName(String npcName) {
        this.npcName = npcName;
    }

    /**
     * Arguments are the name first, then the URL; both are Strings, so a swap still compiles.
     */
    public Npc(String npcName, String npcHeaderUrl) {
        this.npcName = npcName;
        this.npcHeaderUrl = npcHeaderUrl;
    }
}
