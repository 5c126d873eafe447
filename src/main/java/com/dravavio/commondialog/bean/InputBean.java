/*
 * Settings for one text field of an input dialog: hint, initial text, an optional fixed text, a
 * maximum length and an Android input type. Setters return the same bean, so calls can be chained.
 * equals and hashCode use all five fields, so two beans with the same values match.
 */
package com.dravavio.commondialog.bean;

import android.text.InputType;

public class InputBean {
    private CharSequence hint;
    private CharSequence text;
    /**
     * BaseInputDialog shows this in a separate text view next to the field, and only when it is
     * non-empty.
     */
    private CharSequence fixedText;
    /**
     * Zero is the default and means no limit, because BaseInputDialog applies a limit only when
     * the value is above zero.
     */
    private int maxLength;
    /**
     * Plain text input is used unless a type is passed or set.
     */
    private int inputType= InputType.TYPE_CLASS_TEXT;

    public InputBean() {
    }

    public InputBean(CharSequence hint) {
        this.hint = hint;
    }

    public InputBean(CharSequence hint, CharSequence text) {
        this.hint = hint;
        this.text = text;
    }

    public InputBean(CharSequence hint, CharSequence text, int maxLength, int inputType) {
        this.hint = hint;
        this.text = text;
        this.maxLength = maxLength;
        this.inputType = inputType;
    }

    public CharSequence getFixedText() {
        return fixedText;
    }

    public CharSequence getHint() {
        return hint;
    }

    public int getInputType() {
        return inputType;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public CharSequence getText() {
        return text;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        InputBean inputBean = (InputBean) o;

        if (maxLength != inputBean.maxLength) return false;
        if (inputType != inputBean.inputType) return false;
        // String.equals is true only for another String, so a String and a different CharSequence
        // type with the same characters count as unequal here.
        if (hint != null ? !hint.equals(inputBean.hint) : inputBean.hint != null) return false;
        if (text != null ? !text.equals(inputBean.text) : inputBean.text != null) return false;
        return fixedText != null ? fixedText.equals(inputBean.fixedText) : inputBean.fixedText == null;
    }

    public InputBean setFixedText(CharSequence fixedText) {
        this.fixedText = fixedText;
        return this;
    }

    public InputBean setHint(CharSequence hint) {
        this.hint = hint;
        return this;
    }

    public InputBean setInputType(int inputType) {
        this.inputType = inputType;
        return this;
    }

    @Override
    public int hashCode() {
        int result = hint != null ? hint.hashCode() : 0;
        result = 31 * result + (text != null ? text.hashCode() : 0);
        result = 31 * result + (fixedText != null ? fixedText.hashCode() : 0);
        // Uses the same fields as equals, so beans that are equal also get equal hash codes.
        result = 31 * result + maxLength;
        result = 31 * result + inputType;
        return result;
    }

    public InputBean setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        return this;
    }

    public InputBean setText(CharSequence text) {
        this.text = text;
        return this;
    }

    @Override
    public String toString() {
        return "InputBean{" +
                "hint=" + hint +
                ", text=" + text +
                ", fixedText=" + fixedText +
                ", maxLength=" + maxLength +
                ", inputType=" + inputType +
                '}';
    }
}
