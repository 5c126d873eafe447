/*
 * Keys shared by push messages: a work-opening payload and a token update.
 */
package com.dravavio.push;

public interface PushKeys {

    String OPEN_WORKS_KEY = "打开作品";
    String TOKEN_KEY = "token";
}
