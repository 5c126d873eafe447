/*
 * Serializable page of WorkItem results, together with its page index and a page count.
 */
package com.dravavio.qiwuentity;

import java.io.Serializable;
import java.util.List;

public class WorkPage implements Serializable {

    /**
     * page and pageCount are set independently; nothing checks that page stays within pageCount,
     * and works may be null or empty.
     */
    private int page;
    private int pageCount;
    private List<WorkItem> works;

    public int getPage() {
        return page;
    }

    public int getPageCount() {
        return pageCount;
    }

    public List<WorkItem> getWorks() {
        return works;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setWorks(List<WorkItem> works) {
        this.works = works;
    }

}
