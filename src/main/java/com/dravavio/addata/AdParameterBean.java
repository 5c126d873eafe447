/*
 * Holds a single ad unit id string, which is null until set, and includes it in toString for
 * logging.
 */
package com.dravavio.addata;

public class AdParameterBean {

    private String adUnitId;

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    public String toString() {
        return "AdParameterBean{" +
                "adUnitId='" + adUnitId + '\'' +
                '}';
    }
}
