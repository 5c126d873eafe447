/*
 * Plays a video from a local file or another source onto a TextureView through a MediaPlayer.
 * setTextureView must come before play. play records the path and starts a PlaybackThread at once
 * if the surface exists; otherwise the surface-available callback starts one. The thread reuses or
 * creates the MediaPlayer, applies the stored looping and volume, prepares asynchronously and
 * starts on prepared. It reports completion or setup exceptions to the listener. stop hides the
 * view and releases the player.
 */
package com.dravavio.advertising.show.video;

import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.dravavio.tool.utils.LogUtils2;

import java.io.File;

public class VideoPlayer implements VideoPlayback {
   private static final String TAG = "VideoPlayer";
   private MediaPlayer mediaPlayer;
   private String dataSource;
   private TextureView textureView;
   private boolean looping;
   /**
    * Starts at 0 and is applied by every playback thread, so playback is silent unless setVolume2
    * sets a positive value first.
    */
   private int volume;
   private VideoPlayerListener listener;
   
   
   public static class VideoPlayerHolder {
      private static final VideoPlayer INSTANCE = new VideoPlayer();
      
      private VideoPlayerHolder() {
      }
      
      public static VideoPlayer getInstance() {
         return INSTANCE;
      }
   }
   
   public static VideoPlayer getInstance() {
      return VideoPlayerHolder.getInstance();
   }
   
   @Override
   public void setLooping2(boolean isLoop) {
      this.looping = isLoop;
   }
   
   @Override
   public void play(String path){
      LogUtils2.F(TAG, "play");
      // A path equal to the current dataSource returns without starting a thread; path must not be
      // null, because equals is called on it.
      if (path.equals(dataSource)) {
         return;
      }
      this.dataSource = path;
      // When the surface is not ready yet, onSurfaceTextureAvailable starts the thread later
      // instead.
      if (textureView.isAvailable()) {
         new PlaybackThread().start();
      }
      textureView.setVisibility(View.VISIBLE);
   }
   
   @Override
   public void setVolume2(int volume) {
      this.volume = volume;
      if (mediaPlayer != null) {
         mediaPlayer.setVolume(volume, volume);
      }
   }
   
   public void setTextureView(TextureView textureView) {
      this.textureView = textureView;
      this.textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
         @Override
         public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // If play has not stored a path yet, the thread returns at its empty-path check.
            new PlaybackThread().start();
         }
   
         @Override
         public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
      
         }
   
         @Override
         public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            return false;
         }
   
         @Override
         public void onSurfaceTextureUpdated(SurfaceTexture surface) {
      
         }
      });
   }
   
   public void setListener(VideoPlayerListener listener) {
      this.listener = listener;
   }
   
   @Override
   public void stop() {
      // Hides the view, then stops and releases the player.
      this.textureView.setVisibility(View.GONE);
      // isPlaying guards the stop call; release runs in any state, and nulling the field makes the
      // next run create a new MediaPlayer.
      if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
         this.mediaPlayer.stop();
      }
      if (this.mediaPlayer != null) {
         this.mediaPlayer.release();
         this.mediaPlayer = null;
      }
   }
   
   public class PlaybackThread extends Thread {
      private PlaybackThread() {
      }

      @Override
      public void run() {
         try{
            LogUtils2.F(TAG, "PlayerVideo");
            if (TextUtils.isEmpty(dataSource)) {
               return;
            }
            File videoFile = new File(dataSource);
            if (mediaPlayer == null) {
               mediaPlayer = new MediaPlayer();
            }
            // reset puts a reused player back in the idle state, where setDataSource is allowed
            // again.
            mediaPlayer.reset();
            // An existing file is opened by its absolute path; otherwise the string goes to
            // MediaPlayer unchanged, for example as a URL.
            if (videoFile.exists()) {
               mediaPlayer.setDataSource(videoFile.getAbsolutePath());
            } else {
               mediaPlayer.setDataSource(dataSource);
            }
            Surface surface = new Surface(textureView.getSurfaceTexture());
            mediaPlayer.setSurface(surface);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setLooping(looping);
            mediaPlayer.setVolume(volume, volume);
            // prepareAsync returns at once, and this callback starts playback once preparation
            // finishes.
            mediaPlayer.setOnPreparedListener(mediaPlayer -> mediaPlayer.start());
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
               @Override
               public void onCompletion(MediaPlayer mediaPlayer) {
                  surface.release();
                  if (listener != null) {
                     listener.onCompletion();
                  }
               }
            });
            mediaPlayer.prepareAsync();
         } catch (Exception e) {
            e.printStackTrace();
            // Only exceptions thrown during setup reach the listener, as code -1 with the
            // exception message.
            if (listener != null) {
               listener.onError(-1, e.getMessage());
            }
         }
      }
   }
   
   public interface VideoPlayerListener {
      void onError(int code, String msg);
      void onCompletion();
   }
}
