/*
 * Series version of BindBookRunnable. SeriesPayCallback.onSuccess posts it with a non-null
 * setting. It copies the work texts and cover from PayPageConfig into the PayDesDialog and may
 * override the duration labels. It then builds one price option for each entry of the order's
 * price map.
 */
package com.renberia.app.module.pay.fragment;

import android.text.TextUtils;

import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.PayPageConfig;
import com.dravavio.tool.imageloader.ImageLoader;
import com.renberia.app.R;

public class BindSeriesRunnable implements Runnable {
    public final SeriesPayCallback callback;
    public final PayPageConfig payConfig;

    public BindSeriesRunnable(SeriesPayCallback callback, PayPageConfig payConfig) {
        this.callback = callback;
        this.payConfig = payConfig;
    }

    @Override
    public void run() {
        PayDesDialog dialog = callback.dialog;
        PayDesDialog.getNameView(dialog).setText(payConfig.getPayPageSetting().getWork().getWorkname());
        PayDesDialog.getTitleView(dialog).setText(payConfig.getPayPageSetting().getWork().getTitle());
        PayDesDialog.getPayButton(dialog).setText(payConfig.getPayPageSetting().getWork().getButton());
        ImageLoader.loadPlaceholder(dialog.getContext(),
                payConfig.getPayPageSetting().getWork().getUrlImage(),
                R.mipmap.pic_story_default, PayDesDialog.getWorkImageView(dialog));
        PayDesDialog.getDescriptionView(dialog).setText(payConfig.getPayPageSetting().getWork().getDes());

        // Same guard as the book path: labels change only when key "0" has a non-empty value. It
        // must run before populatePrices so the new labels reach the option items.
        if (!TextUtils.isEmpty(payConfig.getPayPageSetting().getType().get("0"))) {
            PayDesDialog.setSingleLabel(dialog, payConfig.getPayPageSetting().getType().get("0"));
            PayDesDialog.setMonthLabel(dialog, payConfig.getPayPageSetting().getType().get("44640"));
            PayDesDialog.setYearLabel(dialog, payConfig.getPayPageSetting().getType().get("525600"));
            PayDesDialog.setLifetimeLabel(dialog, payConfig.getPayPageSetting().getType().get("5256000"));
        }

        // 绑定订单对应的价格 item
        dialog.populatePrices(callback.order);
    }
}
