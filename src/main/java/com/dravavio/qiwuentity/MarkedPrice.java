/*
 * Serializable pair of a price kept as text and an int mark, with no conversion or checks.
 */
package com.dravavio.qiwuentity;

import java.io.Serializable;

public class MarkedPrice implements Serializable {

    private String price;
    private int mark;

    public int getMark() {
        return mark;
    }

    public String getPrice() {
        return price;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
