package com.dravavio.tool.wrapper;

/**
 * Five values under one name; Tuple5 holds them and their getters and setters.
 */
public class Quintet<A, B, C, D, E> extends Tuple5<A, B, C, D, E> {
    /**
     * Adds no state or behavior; all values live in Tuple5.
     */
    public Quintet(A first, B second, C third, D fourth, E fifth) {
        super(first, second, third, fourth, fifth);
    }
}
