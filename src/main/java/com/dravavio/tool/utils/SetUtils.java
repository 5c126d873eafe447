/*
 * Small collection helpers that copy an array into a growable ArrayList and find the first item a
 * caller's predicate accepts.
 */
package com.dravavio.tool.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class SetUtils {

    public interface Predicate<T> {
        boolean test(T item);
    }

    /** A modifiable list of the items. */
    public static <T> List<T> asList(T[] items) {
        return newArrayList(items);
    }

    public static <T> ArrayList<T> newArrayList(T[] items) {
        // The copy matters because Arrays.asList is fixed-size and backed by the array, while this
        // list can grow and shrink.
        return new ArrayList<>(Arrays.asList(items));
    }

    /** First item the predicate accepts, or null. */
    public static <T> T find(Collection<T> items, Predicate<? super T> predicate) {
        if (items != null) {
            for (T item : items) {
                if (predicate.test(item)) {
                    return item;
                }
            }
        }
        // Null is also returned when an accepted item is itself null, so a null result alone
        // cannot tell the two cases apart.
        return null;
    }
}
