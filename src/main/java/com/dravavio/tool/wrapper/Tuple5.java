/*
 * Typed five-slot tuple whose getters read slots 0 to 4 and whose setters overwrite them in place
 * in Tuple's shared array.
 */
package com.dravavio.tool.wrapper;

public class Tuple5<T1, T2, T3, T4, T5> extends Tuple {
    public Tuple5(T1 first, T2 second, T3 third, T4 fourth, T5 fifth) {
        super(first, second, third, fourth, fifth);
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

    /**
     * Overwriting a slot changes equals, hashCode and compareTo results, so don't change a tuple
     * held in a hash or sorted collection.
     */
    public void setFirst(T1 first) {
        setValue(0, first);
    }

    public void setSecond(T2 second) {
        setValue(1, second);
    }

    public void setThird(T3 third) {
        setValue(2, third);
    }

    public void setFourth(T4 fourth) {
        setValue(3, fourth);
    }

    public void setFifth(T5 fifth) {
        setValue(4, fifth);
    }
}
