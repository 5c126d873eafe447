/*
 * Base for dialogs with text fields, each described by an InputBean stored under a key the caller
 * chooses. Beans must be put before the dialog is created. onDialogCreate hides every EditText and
 * then binds and shows one field per bean. After that, getTexts, setError and Binder work through
 * the same keys.
 */
package com.dravavio.commondialog.dialog.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dravavio.commondialog.bean.InputBean;
import com.google.android.material.textfield.TextInputLayout;

public class BaseInputDialog<T extends BaseInputDialog> extends BaseTitledDialog<T> {

    /**
     * Filled only in onDialogCreate, so it stays empty until the dialog is created.
     */
    public SparseArray<EditText> editTexts = new SparseArray<>();
    public SparseArray<InputBean> inputBeans = new SparseArray<>();

    public BaseInputDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Returns null when no field has key 0, because SparseArray.get returns null for a key it does
     * not hold.
     */
    public CharSequence getFirstText() {
        return getTexts().get(0);
    }

    /**
     * Copies each field's text into a new array under the same key, so later typing does not
     * change the result.
     */
    public SparseArray<CharSequence> getTexts() {
        SparseArray<CharSequence> texts = new SparseArray<>();
        for (int i = 0; i < editTexts.size(); i++) {
            int key = editTexts.keyAt(i);
            texts.put(key, editTexts.get(key).getText().toString());
        }
        return texts;
    }

    /**
     * Applies to every EditText in the content view, so a field with no bean stays hidden.
     */
    public void hideEditTexts() {
        for (EditText editText : findViewsByType(getContentView(), EditText.class)) {
            setEditVisibility(editText, View.GONE);
        }
    }

    public void setEditVisibility(EditText editText, int visibility) {
        // The grandparent is checked because TextInputLayout puts its EditText in an inner frame.
        // Hiding the whole layout hides its label and counter too.
        if (editText.getParent().getParent() instanceof TextInputLayout) {
            TextInputLayout textInputLayout = (TextInputLayout) editText.getParent().getParent();
            textInputLayout.setVisibility(visibility);
        } else {
            editText.setVisibility(visibility);
        }
    }

    public void setEditError(EditText editText, CharSequence error, Drawable drawable) {
        // An empty or null error returns early, so this cannot clear an error that is already
        // shown.
        if (TextUtils.isEmpty(error))
            return;
        // The layout shows the error only when its error display is enabled. Otherwise the
        // EditText shows its own error, with the icon if one is given.
        if (editText.getParent().getParent() instanceof TextInputLayout && ((TextInputLayout) editText.getParent().getParent()).isErrorEnabled()) {
            TextInputLayout textInputLayout = (TextInputLayout) editText.getParent().getParent();
            textInputLayout.setError(error);
        } else {
            if (drawable == null) {
                editText.setError(error);
            } else {
                editText.setError(error, drawable);
            }
        }
    }

    public void setEditHint(EditText editText, CharSequence hint) {
        if (editText.getParent().getParent() instanceof TextInputLayout && ((TextInputLayout) editText.getParent().getParent()).isHintEnabled()) {
            TextInputLayout textInputLayout = (TextInputLayout) editText.getParent().getParent();
            textInputLayout.setHint(hint);
        } else {
            editText.setHint(hint);
        }
    }

    public void setEditMaxLength(EditText editText, int maxLength) {
        // Zero or less means no limit.
        if (maxLength <= 0) return;
        if (editText.getParent().getParent() instanceof TextInputLayout && ((TextInputLayout) editText.getParent().getParent()).isCounterEnabled()) {
            TextInputLayout textInputLayout = (TextInputLayout) editText.getParent().getParent();
            textInputLayout.setCounterMaxLength(maxLength);
        }
        // Replaces any filters already on the field with this single length filter.
        editText.setFilters(new InputFilter.LengthFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public T setError(int which, CharSequence error) {
        setError(which, error, null);
        return (T) this;
    }

    public T setError(int which, CharSequence error, Drawable icon) {
        // which must be a key whose field was bound in onDialogCreate.
        EditText editText = editTexts.get(which);
        setEditError(editText, error, icon);
        return (T) this;
    }

    public T putInputBean(int which, InputBean inputBean) {
        inputBeans.put(which, inputBean);
        return (T) this;
    }

    public T setFirstInputBean(InputBean firstInputBean) {
        putInputBean(0, firstInputBean);
        return (T) this;
    }

    public T setSecondInputBean(InputBean secondInputBean) {
        putInputBean(1, secondInputBean);
        return (T) this;
    }

    public void showEditText(EditText editText) {
        if (editText.getParent().getParent() instanceof TextInputLayout) {
            TextInputLayout textInputLayout = (TextInputLayout) editText.getParent().getParent();
            textInputLayout.setVisibility(View.VISIBLE);
        } else {
            editText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDialogCreate(Bundle savedInstanceState) {
        super.onDialogCreate(savedInstanceState);
        hideEditTexts();
        // each input bean is bound to the views with ids "edit_<key>" and "fixed_<key>"
        for (int i = 0; i < inputBeans.size(); i++) {
            int key = inputBeans.keyAt(i);
            InputBean inputBean = inputBeans.get(key);
            EditText editText = (EditText) findView(getContext().getResources().getIdentifier("edit_" + key, "id", getContext().getPackageName()));
            editTexts.put(key, editText);
            // Runs after hideEditTexts, so only fields that have a bean end up visible.
            showEditText(editText);
            setEditHint(editText, inputBean.getHint());
            // The length filter is set before setText, so a longer initial text gets cut: with
            // maxLength 4, hello becomes hell.
            setEditMaxLength(editText, inputBean.getMaxLength());
            editText.setText(inputBean.getText());
            editText.setInputType(inputBean.getInputType());
            if (!TextUtils.isEmpty(inputBean.getFixedText())) {
                TextView fixedTextView = (TextView) findView(getContext().getResources().getIdentifier("fixed_" + key, "id", getContext().getPackageName()));
                // The fixed text view is optional. If the layout lacks it, the fixed text is
                // skipped.
                if (fixedTextView != null) {
                    fixedTextView.setText(inputBean.getFixedText());
                }
            }
        }
    }

    @Override
    public void onDialogStart() {
        super.onDialogStart();
        // Asks for the keyboard for the field under key 0 only.
        if (editTexts.size() > 0) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editTexts.get(0), 0);
        }
    }

    /**
     * Turns a click into an onBind call that receives a fresh copy of all field texts keyed like
     * the beans. The dialog passed in must be a BaseInputDialog.
     */
    public static abstract class Binder extends Callback {
        @Override
        public void onClick(BaseDialog dialog) {
            BaseInputDialog inputDialog = (BaseInputDialog) dialog;
            onBind(inputDialog, inputDialog.getTexts());
        }

        public abstract void onBind(final BaseInputDialog dialog, final SparseArray<CharSequence> texts);
    }
}
