/*
 * A process-wide singleton that runs ad flows as steps. showAd numbers each request and fills an
 * AdInfo with that number, the caller's type value and the picture URL from ConfigRegistry. It
 * then dispatches the AdInfo to the show step, which hands the URL and container to AdShowManager.
 * Completion reaches the listener only if no newer showAd has started since. Errors are forwarded
 * in all cases.
 */
package com.dravavio.advertising;

import android.view.ViewGroup;

import com.dravavio.advertising.bean.AdInfo;
import com.dravavio.advertising.data.AdLoader;
import com.dravavio.advertising.show.AdShowManager;
import com.dravavio.registry.ConfigRegistry;
import com.dravavio.tool.utils.LogUtils2;

public class AdvertisingFlowManager {

    public final static String TAG = "AdvertisingFlowManager";
    /** ConfigRegistry key of the picture the flow shows. */
    public static final String PICTURE_URL_KEY = "/Advertising/PictureUrl";
    /**
     * In the holder idiom, the instance is created when InstanceHolder is first loaded, which the
     * JVM does once and thread-safely.
     */
    public static class InstanceHolder{
        private final static AdvertisingFlowManager instance = new AdvertisingFlowManager();
        private InstanceHolder(){}
        public static AdvertisingFlowManager getInstance(){
            return instance;
        }
    }

    public static AdvertisingFlowManager getInstance(){
        return InstanceHolder.getInstance();
    }

    /**
     * Counts showAd calls. Each AdInfo carries the count from its start in its type field, so
     * callbacks can tell whether they belong to the latest request.
     */
    private int requestCounter;

    public void release(){

    }

    public enum AdFlowStep{
        REQUEST_AD_DATA,
        SHOW_AD_CONTENT,
        DIS_AD_FLOOR
    }

    /**
     * Routes a step to its handler. The shown showAd dispatches only SHOW_AD_CONTENT.
     */
    private void dispatchStep(AdFlowStep step,final AdInfo info, final ViewGroup viewContainer, AdFlowListener listener){
        switch (step){
            case REQUEST_AD_DATA:
                requestAdData(info, viewContainer, listener);
                break;
            case SHOW_AD_CONTENT:
                showAdContent(info, viewContainer, listener);
                break;
            case DIS_AD_FLOOR:
                displayAdFloor(info, viewContainer, listener);
                break;
            default:
                break;
        }
    }
    /**
     * Loads ad data using the info's width and the container. A failure is forwarded to the
     * listener when one is given.
     */
    private void requestAdData(AdInfo info, ViewGroup viewContainer, AdFlowListener listener){
        AdLoader adLoader = new AdLoader();
        adLoader.loadAd(info.getWidth(), viewContainer, new AdLoader.AdLoadListener() {
            @Override
            public void onSuccess(String response) {
                if (requestCounter == info.getType()){
                }
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                if (listener != null){
                    listener.onFail(errorCode, errorMessage);
                }
            }
        });
    }

    private void showAdContent(AdInfo info, ViewGroup viewContainer, AdFlowListener listener){
        LogUtils2.logTag(TAG, "showAdContent");
        AdShowManager showManager = AdShowManager.getInstance();
        // Passes the info's height, which showAd sets to 0, along with the URL and the target
        // container.
        showManager.show(info.getHeight(), info.getUrl(), viewContainer, new AdShowManager.ShowCallback() {
            @Override
            public void onComplete() {
                // As for the ad data, only the latest request reports its completion.
                if (requestCounter == info.getType()){
                    if (listener != null){
                        listener.onComplete();
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                // Errors are not filtered by request number, so a request that has been superseded
                // can still report a failure.
                if (listener != null){
                    listener.onFail(code, message);
                }
            }
        });

    }
    private void displayAdFloor(AdInfo info, ViewGroup viewContainer, AdFlowListener listener){

    }


    public void showAd(int type, ViewGroup viewContainer, AdFlowListener listener){
        // Example: the third call sets requestCounter to 3 and stores 3 in the type field. If a
        // fourth call starts before the third completes, the third's onComplete sees 4 against 3
        // and is dropped.
        ++requestCounter;
        final AdInfo info = new AdInfo();
        info.setType(requestCounter);
        // The caller's type argument is kept in the width field, while the info's type field holds
        // the request number.
        info.setWidth(type);
        info.setHeight(0);
        // The URL is read on each call, so a changed registry value applies to the next showAd.
        info.setUrl(ConfigRegistry.getInstance().getString(PICTURE_URL_KEY));
        dispatchStep(AdFlowStep.SHOW_AD_CONTENT, info, viewContainer, listener);

    }
}
