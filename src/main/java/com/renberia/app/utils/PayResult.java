/*
 * Copies the three values out of a payment result map once, at construction. A null map leaves all
 * three fields null, and a missing key leaves only that field null.
 */
package com.renberia.app.utils;

import java.util.Map;

/**
 * Alipay's payV2 result map read by its keys: resultStatus ("9000" = paid), result and memo.
 */
public class PayResult {
    private final String resultStatus;
    private final String result;
    private final String memo;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult == null ? null : rawResult.get("resultStatus");
        result = rawResult == null ? null : rawResult.get("result");
        memo = rawResult == null ? null : rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
