/*
 * Builds a labelled text input. It reads android:text and android:hint from styled attributes and
 * inflates a fixed layout that fills the view. It then copies the title into the TextView and the
 * hint into the EditText. These values are applied once, at construction. getEditText returns
 * whatever the user has typed.
 */
package com.renberia.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renberia.app.R;

public class FeedBackItemView extends FrameLayout {

    private TextView titleView;
    private EditText editView;

    private String title;
    /**
     * The hint defaults to empty so setHint always gets a string. A missing title stays null,
     * which leaves the label empty.
     */
    private String hint = "";

    public FeedBackItemView(@NonNull Context context) {
        super(context);
        readAttributes(null);
    }

    private void readAttributes(AttributeSet attrs) {
        // The one-argument constructor passes null attrs, so neither hasValue check succeeds and
        // the defaults remain.
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.FeedBackItemView);
        if(array.hasValue(R.styleable.FeedBackItemView_android_text)){
            title = array.getString(R.styleable.FeedBackItemView_android_text);
        }

        if(array.hasValue(R.styleable.FeedBackItemView_android_hint)){
            hint = array.getString(R.styleable.FeedBackItemView_android_hint);
        }
        array.recycle();
        // Inflation comes after reading the attributes, because inflateLayout applies the title
        // and hint straight away.
        inflateLayout(R.layout.item_setting_feedback);
    }

    private void inflateLayout(int layout) {
        // Inflated with no parent, then attached with MATCH_PARENT (-1) params so it fills this
        // frame.
        View rootView = LayoutInflater.from(getContext()).inflate(layout, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -1);
        addView(rootView, layoutParams);
        titleView = (TextView) findViewById(R.id.titleView);
        editView = (EditText) findViewById(R.id.feed_editView);

        titleView.setText(title);
        editView.setHint(hint);
    }

    public String getEditText(){
        // An EditText's text is never null, so this returns an empty string when nothing has been
        // typed.
        return editView.getText().toString();
    }

    public FeedBackItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

}
