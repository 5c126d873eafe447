/*
 * Serializable speech recognition setting: an asr string plus an optional SupplierDetail with
 * model, URL and wait time.
 */
package com.dravavio.qiwuentity;

import java.io.Serializable;

public class RecognitionConfig implements Serializable {

    private String asr;

    /**
     * Null when the parser finds no supplierDetail object in the JSON.
     */
    private SupplierDetail supplierDetail;

    public String getAsr() {
        return asr;
    }

    public SupplierDetail getSupplierDetail() {
        return supplierDetail;
    }

    public void setAsr(String asr) {
        this.asr = asr;
    }

    public void setSupplierDetail(SupplierDetail supplierDetail) {
        this.supplierDetail = supplierDetail;
    }

    /**
     * Static nested class, so the parser can create it directly with new
     * RecognitionConfig.SupplierDetail().
     */
    public static class SupplierDetail implements Serializable {

        private String model;

        private String url;

        /**
         * The parser stores 0 here when waitTime is missing or not numeric.
         */
        private int waitTime;

        public String getModel() {
            return model;
        }

        public String getUrl() {
            return url;
        }

        public int getWaitTime() {
            return waitTime;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setWaitTime(int waitTime) {
            this.waitTime = waitTime;
        }
    }
}
