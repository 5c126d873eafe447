/*
 * Typed two-slot tuple; getFirst and getSecond cast slots 0 and 1 back to their type parameters.
 */
package com.dravavio.tool.wrapper;

public class Tuple2<T1, T2> extends Tuple {
    public Tuple2(T1 first, T2 second) {
        super(first, second);
    }

    public T1 getFirst() {
        return (T1) getValue(0);
    }

    public T2 getSecond() {
        return (T2) getValue(1);
    }
}
