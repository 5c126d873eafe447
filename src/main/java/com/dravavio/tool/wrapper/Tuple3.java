/*
 * Typed three-slot tuple over Tuple; each getter returns one fixed slot, 0 to 2, cast unchecked to
 * its type parameter.
 */
package com.dravavio.tool.wrapper;

public class Tuple3<T1, T2, T3> extends Tuple {
    public Tuple3(T1 first, T2 second, T3 third) {
        super(first, second, third);
    }

    public T1 getFirst() {
        return (T1) getValue(0);
    }

    public T2 getSecond() {
        return (T2) getValue(1);
    }

    public T3 getThird() {
        return (T3) getValue(2);
    }
}
