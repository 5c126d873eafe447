/*
 * Abstract callback whose subclasses are notified through onResult with no value.
 */
package com.dravavio.qiwuservice;

public abstract class VoidCallback {
    public abstract void onResult();
}
