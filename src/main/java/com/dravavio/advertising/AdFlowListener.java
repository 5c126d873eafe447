/*
 * Callbacks for an ad flow: start, completion, and failure with a code and a message.
 */
package com.dravavio.advertising;

public interface AdFlowListener {
    void onStart();
    void onComplete();
    void onFail(int errorCode, String errorMessage);
}
