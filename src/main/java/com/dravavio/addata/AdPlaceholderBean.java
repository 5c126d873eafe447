package com.dravavio.addata;

/**
 * 广告占位符实体类
 */
public class AdPlaceholderBean {

}
