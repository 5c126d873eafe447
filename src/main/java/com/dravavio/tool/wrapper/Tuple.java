/*
 * Holds a fixed-length row of values in an Object array, compared position by position and equal
 * by content. The typed TupleN subclasses read and write its slots by index through getValue and
 * setValue.
 */
package com.dravavio.tool.wrapper;

import java.io.Serializable;
import java.util.Arrays;

public class Tuple implements Comparable<Tuple>, Serializable {
    private Object[] values;

    /**
     * The varargs array is kept, not copied, so passing an existing Object[] shares it with the
     * caller.
     */
    public Tuple(Object... value) {
        values = value;
    }

    @Override
    public int compareTo(Tuple o) {
        // Compares left to right, but only where this value is Comparable and of the same class as
        // o's; other positions count as equal. For example, (1, "b") against (1, "a") returns 1. o
        // needs at least as many values.
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof Comparable &&
                    (values[i].getClass().equals(o.values[i].getClass()))
            ) {
                int compared = ((Comparable) values[i]).compareTo(o.values[i]);
                if (compared != 0) {
                    return compared;
                }
            }
        }
        return 0;
    }


    public Object getValue(int i) {
        return values[i];
    }

    public void setValue(int i, Object value) {
        // Replacing a slot changes equals and hashCode, so a tuple used as a hash key must not be
        // changed in place.
        values[i] = value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // The getClass() test means a Tuple2 never equals a plain Tuple that holds the same
        // values.
        if (obj == null || getClass() != obj.getClass()) return false;
        Tuple tuple = (Tuple) obj;
        return Arrays.equals(values, tuple.values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }
}
