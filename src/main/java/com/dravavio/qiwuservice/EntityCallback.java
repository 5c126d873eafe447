/*
 * Abstract callback whose subclasses receive a UserInfo object through onResult.
 */
package com.dravavio.qiwuservice;

import com.dravavio.qiwuentity.UserInfo;

public abstract class EntityCallback {
    public abstract void onResult(UserInfo response);
}
