/*
 * Plain holder for an ad slot's name, page index and load count. Until set, the name is null and
 * both numbers are zero.
 */
package com.dravavio.ad;

public class AdSlotInfo {
    // 广告位标识
    private String slotName;
    // 广告位在界面中的位置
    private int pageIndex;
    // 广告位需要加载的广告数量
    private int loadCount;


    public String getSlotName() {
        return slotName;
    }

    public int getLoadCount() {
        return  loadCount;
    }

    public int getPageIndex() {
        return  pageIndex;
    }

    public void setSlotName(String slotName) {
        this.slotName = slotName;
    }

    public void setLoadCount(int loadCount) {
        this.loadCount = loadCount;
    }

    public void setPageIndex(int pageIndex){
        this.pageIndex = pageIndex;
    }
}
