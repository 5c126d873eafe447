/*
 * Holder class with no members; its private constructor blocks creating instances.
 */
package com.dravavio.baidulib;

public final class BaidulibHelper {

    private BaidulibHelper() {
    }
}
