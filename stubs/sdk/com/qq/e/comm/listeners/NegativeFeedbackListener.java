/*
 * Stand-in for the Tencent GDT ad SDK: NegativeFeedbackListener (never called: no complaint flow).
 */
package com.qq.e.comm.listeners;

public interface NegativeFeedbackListener {
    void onComplainSuccess();
}
