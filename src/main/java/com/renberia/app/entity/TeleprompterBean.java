/*
 * Plain serializable holder pairing a message string with an integer score, exposed through
 * getters and setters and printed by toString.
 */
package com.renberia.app.entity;

import java.io.Serializable;

public class TeleprompterBean implements Serializable {
    private String msg;
    private int score;

    public String getMsg() {
        return msg;
    }

    public int getScore() {
        return score;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setScore(int score) {
        this.score = score;
    }

    @Override
    public String toString() {
        // Wraps msg in single quotes, so a null msg prints as 'null'.
        return "TeleprompterBean{" +
                "msg='" + msg + '\'' +
                ", score=" + score +
                '}';
    }
}
