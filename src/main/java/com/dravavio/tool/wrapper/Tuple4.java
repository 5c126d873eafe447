/*
 * Typed four-slot tuple over Tuple; getFirst through getFourth read slots 0 to 3.
 */
package com.dravavio.tool.wrapper;

public class Tuple4<T1, T2, T3, T4> extends Tuple {
    public Tuple4(T1 first, T2 second, T3 third, T4 fourth) {
        super(first, second, third, fourth);
    }

    /**
     * The cast is unchecked under erasure, so a wrongly typed value fails with ClassCastException
     * where the caller uses it.
     */
    public T1 getFirst() {
        return (T1) getValue(0);
    }

    public T2 getSecond() {
        return (T2) getValue(1);
    }

    public T3 getThird() {
        return (T3) getValue(2);
    }

    public T4 getFourth() {
        return (T4) getValue(3);
    }
}
