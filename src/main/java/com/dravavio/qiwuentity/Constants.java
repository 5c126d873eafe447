/*
 * Empty constants holder: final blocks subclassing and the private constructor blocks instances.
 */
package com.dravavio.qiwuentity;

public final class Constants {
    private Constants() {
    }
}
