/*
 * Stand-in for the Alipay SDK: com.alipay.sdk.app.PayTask. A billing stand-in that answers UNPAID:
 * payV2 returns the map {resultStatus, result, memo} with resultStatus "6001" (not paid), or "4000"
 * when there is no activity or the order string is empty. It takes no money and calls nothing.
 * Test hook: PayTask.setTestPaid(true), called by a test itself, makes payV2 answer "9000" (paid)
 * for a non-empty order string, with the order string as "result"; setTestPaid(false) undoes it.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean testPaid;
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public static void setTestPaid(boolean paid) {
        testPaid = paid;
    }

    /**
     * The real payV2 runs the Alipay payment flow; this one answers at once without it.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (activity == null || orderInfo == null || orderInfo.trim().isEmpty()) {
            result.put("resultStatus", "4000");
            result.put("result", "");
            result.put("memo", activity == null ? "no activity" : "empty order info");
        } else if (testPaid) {
            result.put("resultStatus", "9000");
            result.put("result", orderInfo);
            result.put("memo", "paid (test)");
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "not paid");
        }
        return result;
    }
}
