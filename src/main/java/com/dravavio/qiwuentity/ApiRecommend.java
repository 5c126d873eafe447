/*
 * Holds a recommendation payload in three nested levels: an outer object wraps a RecommendTexts,
 * which wraps a list of label and text pairs. Each level only stores and returns values without
 * validation, and every getter returns the stored reference itself.
 */
package com.dravavio.qiwuentity;

import java.io.Serializable;
import java.util.List;

public class ApiRecommend implements Serializable {

    private RecommendTexts apiRecommend;

    public RecommendTexts getApiRecommend() {
        return apiRecommend;
    }

    public void setApiRecommend(RecommendTexts apiRecommend) {
        this.apiRecommend = apiRecommend;
    }

    /**
     * Non-static inner class, so an instance needs an enclosing ApiRecommend (outer.new
     * RecommendTexts()), and serializing it also writes that enclosing object.
     */
    public class RecommendTexts implements Serializable {
        private List<RecommendText> textArray;

        public List<RecommendText> getTextArray() {
            return textArray;
        }

        public void setTextArray(List<RecommendText> textArray) {
            this.textArray = textArray;
        }

        /**
         * Likewise an inner class, so it can only be created from an existing RecommendTexts
         * instance.
         */
        public class RecommendText implements Serializable {
            private String label;
            private String text;

            public String getLabel() {
                return label;
            }

            public String getText() {
                return text;
            }

            public void setLabel(String label) {
                this.label = label;
            }

            public void setText(String text) {
                this.text = text;
            }
        }
    }
}
