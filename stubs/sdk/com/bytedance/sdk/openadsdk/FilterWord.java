/*
 * Stand-in for the Pangle (CSJ) ad SDK: FilterWord (opaque; callers only pass it on).
 */
package com.bytedance.sdk.openadsdk;

public class FilterWord {
}
