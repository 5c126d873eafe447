/*
 * Plays a video ad by adding a full-size TextureView to the container and driving a new
 * VideoPlayer on it. The player's error and completion go to the AdPlayListener when one is given.
 * stop acts on the player from the latest play call and does nothing before the first one.
 */
package com.dravavio.advertising.show;

import android.view.TextureView;
import android.view.ViewGroup;

import com.dravavio.advertising.show.video.VideoPlayer;
import com.dravavio.tool.utils.LogUtils2;

public class VideoAdPlayer {
   private static final String TAG = "ADVideo";
   private VideoPlayer player;
   
   public void play(String path, ViewGroup container, AdPlayListener listener) {
      LogUtils2.F(TAG, "play");
      TextureView textureView = new TextureView(container.getContext());
      textureView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      container.addView(textureView);
      player = new VideoPlayer();
      // The view must be attached before play, because VideoPlayer.play checks whether its surface
      // is available.
      player.setTextureView(textureView);
      player.play(path);
      player.setListener(new VideoPlayer.VideoPlayerListener() {
         @Override
         public void onError(int code, String msg) {
            LogUtils2.F(TAG, "onPlayError");
            if (listener != null) {
               listener.onError(code, msg);
            }
         }
   
         @Override
         public void onCompletion() {
            LogUtils2.F(TAG, "播放完成");
            if (listener != null) {
               listener.onComplete();
            }
         }
      });
   }
   
   public void stop() {
      if (player != null) {
         player.stop();
      }
   }
}
