/*
 * Wraps one string under the name data. The only constructor takes that string, so the class has
 * no no-argument constructor.
 */
package com.dravavio.qiwuentity.hudongxiaoshuo.mobile;

import java.io.Serializable;

/**
 * 资源数据包装对象
 */
public class DataWrapper implements Serializable {
    private String data;

    public DataWrapper(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
