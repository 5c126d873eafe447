package com.dravavio.advertising.data;

import android.view.ViewGroup;

/**
 * Entry point for fetching or cancelling an ad; each call builds its own AdRequest.
 */
public class AdLoader {

   /**
    * The listener hears the ad server's reply or the failure, on the request's pool thread.
    */
   public void loadAd(int type, ViewGroup creativeArea, AdLoadListener listener) {
      AdRequest adRequest = new AdRequest();
      adRequest.request(type, creativeArea, listener);
   }
   
   public void cancelAd(String planId, AdLoadListener listener) {
      AdRequest adRequest = new AdRequest();
      adRequest.cancel();
   }
   
   /**
    * Callback pair for an ad load: raw JSON on success, a code and message on failure.
    */
   public interface AdLoadListener {
      void onSuccess(String json);
      void onFail(int errorCode, String errorMsg);
   }
}
