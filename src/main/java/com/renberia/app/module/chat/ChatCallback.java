/*
 * Callbacks that each hand over one string to show: the user's text, an NPC's text or voice text.
 */
package com.renberia.app.module.chat;

public interface ChatCallback {

    void showUserText(String text);

    void showNpcText(String text);

    void showVoiceText(String text);
}
