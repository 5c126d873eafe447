/*
 * A process-wide facade whose showAd and release pass straight through to the
 * AdvertisingFlowManager singleton.
 */
package com.dravavio.advertising;

import android.view.ViewGroup;

public class AdvertisingManager {

    public static class InstanceHolder{
        private final static AdvertisingManager instance = new AdvertisingManager();
        private InstanceHolder(){}
        public static AdvertisingManager getInstance(){
            return instance;
        }
    }

    public static AdvertisingManager getInstance(){
        return InstanceHolder.getInstance();
    }

    /**
     * Runs init, which is empty, once when the holder creates the instance.
     */
    private AdvertisingManager(){
        init();
    }

    private void init(){

    }

    /**
     *
     * @param viewContainer 渲染的目标容器
     */
    public void showAd(int type, ViewGroup viewContainer, AdFlowListener listener){
        // The type argument is forwarded unchanged, and AdvertisingFlowManager stores it as the ad
        // width.
        AdvertisingFlowManager.getInstance().showAd(type, viewContainer, listener);
    }

    public void release(){
        AdvertisingFlowManager.getInstance().release();
    }
}
