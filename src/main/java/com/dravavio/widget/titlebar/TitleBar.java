/*
 * Builds a title bar from a fixed inflated layout holding a navigation icon, a title, a subtitle
 * and a row of action views, and styles them from XML attributes at construction. parseAttributes
 * inflates the layout first and then applies each attribute through the public setters, so code
 * can later change the same parts in the same way. Action views are added as images or as texts
 * that carry a tag, and findActionView looks them up by that tag so they can be shown, hidden or
 * removed. The text and image setters hide their view with GONE on null; otherwise they fill the
 * view and make it visible.
 */
package com.dravavio.widget.titlebar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.dravavio.widget.R;

public class TitleBar extends FrameLayout {

    private ImageView navigationView;
    private TextView titleView;
    private TextView subTitleView;
    /**
     * Container for the action views. addActionImage and addActionText do nothing when the layout
     * has no view with this id.
     */
    private ViewGroup actionLayout;

    /**
     * Null means no appearance has been set. It is applied only inside addActionText, so it must
     * be set before texts are added, and changing it later does not restyle texts that already
     * exist.
     */
    public Integer actionTextAppearance;


    public TitleBar(Context context) {
        this(context,null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(attrs);
    }

    private void parseAttributes(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.TitleBar);

        // Inflated before any setter runs, so the view fields are already set.
        inflateLayout(R.layout.layout_title_bar);

        // A missing icon gives 0, which hides the navigation view.
        setNavigationIcon(ta.getResourceId(R.styleable.TitleBar_navigationIcon, 0));

        // getText keeps styled text. A missing title is null, which hides the title view.
        setTitle(ta.getText(R.styleable.TitleBar_titleText));

        // The appearance is applied before the size and color, so an explicit titleTextSize or
        // titleTextColor overrides what the appearance sets.
        if (ta.hasValue(R.styleable.TitleBar_titleTextAppearance)) {
            setTitleTextAppearance(ta.getResourceId(R.styleable.TitleBar_titleTextAppearance, 0));
        }

        if (ta.hasValue(R.styleable.TitleBar_titleTextSize)) {
            // getDimension returns pixels, which setTitleTextSize matches with COMPLEX_UNIT_PX, so
            // the size is not scaled twice.
            setTitleTextSize(ta.getDimension(R.styleable.TitleBar_titleTextSize, 0));
        }

        if (ta.hasValue(R.styleable.TitleBar_titleTextColor)) {
            setTitleTextColor(ta.getColorStateList(R.styleable.TitleBar_titleTextColor));
        }

        setSubTitle(ta.getText(R.styleable.TitleBar_subTitleText));

        if (ta.hasValue(R.styleable.TitleBar_subTitleTextAppearance)) {
            setSubTitleTextAppearance(ta.getResourceId(R.styleable.TitleBar_subTitleTextAppearance, 0));
        }

        if (ta.hasValue(R.styleable.TitleBar_subTitleTextSize)) {
            setSubTitleTextSize(ta.getDimension(R.styleable.TitleBar_subTitleTextSize, 0));
        }

        if (ta.hasValue(R.styleable.TitleBar_subTitleTextColor)) {
            setSubTitleTextColor(ta.getColorStateList(R.styleable.TitleBar_subTitleTextColor));
        }

        // Only stored here, because no action texts exist yet.
        if (ta.hasValue(R.styleable.TitleBar_actionTextAppearance)) {
            actionTextAppearance = ta.getResourceId(R.styleable.TitleBar_actionTextAppearance, 0);
        }

        ta.recycle();
    }

