/*
 * Stand-in for the Tencent GDT ad SDK: NativeADMediaListener (no member is used; never called).
 */
package com.qq.e.ads.nativ;

public interface NativeADMediaListener {
}
