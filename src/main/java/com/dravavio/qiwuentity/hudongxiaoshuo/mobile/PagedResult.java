/*
 * Carries one page of a paged listing: the first and last flags, counts and sizes, and a content
 * list of PagedItem rows. Each row has an id, a type name, words, problem text and a long creation
 * time. Setters store each number as given, so the counters are only as consistent as the code
 * that fills them.
 */
package com.dravavio.qiwuentity.hudongxiaoshuo.mobile;

import java.io.Serializable;
import java.util.List;

public class PagedResult implements Serializable {
    private boolean first;
    private boolean last;
    /**
     * Not derived from content: a page whose content holds three items keeps numberOfElements at 0
     * until setNumberOfElements(3) is called.
     */
    private int numberOfElements;
    /**
     * The class does not define whether page numbering starts at 0 or 1.
     */
    private int pageNumber;
    private int pageSize;
    private int totalElements;
    private List<PagedItem> content;
    /**
     * Also not computed: with totalElements 25 and pageSize 10, a caller must set 3 here itself,
     * because nothing here divides or rounds.
     */
    private int totalPages;

    public boolean isFirst() {
        return first;
    }

    public boolean isLast() {
        return last;
    }

    public int getNumberOfElements() {
        return numberOfElements;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTotalElements() {
        return totalElements;
    }

    public List<PagedItem> getContent() {
        return content;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setContent(List<PagedItem> content) {
        this.content = content;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    public void setNumberOfElements(int numberOfElements) {
        this.numberOfElements = numberOfElements;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setTotalElements(int totalElements) {
        this.totalElements = totalElements;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public class PagedItem implements Serializable {
        private String concreteProblems;
        /**
         * A primitive long that defaults to 0 when unset. PagedItem is a non-static inner class,
         * so creating one needs a PagedResult instance.
         */
        private long createTime;
        private String id;
        private String typeName;
        private String words;

        public String getConcreteProblems() {
            return concreteProblems;
        }

        public long getCreateTime() {
            return createTime;
        }

        public String getId() {
            return id;
        }

        public String getTypeName() {
            return typeName;
        }

        public String getWords() {
            return words;
        }

        public void setConcreteProblems(String concreteProblems) {
            this.concreteProblems = concreteProblems;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public void setWords(String words) {
            this.words = words;
        }
    }
}
