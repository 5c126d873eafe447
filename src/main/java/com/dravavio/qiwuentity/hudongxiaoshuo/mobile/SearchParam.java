/*
 * Carries three search strings, all set through the only constructor and changeable later with
 * setters. SearchKeys adds two string key constants.
 */
package com.dravavio.qiwuentity.hudongxiaoshuo.mobile;

import java.io.Serializable;

/**
 * Description: 互动搜索参数.
 */
public class SearchParam implements Serializable {

    private String searchText;
    /**
     * Kept separately from searchText, so the two fields may hold different values.
     */
    private String searchShowText;
    private String searchType;

    public SearchParam(String searchText, String searchShowText, String searchType) {
        this.searchText = searchText;
        this.searchShowText = searchShowText;
        this.searchType = searchType;
    }

    public String getSearchShowText() {
        return searchShowText;
    }

    public String getSearchText() {
        return searchText;
    }

    public String getSearchType() {
        return searchType;
    }

    public void setSearchShowText(String searchShowText) {
        this.searchShowText = searchShowText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    public class SearchKeys {
        /**
         * These are compile-time constants, so their values are copied into any class that uses
         * them, and changing a value means recompiling those classes. They are reached as
         * SearchParam.SearchKeys.KEY_NAME without any instance.
         */
        public static final String KEY_NAME = "name";
        public static final String KEY_TYPE = "type";
    }
}
