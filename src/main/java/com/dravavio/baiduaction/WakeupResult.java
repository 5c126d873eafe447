/*
 * Turns a wakeup engine callback's JSON into an error code, a description and a word, keyed by the
 * callback name. For "wp.data" it reads errorCode, errorDesc and word; for any other name it reads
 * error and desc. isError compares the code with 0.
 */
package com.dravavio.baiduaction;

import org.json.JSONException;
import org.json.JSONObject;

public class WakeupResult {

    private static final String TAG = "WakeUpResult";

    private String json;

    private String word;

    private String desc;

    private int errorCode;

    private String source;

    private static int SUCCESS_CODE = 0;

    public String getDesc() {
        return desc;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getSource() {
        return source;
    }

    public String getJson() {
        return json;
    }

    public String getWord() {
        return word;
    }

    public boolean isError() {
        return errorCode != SUCCESS_CODE;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public static WakeupResult parse(String source, String json) {
        WakeupResult result = new WakeupResult();
        result.setJson(json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            if ("wp.data".equals(source)) {
                // 唤醒结果
                int error = jsonObject.optInt("errorCode");
                // optInt gives 0 when errorCode is absent, so a reply without it counts as success
                // and its word is read.
                result.setErrorCode(error);
                result.setDesc(jsonObject.optString("errorDesc"));
                if (!result.isError()) {
                    String word = jsonObject.optString("word");
                    result.setWord(word);
                }
            } else {
                // 唤醒出错
                result.setErrorCode(jsonObject.optInt("error"));
                // Example: "wp.error" with {"error":3,"desc":"x"} gives errorCode 3 and desc "x",
                // and isError is true.
                result.setDesc(jsonObject.optString("desc"));
            }
        } catch (JSONException e) {
            // Malformed JSON leaves errorCode at 0, so the result reports no error and no word,
            // with only json set.
            e.printStackTrace();
        }
        return result;
    }
}
