package com.dravavio.advertising.show;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dravavio.tool.imageloader.ImageLoader;
import com.dravavio.tool.utils.LogUtils2;

/**
 * Shows an image ad by filling the container with a new ImageView.
 */
public class PictureAdPlayer {
   private static final String TAG = "ADPicture";
   
   /**
    * The listener is never called, so callers get neither error nor completion for pictures.
    */
   public void play(String path, ViewGroup container, AdPlayListener listener) {
      LogUtils2.F(TAG, "play");
      Context context = container.getContext();
      ImageView imageView = new ImageView(context);
      imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      // Views are only added, never removed; calling play again stacks another ImageView on top.
      container.addView(imageView);
      ImageLoader.loadUrl(context, path, imageView);
   }
}
