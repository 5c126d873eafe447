/*
 * Empty final class; the private constructor stops anything from creating an instance.
 */
package com.dravavio.iflyteklib;

public final class IflytekLibUtils {

    private IflytekLibUtils() {
    }
}
