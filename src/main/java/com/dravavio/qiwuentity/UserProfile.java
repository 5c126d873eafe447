/*
 * Serializable profile holding an input mode and a sex, both strings stored as given with no
 * checks on their values.
 */
package com.dravavio.qiwuentity;

import java.io.Serializable;

public class UserProfile implements Serializable{

    // 输入模式
    private String inputMode;

    public String getInputMode() {
        return inputMode;
    }

    public void setInputMode(String inputMode) {
        this.inputMode = inputMode;
    }

    // 性别
    private String sex;

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
}
