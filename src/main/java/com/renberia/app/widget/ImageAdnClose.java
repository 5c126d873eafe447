/*
 * An image tile with a close icon, both taken from a fixed inflated layout that fills the frame. A
 * click on either image is forwarded to one ClickListener together with this view's tag. The
 * receiver therefore tells tiles apart by tag and the two icons apart by the clicked view.
 * setImage with a Bitmap shows the close icon, while setImage with a resource id and
 * setPlaceholderImage hide it.
 */
package com.renberia.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renberia.app.R;

public class ImageAdnClose extends FrameLayout {
    public ImageView upDownImage;
    public ImageView closeImage;
    public ClickListener clickListener;
    public ImageAdnClose(@NonNull Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {

        // Inflated with no parent and added as a MATCH_PARENT (-1) child.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.item_image_up, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -1);
        addView(rootView, layoutParams);
        upDownImage = (ImageView) findViewById(R.id.up_down_image);
        closeImage = (ImageView) findViewById(R.id.close_image);
        upDownImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // setClickListener must run before the first click, because the listener is called
                // without a null check.
                clickListener.onClick3(getTag(), view);
            }
        });

        closeImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onClick3(getTag(), view);
            }
        });

    }

    public void setPlaceholderImage(int placeholderImageResourceId) {
        upDownImage.setImageResource(placeholderImageResourceId);
        // A placeholder leaves nothing to remove, so the close icon is hidden.
        closeImage.setVisibility(GONE);
    }

    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    public void setImage(Bitmap bit) {
        upDownImage.setImageBitmap(bit);
        // The Bitmap variant is the only path here that makes the close icon visible.
        closeImage.setVisibility(VISIBLE);
    }

    public ImageAdnClose(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void setImage(int res) {
        upDownImage.setImageResource(res);
        closeImage.setVisibility(GONE);
    }

    /**
     * Receives this tile's tag and the clicked ImageView.
     */
    public interface ClickListener{
        void onClick3(Object object, View view);
    }
}
