/*
 * Shows a picture ad by adding a full-size ImageView to the container and loading path into it
 * through ImageLoader.
 */
package com.dravavio.advertising.show;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dravavio.tool.imageloader.DrawableCallback;
import com.dravavio.tool.imageloader.ImageLoader;
import com.dravavio.tool.utils.LogUtils2;

public class PictureAdPlayer {
   private static final String TAG = "ADPicture";
   
   /**
    * The listener hears onComplete once the picture has loaded, onError when it fails.
    */
   public void play(String path, ViewGroup container, AdPlayListener listener) {
      LogUtils2.F(TAG, "play");
      Context context = container.getContext();
      ImageView imageView = new ImageView(context);
      imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      // The view is added before loading starts, so it stays in the container, empty, when loading
      // fails.
      container.addView(imageView);
      ImageLoader.loadUrlWithCallback(context, path, new DrawableCallback() {
         @Override
         public void onDrawableReady(Drawable drawable) {
            // The drawable is set before onComplete, so the listener runs with the picture already
            // shown.
            imageView.setImageDrawable(drawable);
            listener.onComplete();
         }

         @Override
         public void onLoadFailed() {
            // Both outcomes call listener directly, so it must not be null; a failure reports code
            // -1 and a message ending in path.
            listener.onError(-1, "图片加载失败：" + path);
         }
      });
   }
}
