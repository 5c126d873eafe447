package com.dravavio.commondialog.dialog.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * Message dialog with a positive and a negative button (ids positiveView and negativeView). A
 * button shows once it has a text or a callback; a text set is the text shown, "" included, and the
 * layout's own label shows only where none is set. A button without a callback dismisses the dialog.
 */
public abstract class BaseTitledDialog<T extends BaseTitledDialog> extends MessageDialog<T> {
    public TextView positiveView;
    public TextView negativeView;

    private CharSequence positiveText;
    private CharSequence negativeText;
    private Callback positiveCallback;
    private Callback negativeCallback;

    public BaseTitledDialog(@NonNull Context context) {
        super(context);
    }

    public T setPositiveText(CharSequence text) {
        positiveText = text;
        // Before onCreate the view is null and bindButton returns; the stored text is bound when
        // onCreate finds the views.
        bindButton(positiveView, positiveText, positiveCallback);
        return (T) this;
    }

    public T setNegativeText(CharSequence text) {
        negativeText = text;
        bindButton(negativeView, negativeText, negativeCallback);
        return (T) this;
    }

    public T setOnPositiveClickListener(Callback callback) {
        positiveCallback = callback;
        bindButton(positiveView, positiveText, positiveCallback);
        return (T) this;
    }

    public T setOnNegativeClickListener(Callback callback) {
        negativeCallback = callback;
        bindButton(negativeView, negativeText, negativeCallback);
        return (T) this;
    }

    private void bindButton(TextView button, CharSequence text, final Callback callback) {
        if (button == null) {
            return;
        }
        // Null keeps the layout's label; an empty text replaces it with a blank.
        if (text != null) {
            button.setText(text);
        }
        // Hidden (GONE) only when neither a text nor a callback was set.
        button.setVisibility(text != null || callback != null ? View.VISIBLE : View.GONE);
        // Without a callback the button just dismisses.
        setClickListener(button, callback != null ? callback : new Callback() {
            @Override
            public void onClick(BaseDialog dialog) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Found by resource name in the app package; a missing id gives 0 and a null view that
        // bindButton skips. A view that is not a TextView fails the cast.
        positiveView = (TextView) findView(getContext().getResources().getIdentifier("positiveView", "id", getContext().getPackageName()));
        negativeView = (TextView) findView(getContext().getResources().getIdentifier("negativeView", "id", getContext().getPackageName()));
        // Applies text and callbacks set before the views existed.
        bindButton(positiveView, positiveText, positiveCallback);
        bindButton(negativeView, negativeText, negativeCallback);
    }
}
