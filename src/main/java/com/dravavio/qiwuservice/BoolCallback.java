/*
 * Abstract callback whose subclasses receive a single boolean outcome through onResult.
 */
package com.dravavio.qiwuservice;

public abstract class BoolCallback {
    public abstract void onResult(boolean success);
}
