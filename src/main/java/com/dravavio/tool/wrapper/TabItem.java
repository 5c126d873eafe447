package com.dravavio.tool.wrapper;

/**
 * A tab's three parts (e.g. title, icon, content); the values are held by Tuple3.
 */
public class TabItem<A, B, C> extends Tuple3<A, B, C> {
    /**
     * Adds nothing to Tuple3; the three values keep constructor order.
     */
    public TabItem(A first, B second, C third) {
        super(first, second, third);
    }
}
