/*
 * Message dialog with an optional title, text, image, close button and check box. The views are
 * found by resource name in onCreate. Setters store the value in a field and, when the view
 * already exists, show it at once. onCreate then feeds the stored title, content and image back
 * through those same setters. This means values set before the dialog is created still appear once
 * the views exist.
 */
package com.dravavio.commondialog.dialog.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * 通用提示对话框
 */
public abstract class MessageDialog<T extends MessageDialog> extends BaseDialog<T> {
    /**
     * These views stay null until onCreate and may stay null afterwards if the style's layout
     * lacks the id, so every use checks them first.
     */
    public TextView titleView;
    public TextView contentView;
    public ImageView imageView;
    public View closeView;
    public CompoundButton checkedView;

    /**
     * These values are kept in fields so that settings made before onCreate can be applied to the
     * views later.
     */
    public CharSequence title;
    public CharSequence content;
    public Drawable image;

    public MessageDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * 获取内容
     * @return 内容
     */
    public CharSequence getContent() {
        return content;
    }

    /**
     * 获取图片
     * @return 获取图片
     */
    public Drawable getImage() {
        return image;
    }

    /**
     * 获取标题文字
     * @return 标题文字
     */
    public CharSequence getTitle() {
        return title;
    }

    /**
     * 获取选择框是否选中
     * @return 是否选中
     */
    public boolean isChecked() {
        // Returns false before onCreate, or when the layout has no checkedView.
        if (checkedView == null) {
            return false;
        }
        return checkedView.isChecked();
    }

    /**
     * 设置内容
     * @param content 内容
     * @return 当前对象，链式调用
     */
    public T setContentText(CharSequence content) {
        this.content = content;
        // The value is stored before the view is touched, so onCreate can apply it again once
        // contentView exists.
        setTextOrHide(contentView, content, View.GONE);
        return (T) this;
    }

    /**
     * use {@link #setImageRes(int)} instead.
     * @param imageRes 图片资源Id
     * @return this
     */
    @Deprecated
    public T setImageResLegacy(int imageRes) {
        return setImageRes(imageRes);
    }

    public T setImage(Drawable image) {
        this.image = image;
        setImageOrHide(imageView, image, View.GONE);
        return (T) this;
    }
    /**
     * 设置图片资源
     * @param imageRes 图片资源Id
     * @return 当前对象，链式调用
     */
    public T setImageRes(int imageRes) {
        // The drawable is loaded right away through the dialog's Context, so imageRes must be a
        // valid drawable id.
        this.image = getContext().getResources().getDrawable(imageRes);
        setImageOrHide(imageView, image, View.GONE);
        return (T) this;
    }

    /**
     * 设置标题
     * @param title 标题
     * @return 当前对象，链式调用
     */
    public T setTitleText(CharSequence title) {
        this.title = title;
        setTextOrHide(titleView, title,View.GONE);
        return (T) this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each lookup resolves an id by name in the app's package, so the dialog works with any
        // layout that uses these id names.
        titleView = (TextView) findView( getContext().getResources().getIdentifier("titleView", "id", getContext().getPackageName()));
        contentView = (TextView) findView( getContext().getResources().getIdentifier("contentView", "id", getContext().getPackageName()));
        imageView = (ImageView) findView( getContext().getResources().getIdentifier("imageView", "id", getContext().getPackageName()));
        closeView = findView( getContext().getResources().getIdentifier("closeView", "id", getContext().getPackageName()));
        checkedView = (CompoundButton) findView( getContext().getResources().getIdentifier("checkedView", "id", getContext().getPackageName()));


        if (titleView != null) {
            // LinkMovementMethod makes link spans in the text clickable, and a transparent
            // highlight hides the colour flash when a link is pressed.
            titleView.setMovementMethod(LinkMovementMethod.getInstance());
            titleView.setHighlightColor(Color.TRANSPARENT);
        }
        if (contentView != null) {
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            contentView.setHighlightColor(Color.TRANSPARENT);
        }

        // Applies values set before the views existed.
        setTitleText(title);
        setContentText(content);
        setImage(image);

        // Pressing the close view, if the layout has one, dismisses the dialog.
        setClickListener(closeView, new Callback() {
            @Override
            public void onClick(BaseDialog dialog) {
                MessageDialog.this.dismiss();
            }
        });
    }

}
