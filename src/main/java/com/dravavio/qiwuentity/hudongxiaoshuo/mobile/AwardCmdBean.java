package com.dravavio.qiwuentity.hudongxiaoshuo.mobile;

import java.io.Serializable;

/**
 * A plot reward: when a reply line contains cmd, the user gets score points and the lottieUrl
 * animation plays.
 */
public class AwardCmdBean implements Serializable {
    private String cmd;
    /**
     * Kept as text, so it must be parsed before points are added.
     */
    private String score;
    private String lottieUrl;

    public String getCmd() {
        return cmd;
    }

    public String getScore() {
        return score;
    }

    public String getLottieUrl() {
        return lottieUrl;
    }
}
