/*
 * Stand-in for the Pangle (CSJ) ad SDK: DislikeInfo. The placeholder ads offer no filter words.
 */
package com.bytedance.sdk.openadsdk;

import java.util.ArrayList;
import java.util.List;

public class DislikeInfo {
    private final List<FilterWord> filterWords = new ArrayList<>();

    DislikeInfo() {
    }

    public List<FilterWord> getFilterWords() {
        return filterWords;
    }
}
