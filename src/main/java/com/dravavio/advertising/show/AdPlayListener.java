/*
 * Callback pair a player uses to report a failure or completion.
 */
package com.dravavio.advertising.show;

public interface AdPlayListener {
   void onError(int code, String msg);
   void onComplete();
}
