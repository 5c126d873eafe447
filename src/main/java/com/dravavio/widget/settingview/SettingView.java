/*
 * Builds a settings row from an inflated layout that holds a title, content text, two images and
 * an action area, and fills these from XML attributes when the view is constructed. The
 * constructors end in parseAttributes, which inflates the layout first so the view fields are set
 * before the title, content, image and action setters run. Each text or image setter either fills
 * its view and makes it visible, or hides it with GONE when given null. The visibility helpers may
 * also change the groups that enclose that view. replaceActionView leaves at most one child in the
 * action area, and the action image methods expect that child to be an ImageView.
 */
package com.dravavio.widget.settingview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dravavio.widget.R;

import java.lang.reflect.Constructor;

public class SettingView extends FrameLayout {

    /**
     * Set by inflateLayout. Each field can be null when the inflated layout has no view with the
     * matching id name, and setTextOrHide and setImageDrawableOrHide then return without doing
     * anything.
     */
    public ImageView contentImageView;
    public TextView contentView;
    public ViewGroup actionLayout;

    public ImageView titleImageView;
    public TextView titleView;


    public SettingView(Context context) {
        this(context,null);
    }

    public SettingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so the layout is built and the attributes applied before
     * construction returns.
     */
    public SettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(attrs);
    }

    private void parseAttributes(AttributeSet attrs) {
        // Attributes are read with no default style, so the defStyleAttr passed to the constructor
        // has no effect here.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.SettingView);

        int layoutId;
        // When layoutId is set, that layout replaces the default one. A value that is not a
        // resource reference falls back to 0.
        if (ta.hasValue(R.styleable.SettingView_layoutId)) {
            layoutId = ta.getResourceId(R.styleable.SettingView_layoutId,0);
        } else {
            layoutId = R.layout.layout_setting;
        }
        // Inflation must come before the setters below, because they work on the fields that
        // inflateLayout fills.
        inflateLayout(layoutId);

        setTitle(ta.getString(R.styleable.SettingView_title));

        setContent(ta.getString(R.styleable.SettingView_content));

        // A missing image attribute yields 0, which the resource setters turn into a null
        // drawable, so that image view is hidden.
        setTitleImageResource(ta.getResourceId(R.styleable.SettingView_titleImage, 0));
        setContentImageResource(ta.getResourceId(R.styleable.SettingView_contentImage, 0));

        // actionClass wins when both action attributes are set. When neither is set, the action
        // area keeps whatever the inflated layout put in it.
        if (ta.hasValue(R.styleable.SettingView_actionClass)) {
            // The action view class is instantiated by name through its (Context) constructor
            String actionClassName = ta.getString(R.styleable.SettingView_actionClass);
            View app = null;
            try {
                Class<?> appClass = Class.forName(actionClassName);
                Constructor cons = appClass.getConstructor(Context.class);
                app = (View)cons.newInstance(getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            setActionView(app);
        } else if (ta.hasValue(R.styleable.SettingView_actionImage)) {
            // The ImageView is installed first because setActionImageDrawable throws unless the
            // action view is an ImageView.
            setActionView(new ImageView(getContext()));
            setActionImageResource(ta.getResourceId(R.styleable.SettingView_actionImage, 0));
        }

        // Recycled only after every attribute has been read.
        ta.recycle();
    }

    private void inflateLayout(int layoutId) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // Inflated without a root, so the layout params that the root declares in XML are dropped
        // and replaced by the MATCH_PARENT params below. The root must be a ViewGroup, or the cast
        // fails.
        ViewGroup layout = (ViewGroup) layoutInflater.inflate(layoutId, null);
        addView(layout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));


        // Ids are looked up by name in the context's package rather than through R, so a custom
        // layout only needs views with these id names. getIdentifier returns 0 for a name it
        // cannot find.
        titleImageView = findViewById(getContext().getResources().getIdentifier("titleImageView", "id", getContext().getPackageName()));
        contentImageView = findViewById(getContext().getResources().getIdentifier("contentImageView", "id", getContext().getPackageName()));
        titleView = findViewById(getContext().getResources().getIdentifier("titleView", "id", getContext().getPackageName()));
        contentView = findViewById(getContext().getResources().getIdentifier("contentView", "id", getContext().getPackageName()));
        actionLayout = findViewById(getContext().getResources().getIdentifier("actionLayout", "id", getContext().getPackageName()));

    }

    // A group only takes the visibility (and passes it up) once none of its children is visible
    public void setVisibilityWithParents(View view, int visibility) {
        // A plain view only changes itself and leaves its parents alone. For a group, the loop
        // reaches the last index only while every child so far is not VISIBLE. For example, a
        // group with two GONE children takes the value, and then its parent is checked the same
        // way. A group with no children is left unchanged.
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

    /**
     * All existing children are removed first, so the area then holds only the new view. Passing
     * null just clears it.
     */
    public void replaceActionView(@Nullable View view, int width, int height) {
        if(view == null){
            actionLayout.removeAllViews();
        } else {
            actionLayout.removeAllViews();
            actionLayout.addView(view, new ViewGroup.LayoutParams(width, height));
        }
    }

    /**
     * A null imageView does nothing. A null drawable hides the view with the given visibility.
     * Otherwise the drawable is set and the view is made VISIBLE.
     */
    public void setImageDrawableOrHide(ImageView imageView, @Nullable Drawable drawable, int visibilityIfNullDrawable) {
        if(imageView == null)
            return;

        if(drawable == null){
            setVisibilityWithParents(imageView, visibilityIfNullDrawable);
        } else {
            imageView.setImageDrawable(drawable);
            showWithParents(imageView);
        }
    }

    /**
     * Follows the same rule for text: null text hides the view and does not show an empty string.
     */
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

    /**
     * Only a group climbs the tree. A hidden group is made VISIBLE and then its parent is checked,
     * and the climb stops at the first group that is already VISIBLE. A plain view is made VISIBLE
     * itself and its parents are not touched. A view that has no parent is left as it is.
     */
    public void showWithParents(View view){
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

    @Nullable
    public View getActionView() {
        // Returns the first child of the action area, or null when the area is empty.
        return actionLayout.getChildAt(0);
    }

    public ImageView getContentImageView() {
        return contentImageView;
    }

    public TextView getContentView() {
        return contentView;
    }

    public ImageView getTitleImageView() {
        return titleImageView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setActionImageDrawable(@Nullable Drawable drawable) {
        // Throws when the action area is empty or its first child is not an ImageView, so an
        // action view must be installed first. A null drawable hides the action image with GONE.
        if(getActionView() == null || !(getActionView() instanceof ImageView))
            throw new RuntimeException("ActionView is not a ImageView");

        View actionView = getActionView();

        setImageDrawableOrHide((ImageView) actionView, drawable, View.GONE);
    }

    public void setActionImageResource(int resId) {
        Drawable drawable;
        // A resource id of 0 means no image. It gives a null drawable, which hides the action
        // image instead of loading a resource.
        if(resId == 0)
            drawable = null;
        else {
            drawable = ContextCompat.getDrawable(getContext(), resId);
        }
        setActionImageDrawable(drawable);
    }

    public void setActionView(@Nullable View view) {
        replaceActionView(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setContent(@Nullable CharSequence text) {
        // Null content hides the content view with GONE rather than showing empty text.
        setTextOrHide(contentView, text, View.GONE);
    }

    public void setContentImageDrawable(@Nullable Drawable drawable) {
        setImageDrawableOrHide(contentImageView, drawable, View.GONE);
    }

    public void setContentImageResource(int resId) {
        Drawable drawable;
        // As with the action image, 0 clears the content image and hides it.
        if(resId == 0)
            drawable = null;
        else {
            drawable = ContextCompat.getDrawable(getContext(), resId);
        }
        setContentImageDrawable(drawable);
    }

    public void setTitle(@Nullable CharSequence text) {
        setTextOrHide(titleView, text, View.GONE);
    }

    public void setTitleImageDrawable(@Nullable Drawable drawable) {
        setImageDrawableOrHide(titleImageView, drawable, View.GONE);
    }

    public void setTitleImageResource(int resId) {
        Drawable drawable;
        if(resId == 0)
            drawable = null;
        else {
            drawable = ContextCompat.getDrawable(getContext(), resId);
        }
        setTitleImageDrawable(drawable);
    }
}
