/*
 * Stand-in for the Tencent GDT ad SDK: LoadAdParams (the extra values are kept, nothing reads them).
 */
package com.qq.e.comm.constants;

import java.util.Map;

public class LoadAdParams {
    private Map<String, String> devExtra;

    public void setDevExtra(Map<String, String> devExtra) {
        this.devExtra = devExtra;
    }
}
