/*
 * Lets a child report its tag, class name and arguments upward.
 */
package com.renberia.app.base;

import android.os.Bundle;

public interface ResultCallback {

    /** 通知返回结果 */
    void finishWithResult(String containerTag, String fragmentName, Bundle args);
}
