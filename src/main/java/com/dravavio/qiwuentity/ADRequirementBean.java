/*
 * Serializable holder for an ad requirement setting whose only value is a talk round count, kept
 * in the nested RequirementSetting.
 */
package com.dravavio.qiwuentity;

import java.io.Serializable;

public class ADRequirementBean implements Serializable {

    public static class RequirementSetting implements Serializable {
        private int talkRound;

        public int getTalkRound() {
            return talkRound;
        }

        public void setTalkRound(int talkRound) {
            this.talkRound = talkRound;
        }

        @Override
        public String toString() {
            // The nested class prints the same ADRequirementBean prefix as the outer one, so
            // logged output shows that prefix twice.
            return "ADRequirementBean{" +
                    "talkRound=" + talkRound +
                    '}';
        }
    }

    /**
     * Null until set, in which case the outer toString prints "null" for it.
     */
    private RequirementSetting ADRequirementSetting;

    public RequirementSetting getADRequirementSetting() {
        return ADRequirementSetting;
    }

    public void setADRequirementSetting(RequirementSetting ADRequirementSetting) {
        this.ADRequirementSetting = ADRequirementSetting;
    }

    @Override
    public String toString() {
        return "ADRequirementBean{" +
                "ADRequirementSetting=" + ADRequirementSetting +
                '}';
    }
}