    private void inflateLayout(int layoutId) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // Inflated without a root, so the root's XML layout params are dropped and replaced with
        // MATCH_PARENT.
        View layout = layoutInflater.inflate(layoutId, null);
        addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        navigationView = findViewById(R.id.navigationView);
        titleView = findViewById(R.id.titleView);
        subTitleView = findViewById(R.id.subTitleView);
        actionLayout = findViewById(R.id.actionLayout);
    }

    public void addActionImage(int resId, String tag) {
        if (actionLayout != null) {
            ImageView imageView = new ImageView(getContext());
            imageView.setLayoutParams(new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
            // The image is appended after the existing actions. Tags need not be unique, but
            // findActionView returns only the first match.
            imageView.setTag(tag);
            imageView.setImageResource(resId);
            actionLayout.addView(imageView);
        }
    }

    public void addActionText(CharSequence actionText, String tag) {
        if (actionLayout != null) {
            TextView textView = new TextView(getContext());
            // A MATCH_PARENT height makes the text fill the height of the action area.
            textView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            textView.setTag(tag);
            textView.setText(actionText);
            if (actionTextAppearance != null) {
                TextViewCompat.setTextAppearance(textView, actionTextAppearance);
            }

            actionLayout.addView(textView);
        }
    }

    public int dpToPx(float dp) {
        // Uses the system display density, not this view's resources. Adding 0.5 before truncating
        // rounds to the nearest value for non-negative input. For example, 1 dp at density 2.625
        // is 2.625, plus 0.5 is 3.125, so 3 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    @Nullable
    public View findActionView(Object tag) {
        // A null tag returns null without scanning. Otherwise the child tags are compared with
        // equals in child order, so the first match wins.
        if (tag == null) {
            return null;
        }
        for (int i = 0; i < actionLayout.getChildCount(); i++) {
            View actionView = actionLayout.getChildAt(i);
            if (tag.equals(actionView.getTag())) {
                return actionView;
            }
        }
        return null;
    }

    /**
     * Does nothing when no action view has the tag.
     */
    public void hideActionView(String tag) {
        View actionView = findActionView(tag);
        if (actionView != null) {
            actionView.setVisibility(View.GONE);
        }
    }

    public ImageView getNavigationView() {
        return navigationView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    // A group only takes the visibility (and passes it up) once none of its children is visible
    public void setVisibilityWithParents(View view, int visibility) {
        // A plain view only changes itself. A group takes the value only when the loop reaches the
        // last index with no VISIBLE child on the way; for example, GONE and INVISIBLE children
        // let the group take it and pass the check up to its parent.
        if(view == null)
            return;

        if(view instanceof ViewGroup){
            ViewGroup parent = (ViewGroup) view;
            int i = 0;
            for(; i < parent.getChildCount() && (parent.getChildAt(i).getVisibility() != View.VISIBLE); i++){
                if(i == parent.getChildCount() - 1){
                    parent.setVisibility(visibility);
                    setVisibilityWithParents((ViewGroup)parent.getParent(), visibility);
                }
            }
        } else {
            view.setVisibility(visibility);
        }
    }

    public int pxToDp(float px) {
        // Rounds the same way as dpToPx. For example, 100 px at density 3 is 33.33, plus 0.5 is
        // 33.83, so 33 dp.
        return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public void removeActionView(String tag) {
        View actionView = findActionView(tag);
        if (actionView != null) {
            // Removes only the first matching action and does nothing when no action matches.
            actionLayout.removeView(actionView);
        }
    }

    public void setImageDrawableOrHide(ImageView imageView, @Nullable Drawable drawable, int visibilityIfNullDrawable) {
        if(imageView == null)
            return;

        // A null drawable hides the view with the given visibility. A drawable is set and then the
        // view is made VISIBLE.
        if(drawable == null){
            setVisibilityWithParents(imageView, visibilityIfNullDrawable);
        } else {
            imageView.setImageDrawable(drawable);
            showWithParents(imageView);
        }
    }

    public void setTextOrHide(TextView textView, @Nullable CharSequence text, int visibilityIfNullText){
        if (textView == null)
            return;

        if(text == null){
            setVisibilityWithParents(textView, visibilityIfNullText);
        } else {
            textView.setText(text);
            showWithParents(textView);
        }
    }

    public void showActionView(String tag) {
        View actionView = findActionView(tag);
        if (actionView != null) {
            actionView.setVisibility(View.VISIBLE);
        }
    }

    public void showWithParents(View view){
        // A view with no parent is left unchanged. A hidden group is made VISIBLE and its parent
        // is checked next, while a plain view is made VISIBLE without touching its parents.
        if(view.getParent() == null)
            return;

        if(view instanceof ViewGroup){
            ViewGroup parent = (ViewGroup) view;
            if(parent.getVisibility() != View.VISIBLE){
                parent.setVisibility(View.VISIBLE);
                showWithParents((ViewGroup)parent.getParent());
            }
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void setNavigationDrawable(@Nullable Drawable drawable) {
        setImageDrawableOrHide(navigationView, drawable, View.GONE);
    }

    public void setNavigationIcon(int resId) {
        // 0 means no icon and hides the navigation view, the same as setNavigationDrawable(null).
        Drawable drawable = resId == 0 ? null : ContextCompat.getDrawable(getContext(), resId);
        setImageDrawableOrHide(navigationView, drawable, View.GONE);
    }

    public void setSubTitle(@Nullable CharSequence subTitle) {
        setTextOrHide(subTitleView, subTitle, View.GONE);
    }

    public void setSubTitleTextAppearance(int resId) {
        TextViewCompat.setTextAppearance(subTitleView, resId);
    }

    public void setSubTitleTextColor(@ColorInt int color) {
        // Wraps the single color in a state list, so the same color is used in every state.
        setSubTitleTextColor(ColorStateList.valueOf(color));
    }

    public void setSubTitleTextColor(@NonNull ColorStateList colors) {
        subTitleView.setTextColor(colors);
    }

    public void setSubTitleTextSize(float size) {
        // The size is in pixels, not sp; 48f means 48 px whatever the font scale is.
        subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setTitle(@Nullable CharSequence title) {
        setTextOrHide(titleView, title, View.GONE);
    }

    public void setTitleTextAppearance(int resId) {
        // When the style defines size or color, this overrides any size or color set earlier, so
        // call it before those setters.
        TextViewCompat.setTextAppearance(titleView, resId);
    }

    public void setTitleTextColor(@ColorInt int color) {
        setTitleTextColor(ColorStateList.valueOf(color));
    }

    public void setTitleTextColor(@NonNull ColorStateList colors) {
        titleView.setTextColor(colors);
    }

    public void setTitleTextSize(float size) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

}
