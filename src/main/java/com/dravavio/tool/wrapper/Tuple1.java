/*
 * Typed one-slot tuple; getFirst casts slot 0 back to T1.
 */
package com.dravavio.tool.wrapper;

public class Tuple1<T1> extends Tuple {
    public Tuple1(T1 first) {
        super(first);
    }

    public T1 getFirst() {
        return (T1) getValue(0);
    }
}
