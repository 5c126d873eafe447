/*
 * Typed nine-slot tuple over Tuple; getFirst through getNinth read slots 0 to 8, each cast
 * unchecked to its type parameter.
 */
package com.dravavio.tool.wrapper;

public class Tuple9<T1, T2, T3, T4, T5, T6, T7, T8, T9> extends Tuple {
    /**
     * All nine arguments, nulls included, go into Tuple's array in order; compareTo skips
     * positions where this tuple holds null.
     */
    public Tuple9(T1 first, T2 second, T3 third, T4 fourth, T5 fifth, T6 sixth, T7 seventh, T8 eighth, T9 ninth) {
        super(first, second, third, fourth, fifth, sixth, seventh, eighth, ninth);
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
        return (T6) getValue(5);
    }

    public T7 getSeventh() {
        return (T7) getValue(6);
    }
    public T8 getEighth() {
        return (T8) getValue(7);
    }
    public T9 getNinth() {
        return (T9) getValue(8);
    }
}
