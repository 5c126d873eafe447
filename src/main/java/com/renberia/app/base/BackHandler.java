/*
 * Lets a container or child be asked to handle one back step.
 */
package com.renberia.app.base;

public interface BackHandler {

    /** 通知处理回退 */
    void handleBack();
}
