/*
 * Serializable holder for one selectable option: an int icon, a description and a checked flag.
 */
package com.dravavio.qiwuentity;

import java.io.Serializable;

public class OptionItem implements Serializable {

    private String des;
    private int icon;
    private boolean isCheck;
    /**
     * Assigns through the public setters, so a subclass that overrides one of them has that
     * override run during construction.
     */
    public OptionItem(int icon, String des,boolean isCheck) {
        setIcon(icon);
        setDes(des);
        setIsCheck(isCheck);
    }

    public String getDes() {
        return des;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
