/*
 * Picks a player for an ad by its type and relays the outcome to the caller. show wraps the
 * callback in an AdPlayListener that logs each event and forwards it when the callback is not
 * null. It then plays localPath into container with a new VideoAdPlayer for type 1 or a new
 * PictureAdPlayer for type 0. The single shared instance comes from getInstance through a holder
 * class.
 */
package com.dravavio.advertising.show;

import android.view.ViewGroup;

import com.dravavio.tool.utils.LogUtils2;

public class AdShowManager {
  private static final String TAG = "AdvertisingShowManager";

  public interface ShowCallback {
    void onError(int code, String msg);
    void onComplete();
  }

  public static class ShowManagerHolder {
    private static final AdShowManager INSTANCE = new AdShowManager();

    private ShowManagerHolder() {
    }

    public static AdShowManager getInstance() {
      return INSTANCE;
    }
  }

  public static AdShowManager getInstance() {
    return ShowManagerHolder.getInstance();
  }

  public void show(int type, String localPath, ViewGroup container, ShowCallback callback) {
    LogUtils2.F(TAG, "showAD");
    AdPlayListener listener = new AdPlayListener() {
   
      @Override
      public void onError(int code, String msg) {
        LogUtils2.F(TAG, "onPlayError");
        if (callback != null) {
          callback.onError(code, msg);
        }
      }
   
      @Override
      public void onComplete() {
        LogUtils2.F(TAG, "onPlayComplete");
        if (callback != null) {
          callback.onComplete();
        }
      }
    };
    switch (type) {
      case 1: // 视频
        VideoAdPlayer player = new VideoAdPlayer();
        player.play(localPath, container, listener);
        break;
      case 0: // 图片
        PictureAdPlayer pictureAdPlayer = new PictureAdPlayer();
        pictureAdPlayer.play(localPath, container, listener);
        break;
      // Any other type shows nothing, and the callback is never called.
      default:
        
        break;
    }
  }
}
