/*
 * Serializable group of string labels under a type name. The labels list is stored as given, not
 * copied.
 */
package com.dravavio.qiwuentity;

import java.io.Serializable;
import java.util.List;

public class TypedLabels implements Serializable{
    private String typename;

    public String getTypename() {
        return typename;
    }
    public void setTypename(String typename) {
        this.typename = typename;
    }
    public List<String> getLabels() {
        return labels;
    }
    public void setLabels(List<String> labels) {
        this.labels = labels;
    }
    /**
     * Declared after its accessors; Java does not care about declaration order.
     */
    private List<String> labels;
}
