/*
 * Contract for a list entry: a title to display plus an attached tag.
 */
package com.dravavio.commondialog.bean;

public interface ItemInfo {
    public Object getTag();
    public CharSequence getTitle();
}
