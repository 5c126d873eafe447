/*
 * Serializable holder for a single price kept as a String, stored and returned unparsed.
 */
package com.dravavio.qiwuentity;

import java.io.Serializable;

public class PriceInfo implements Serializable {

    private String price;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
