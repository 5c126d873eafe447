/*
 * Inflates a layout into this frame, finds an image, a title, a content and three button text
 * views in it by id name, and fills them from XML attributes or the setters. Every setter goes
 * through updateText or updateImage. A value is written and the view is shown along with any
 * hidden ancestors. A missing value hides the view, then collapses each ancestor left with no
 * visible child. A view absent from the layout leaves its field null, and its setter does nothing.
 */
package com.dravavio.widget.universeview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dravavio.widget.R;

public class UniverseView extends FrameLayout {

    public ImageView imageView;
    public TextView  titleView;
    public TextView  contentView;
    public TextView  positiveView;
    public TextView  negativeView;
    public TextView  neutralView;

    public UniverseView(Context context) {
        this(context, null);
    }

    private void init(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.UniverseView);
        int layoutId = R.layout.layout_universe;
        // Only an explicit layoutId attribute replaces the default, and a custom layout must reuse
        // the same id names to be wired up.
        if (typedArray.hasValue(R.styleable.UniverseView_layoutId)) {
            layoutId = typedArray.getResourceId(R.styleable.UniverseView_layoutId, 0);
        }
        // Inflated without a parent, so the root's own layout params are dropped and addView makes
        // it fill this frame.
        View view = LayoutInflater.from(getContext()).inflate(layoutId, null);
        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Ids are resolved by name in the app's package rather than through R, so a layout
        // supplied by the app is matched by name.
        imageView = findViewById(getContext().getResources().getIdentifier("imageView", "id", getContext().getPackageName()));
        titleView = findViewById(getContext().getResources().getIdentifier("titleView", "id", getContext().getPackageName()));
        contentView = findViewById(getContext().getResources().getIdentifier("contentView", "id", getContext().getPackageName()));
        positiveView = findViewById(getContext().getResources().getIdentifier("positiveView", "id", getContext().getPackageName()));
        negativeView = findViewById(getContext().getResources().getIdentifier("negativeView", "id", getContext().getPackageName()));
        neutralView = findViewById(getContext().getResources().getIdentifier("neutralView", "id", getContext().getPackageName()));
        // Missing attributes read as resource 0 or a null string, which hide the matching view
        // instead of leaving it at its layout defaults.
        setImageResource(   typedArray.getResourceId(R.styleable.UniverseView_image, 0));
        setTitle(typedArray.getString(R.styleable.UniverseView_title));
        setContent(typedArray.getString(R.styleable.UniverseView_content));
        setPositiveText(typedArray.getString(R.styleable.UniverseView_positiveText));
        setNegativeText(typedArray.getString(R.styleable.UniverseView_negativeText));
        setNeutralText(typedArray.getString(R.styleable.UniverseView_neutralText));
        typedArray.recycle();
    }


    /**
     * Hides a leaf view unconditionally, but a ViewGroup only when none of its children is
     * VISIBLE, and then repeats on the parent. Example: if the three button texts share a row and
     * all are set empty, the row takes the same visibility, and so does its parent if that has no
     * other visible child. A group with no children is left alone, since the loop never runs.
     */
    public void setViewVisibility(View v, int visibility) {
        if (v == null) {
            return;
        }
        if (v instanceof ViewGroup) {
            int childCount = ((ViewGroup) v).getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = ((ViewGroup) v).getChildAt(i);
                // One visible child keeps this group and every ancestor above it unchanged.
                if (child.getVisibility() == View.VISIBLE) {
                    break;
                }
                if (i == childCount - 1) {
                    v.setVisibility(visibility);
                    setViewVisibility((ViewGroup) v.getParent(), visibility);
                }
            }
        } else {
            v.setVisibility(visibility);
            if (v.getParent() instanceof ViewGroup) {
                setViewVisibility((ViewGroup) v.getParent(), visibility);
            }
        }
    }

    public void updateImage(ImageView imageView, Drawable drawable, int visibility) {
        if (imageView == null) {
            return;
        }
        // A null drawable hides the view but leaves its previous image set.
        if (drawable == null) {
            setViewVisibility(imageView, visibility);
        } else {
            imageView.setImageDrawable(drawable);
            showView(imageView);
        }
    }

    public void updateText(TextView textView, CharSequence text, int visibility) {
        if (textView == null) {
            return;
        }
        // Null and empty text both count as no value, and the old text stays in the hidden view.
        if (TextUtils.isEmpty(text)) {
            setViewVisibility(textView, visibility);
        } else {
            textView.setText(text);
            showView(textView);
        }
    }

    /**
     * Unlike setViewVisibility, this climbs only while ancestors are not VISIBLE. It stops at the
     * first group already shown, or at a view that has no parent yet.
     */
    public void showView(View view) {
        if (view.getParent() == null) {
            return;
        }
        if (view instanceof ViewGroup) {
            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
                showView((View) view.getParent());
            }
        } else {
            view.setVisibility(View.VISIBLE);
            if (view.getParent() instanceof ViewGroup) {
                showView((View) view.getParent());
            }
        }
    }

    public TextView getContentView() {
        return contentView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getNegativeView() {
        return negativeView;
    }

    public TextView getNeutralView() {
        return neutralView;
    }

    public TextView getPositiveView() {
        return positiveView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setContent(CharSequence content) {
        updateText(contentView, content, View.GONE);
    }

    public void setImageDrawable(Drawable drawable) {
        updateImage(imageView, drawable, View.GONE);
    }

    /**
     * 0 means no image and hides imageView.
     */
    public void setImageResource(int resId) {
        setImageDrawable(resId == 0 ? null : ContextCompat.getDrawable(getContext(), resId));
    }

    public void setNegativeText(CharSequence negativeText) {
        updateText(negativeView, negativeText, View.GONE);
    }

    public void setNeutralText(CharSequence neutralText) {
        updateText(neutralView, neutralText, View.GONE);
    }

    public void setPositiveText(CharSequence positiveText) {
        updateText(positiveView, positiveText, View.GONE);
    }

    public void setTitle(CharSequence title) {
        updateText(titleView, title, View.GONE);
    }

    public UniverseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here, so init runs once per instance.
     */
    public UniverseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }
}
