/*
 * Turns a JSONObject into a RecognitionConfig, or into null when there is no usable asr value.
 */
package com.dravavio.qiwuentity;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RecognitionConfigParser {

    /**
     * A null argument fails at the first optString call. Every read uses an opt method, so missing
     * keys give defaults instead of exceptions.
     */
    public static RecognitionConfig parse(JSONObject jsonObject) throws JSONException {

        // optString returns "" for a missing key, so isEmpty treats a missing asr and an empty one
        // alike and both yield null.
        String asr = jsonObject.optString("asr");
        if (TextUtils.isEmpty(asr)) {
            return null;
        }
        RecognitionConfig recognitionConfig = new RecognitionConfig();
        recognitionConfig.setAsr(asr);
        JSONObject jsonObject1 = jsonObject.optJSONObject("supplierDetail");
        if (jsonObject1 != null) {
            RecognitionConfig.SupplierDetail supplierDetail = new RecognitionConfig.SupplierDetail();
            // Missing url or model become "", and a missing waitTime becomes 0. For example,
            // {"asr":"a","supplierDetail":{}} gives url "", model "" and waitTime 0.
            supplierDetail.setUrl(jsonObject1.optString("url"));
            supplierDetail.setModel(jsonObject1.optString("model"));
            supplierDetail.setWaitTime(jsonObject1.optInt("waitTime"));
            recognitionConfig.setSupplierDetail(supplierDetail);
        }
        return recognitionConfig;
    }
}
