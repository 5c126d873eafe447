/*
 * Stand-in for the Pangle (CSJ) ad SDK: PersonalizationPrompt (opaque; callers only pass it on).
 */
package com.bytedance.sdk.openadsdk;

public class PersonalizationPrompt {
}
