/*
 * A FrameLayout that inflates an info-stream ad card at screen width and fills it from an
 * AdMaterial. Every constructor runs init, which sets the layout params, inflates the layout and
 * looks up the card, title, description and image views; bindAd relies on those lookups. bindAd
 * sets the texts, loads the image, makes the title's parent open the jump URL on click, and posts
 * the render and exposure reports.
 */
package com.dravavio.ad.qiwuAd.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravavio.ad.R;
import com.dravavio.ad.qiwuAd.QiWuAdLoader;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.AdMaterial;
import com.dravavio.tool.imageloader.ImageLoader;
import com.dravavio.tool.utils.ScreenUtils;

public class QiWuExpress extends FrameLayout {
    public View cardView;
    public TextView titleView;
    public TextView descView;
    public ImageView imageView;
    /**
     * This is set only by the two-argument constructor. bindAd reports to its own listener
     * argument, not to this field.
     */
    public QiWuAdLoader.AdListener adListener;
    public QiWuExpress(@NonNull Context context) {
        super(context);
        init(context, null);
    }
    public int screenWidth;
    public int extraHeight;
    
    /**
     * The LinearLayout params are screen width by wrap-content. They are applied both to this view
     * and to the inflated child.
     */
    private void init(Context context, QiWuAdLoader.AdListener adListener) {
        this.adListener = adListener;
        screenWidth = ScreenUtils.getScreenWidth();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        setLayoutParams(params);
        // The layout is inflated with a null parent and then added, so the params are passed here
        // explicitly.
        addView(LayoutInflater.from(getContext()).inflate(R.layout.qiwu_ad_info_stream_express, null),params);

        cardView = findViewById(R.id.ad_card);
        titleView = findViewById(R.id.ad_title);
        descView = findViewById(R.id.ad_des);
        imageView = findViewById(R.id.media_image);
    }

    public QiWuExpress(@NonNull Context context, QiWuAdLoader.AdListener adListener) {
        super(context);
        init(context, adListener);
    }

    public QiWuExpress(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, null);
    }

    public void bindAd(Context context, AdMaterial material, QiWuAdLoader.AdListener listener) {
        // A null or empty title hides the view with GONE so it takes no space. Otherwise the view
        // is made visible again, which matters when the same view is bound twice.
        if (TextUtils.isEmpty(material.getTitle())) {
            titleView.setVisibility(GONE);
        }else {
            titleView.setVisibility(VISIBLE);
            titleView.setText(material.getTitle());
        }
        if (TextUtils.isEmpty(material.getDescription())) {
            descView.setVisibility(GONE);
        }else {
            descView.setVisibility(VISIBLE);
            descView.setText(material.getDescription());
        }

        ImageLoader.loadUrl(context, material.getMediaUrl(), imageView);
        ((ViewGroup)titleView.getParent()).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click opens the material's jump URL as an ACTION_VIEW intent from the given
                // context, then reports the click. Each bindAd replaces the listener set on the
                // title's parent.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(material.getJumpUrl()));
                context.startActivity(intent);
                listener.onADClicked();
            }
        });
        // Posting delays the reads of getWidth and getHeight until queued layout work has run,
        // because at bind time they may still be zero. Rendering is reported before exposure.
        descView.post(new Runnable() {
            @Override
            public void run() {
                listener.onRendered(QiWuExpress.this, getWidth(), getHeight());
                listener.onADExposure();
            }
        });
    }


}
