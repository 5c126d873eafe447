/*
 * Builds a title bar by inflating one layout in the constructor and binding its navigation icon,
 * work icon, author description, work name, title and action container. Styled attributes then set
 * the navigation icon, the author description's text, look, size and color, and a default style
 * for text actions. Setters that go through setIcon or setTextWithListener hide their view when
 * given null and show it otherwise. For ViewGroups, the show and hide helpers carry the change up
 * to parent groups. Actions are tagged children of the action container and are added, found,
 * shown, hidden and removed by tag.
 */
package com.renberia.app.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.dravavio.tool.utils.ScreenUtils;
import com.renberia.app.R;

public class TitleBar extends FrameLayout {
    private ImageView navigationView;
    private ImageView workIconView;
    private TextView authorNameDes;
    private TextView workName;
    private TextView titleDes;
    private ViewGroup actionLayout;
    //默认操作样式
    public Integer actionTextAppearance;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyAttributes(attrs);
    }

    /**
     * Inflates the layout before reading attributes, since every setter here writes to the views
     * it provides. The appearance at index 9 is applied before the size (11) and color (10), so an
     * explicit size or color overrides the one from the appearance. A missing icon resolves to 0
     * and hides the navigation view, and a missing author text hides that text. The TypedArray is
     * recycled only after its last read.
     */
    private void applyAttributes(AttributeSet attrs) {

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MyTitleBar);

        inflateLayout(R.layout.layout_mobile_title_bar);

        setNavigationIcon(a.getResourceId(3, 0));

        setAuthorNameDes(a.getText(8));

        if (a.hasValue(9)) {
            setAuthorNameDesAppearance(a.getResourceId(9, 0));
        }

        if (a.hasValue(11)) {
            setAuthorNameDesSize(a.getDimension(11, 0));
        }

        if (a.hasValue(10)) {
            setAuthorNameDesColor(a.getColorStateList(10));
        }


        if (a.hasValue(1)) {
            actionTextAppearance = a.getResourceId(1, 0);
        }

        a.recycle();

    }

    /**
     * Adds the inflated layout as a full-size child, then looks up the views inside it. If the
     * layout lacks the action container, addActionIcon and addActionText do nothing.
     */
    private void inflateLayout(int layoutRes) {

        addView(LayoutInflater.from(getContext()).inflate(layoutRes, null), new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        navigationView = findViewById(R.id.navigationView);
        workIconView = findViewById(R.id.workIcon);
        authorNameDes = findViewById(R.id.authorNameDes);
        actionLayout = findViewById(R.id.actionLayout);
        workName = findViewById(R.id.workName);
        titleDes = findViewById(R.id.title);
    }

    /**
     * 添加一个操作图标
     *
     * @param icon           图标资源
     * @param word           图标上的文字
     * @param tag            标签
     * @param actionListener 点击事件
     */
    public void addActionIcon(@DrawableRes int icon, CharSequence word, String tag, View.OnClickListener actionListener) {
        if (actionLayout != null) {

            if (actionLayout.getChildCount() > 0) {
                for (int i = 0; i < actionLayout.getChildCount(); i++) {
                    View child = actionLayout.getChildAt(i);
                    // Children with a null tag are skipped; a
                    // tag that is already present makes the call a no-op, so each icon tag appears
                    // once.
                    if (child.getTag() != null && child.getTag().equals(tag)) {
                        return;
                    }
                }
            }
            // Icons are 20dp square with a 15dp start margin. The word lies over the icon and takes
            // no tap; the tag and the listener go on the layout holding both.
            FrameLayout actionView = new FrameLayout(getContext());
            FrameLayout.LayoutParams ip = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            ip.setMarginStart(ScreenUtils.dp2px(15));
            actionView.setLayoutParams(ip);
            actionView.setTag(tag);
            actionView.setOnClickListener(actionListener);
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(icon);
            actionView.addView(imageView, new FrameLayout.LayoutParams(ScreenUtils.dp2px(20), ScreenUtils.dp2px(20)));
            // The word takes its look from the IconWord style and is centred over the 20dp icon.
            TextView wordView = new TextView(getContext(), null, 0, R.style.IconWord);
            wordView.setText(word);
            actionView.addView(wordView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            actionLayout.addView(actionView);
        }
    }


    /**
     * Unlike addActionIcon, this makes no duplicate-tag check, so the same tag can be added twice
     * and findActionView then returns the first. Returns the new view, or null when there is no
     * action container.
     */
    public TextView addActionText(CharSequence text, String tag, OnClickListener actionListener) {
        if (actionLayout != null) {
            TextView actionTextView = new TextView(getContext());
            actionTextView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            actionTextView.setTag(tag);
            actionTextView.setOnClickListener(actionListener);
            actionTextView.setText(text);

            if (actionTextAppearance != null) {
                TextViewCompat.setTextAppearance(actionTextView, actionTextAppearance);
            }
            actionLayout.addView(actionTextView);
            return actionTextView;
        }
        return null;
    }

    /**
     * Scales by the system display density, not this view's context. Example: density 2.75 and
     * 15dp give 41.25 + 0.5 = 41.75, truncated to 41; the added 0.5 rounds half up for positive
     * values.
     */
    public int dp2px(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Returns the first child of the action container whose tag equals the given one, or null for
     * a null tag or no match.
     */
    public View findActionView(Object tag) {
        if (tag == null) {
            return null;
        }
        for (int i = 0; i < actionLayout.getChildCount(); i++) {
            View chirld = actionLayout.getChildAt(i);
            if (tag.equals(chirld.getTag())) {
                return chirld;
            }
        }
        return null;
    }

    public TextView getAuthorNameDes() {
        return authorNameDes;
    }

    public ImageView getNavigationView() {
        return navigationView;
    }

    public TextView getTitleDes() {
        return titleDes;
    }

    public ImageView getWorkIconView() {
        return workIconView;
    }

    /**
     * Sets the action to GONE so it takes no space; unknown tags are ignored.
     */
    public void hideAction(String tag) {
        View view = findActionView(tag);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * A plain view gets the visibility directly and nothing above it changes. A ViewGroup changes
     * only when none of its children is VISIBLE, and then the same check runs on its parent.
     * Example: children GONE and GONE hide the group and test its parent; GONE and VISIBLE stop at
     * the second child and leave the group as it is. A group with no children is left alone, and a
     * null parent ends the walk.
     */
    public void setViewVisibility(View view, int visibility) {
        if (view == null) {
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childView = viewGroup.getChildAt(i);
                if (childView.getVisibility() == View.VISIBLE) {
                    break;
                }
                if (i == viewGroup.getChildCount() - 1) {
                    viewGroup.setVisibility(visibility);
                    setViewVisibility((ViewGroup) viewGroup.getParent(), visibility);
                }
            }
        } else {
            view.setVisibility(visibility);
        }
    }

    /**
     * Inverse of dp2px with the same rounding: 41px at density 2.75 gives 14.9 + 0.5, truncated to
     * 15.
     */
    public int px2dp(float pxValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Detaches the first action with the tag from the container, whereas hideAction keeps it
     * there.
     */
    public void removeAction(String tag) {
        View view = findActionView(tag);
        if (view != null) {
            actionLayout.removeView(view);
        }
    }

    /**
     * A null drawable hides the view according to showMode through setViewVisibility; otherwise
     * the drawable is set and the view is shown.
     */
    public void setIcon(ImageView imageView, Drawable drawable, int showMode) {
        if (imageView == null) {
            return;
        }
        if (drawable == null) {
            setViewVisibility(imageView, showMode);
            return;
        }

        imageView.setImageDrawable(drawable);
        showView(imageView);
    }

    public void setTextOrHide(TextView textView, CharSequence text, int showMode) {
        setTextWithListener(textView, text, showMode, null);
    }

    /**
     * A null text keeps the old text and listener and only hides the view. A non-null text always
     * replaces the listener, so setTextOrHide and setWorkName, which pass null, clear any earlier
     * one.
     */
    public void setTextWithListener(TextView textView, CharSequence text, int showMode, OnClickListener clickListener) {
        if (textView == null) {
            return;
        }
        if (text == null) {
            setViewVisibility(textView, showMode);
            return;
        }
        textView.setText(text);
        textView.setOnClickListener(clickListener);
        showView(textView);
    }

    public void setWorkNameWithListener(CharSequence text, OnClickListener clickListener) {
        setTextWithListener(workName, text, View.GONE, clickListener);
    }

    public void showAction(String tag) {
        View view = findActionView(tag);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing for a view without a parent. A plain view is made VISIBLE without touching its
     * parents. A hidden ViewGroup is made VISIBLE and the walk continues to its parent, while an
     * already visible group ends the walk.
     */
    public void showView(View view) {
        if (view.getParent() == null) {
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            if (viewGroup.getVisibility() != View.VISIBLE) {
                viewGroup.setVisibility(View.VISIBLE);
                showView((ViewGroup) viewGroup.getParent());
            }
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置作者姓名描述
     * */
    public void setAuthorNameDes(CharSequence authorNameDes) {
        setTextOrHide(this.authorNameDes, authorNameDes, View.GONE);
    }

    public void setAuthorNameDesAppearance(@StyleRes int authorNameTextAppearance) {
        TextViewCompat.setTextAppearance(authorNameDes, authorNameTextAppearance);
    }

    /**
     * Wraps the colour in a single-state list, so it applies in every state.
     */
    public void setAuthorNameDesColor(@ColorInt int color) {
        setAuthorNameDesColor(ColorStateList.valueOf(color));
    }

    public void setAuthorNameDesColor(@NonNull ColorStateList color) {
        this.authorNameDes.setTextColor(color);
    }

    /**
     * Takes pixels, matching the value getDimension returns in applyAttributes, so no second
     * scaling happens.
     */
    public void setAuthorNameDesSize(float size) {
        authorNameDes.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setNavigationDrawable(Drawable icon) {
        setIcon(navigationView, icon, View.GONE);
    }

    /**
     * Resource id 0 is treated as no icon and hides the navigation view.
     */
    public void setNavigationIcon(@DrawableRes int res) {
        Drawable icon = res == 0 ? null : ContextCompat.getDrawable(getContext(), res);
        setIcon(navigationView, icon, View.GONE);
    }

    public void setTitleAppearance(@StyleRes int titleTextAppearance) {
        TextViewCompat.setTextAppearance(titleDes, titleTextAppearance);
    }


    public void setTitleDes(CharSequence title) {
        setTextOrHide(titleDes, title, View.GONE);
    }

    public void setWorkIconDrawable(Drawable icon) {
        setIcon(workIconView, icon, View.GONE);
    }

    /**
     * As with setNavigationIcon, id 0 hides the work icon view.
     */
    public void setWorkIconIcon(@DrawableRes int res) {
        Drawable icon = res == 0 ? null : ContextCompat.getDrawable(getContext(), res);
        setIcon(workIconView, icon, View.GONE);
    }

    public void setWorkNamCAppearance(@StyleRes int workNameTextAppearance) {
        TextViewCompat.setTextAppearance(workName, workNameTextAppearance);
    }

    public void setWorkNamColor(@ColorInt int color) {
        setWorkNamColor(ColorStateList.valueOf(color));
    }

    public void setWorkNamColor(@NonNull ColorStateList color) {
        this.workName.setTextColor(color);
    }

    public void setWorkNamSize(float size) {
        workName.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * Passes a null listener, so a non-null text removes any listener set by
     * setWorkNameWithListener.
     */
    public void setWorkName(CharSequence workName) {
        setWorkNameWithListener(workName, null);
    }
}
