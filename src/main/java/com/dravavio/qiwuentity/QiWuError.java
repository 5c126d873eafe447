/*
 * Serializable error value made of an info message, a code, and the way and code of its source,
 * all strings.
 */
package com.dravavio.qiwuentity;

import java.io.Serializable;

/**
 * The only constructor takes four arguments, so new QiWuError() does not compile.
 */
public class QiWuError  implements Serializable {
    private String info;
    private String code;
    private String sourceWay;
    private String sourceCode;

    /**
     * Arguments follow the order info, code, sourceWay, sourceCode. All are Strings, so swapping
     * two still compiles.
     */
    public QiWuError(String info, String code, String sourceWay, String sourceCode) {
        super();
        this.info = info;
        this.code = code;
        this.sourceWay = sourceWay;
        this.sourceCode = sourceCode;
    }

    public String getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }

    public String getSourceCode() {
        return sourceCode;
    }

    public String getSourceWay() {
        return sourceWay;
    }

    /**
     * Every field stays mutable after construction through these setters.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setSourceCode(String sourceCode) {
        this.sourceCode = sourceCode;
    }

    public void setSourceWay(String sourceWay) {
        this.sourceWay = sourceWay;
    }

    @Override
    public String toString() {
        // Prints the prefix "Error{" rather than the class name.
        return "Error{" +
                "info='" + info + '\'' +
                ", code='" + code + '\'' +
                ", sourceWay='" + sourceWay + '\'' +
                ", sourceCode='" + sourceCode + '\'' +
                '}';
    }

}
