/*
 * Typed six-slot tuple; getFirst through getSixth read slots 0 to 5 with unchecked casts.
 */
package com.dravavio.tool.wrapper;

public class Tuple6<T1, T2, T3, T4, T5, T6> extends Tuple {
    public Tuple6(T1 first, T2 second, T3 third, T4 fourth, T5 fifth, T6 sixth) {
        super(first, second, third, fourth, fifth, sixth);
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

    public T4 getFourth() {
        return (T4) getValue(3);
    }

    public T5 getFifth() {
        return (T5) getValue(4);
    }

    public T6 getSixth() {
        // Slot 5 is the last one, since this constructor always passes exactly six values to
        // Tuple.
        return (T6) getValue(5);
    }

}
