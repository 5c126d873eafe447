/*
 * ItemInfo implementation that pairs a display title with any tag object. Both fields can be
 * changed through setters that return nothing. Equality and hashing use both fields, and a null
 * field matches only a null field.
 */
package com.dravavio.commondialog.bean;

public class ItemBean implements ItemInfo {
    private CharSequence title;
    /**
     * Carries caller data along with the title. Because it takes part in equals and hashCode, the
     * tag's own equality affects how items compare.
     */
    private Object tag;

    public ItemBean() {
    }

    public ItemBean(CharSequence title) {
        this.title = title;
    }

    public ItemBean(CharSequence title, Object tag) {
        this.title = title;
        this.tag = tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ItemBean itemBean = (ItemBean) o;

        if (title != null ? !title.equals(itemBean.title) : itemBean.title != null) return false;
        return tag != null ? tag.equals(itemBean.tag) : itemBean.tag == null;
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    @Override
    public int hashCode() {
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (tag != null ? tag.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ItemBean{" +
                "title=" + title +
                ", tag=" + tag +
                '}';
    }
}
