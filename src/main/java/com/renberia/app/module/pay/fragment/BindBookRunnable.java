/*
 * Fills a PayDesDialog from a server PayPageConfig for a single work, on the UI thread. It copies
 * the work's name, title, button text, cover and description into the dialog's views and may
 * replace its four duration labels. It then binds the product's own price as the one option and
 * selects it. BookPayCallback.onSuccess posts it only after checking that the setting is non-null,
 * and the dialog and product are read through that callback's fields.
 */
package com.renberia.app.module.pay.fragment;

import android.text.TextUtils;

import com.dravavio.qiwuentity.StoryProduct;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.PayPageConfig;
import com.dravavio.tool.imageloader.ImageLoader;
import com.renberia.app.R;

public class BindBookRunnable implements Runnable {
    public final BookPayCallback callback;
    public final PayPageConfig payConfig;

    public BindBookRunnable(BookPayCallback callback, PayPageConfig payConfig) {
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

        // Labels change only when the "0" entry is non-empty. The other three keys are then copied
        // as they are, so a missing key sets that label to null. This must run before
        // bindItemForBook, which reads the labels when it picks the option text.
        if (!TextUtils.isEmpty(payConfig.getPayPageSetting().getType().get("0"))) {
            PayDesDialog.setSingleLabel(dialog, payConfig.getPayPageSetting().getType().get("0"));
            PayDesDialog.setMonthLabel(dialog, payConfig.getPayPageSetting().getType().get("44640"));
            PayDesDialog.setYearLabel(dialog, payConfig.getPayPageSetting().getType().get("525600"));
            PayDesDialog.setLifetimeLabel(dialog, payConfig.getPayPageSetting().getType().get("5256000"));
        }

        // 只显示一个永久有效的价格项
        StoryProduct product = callback.product;
        // The key "5256000" makes bindItemForBook pick lifetimeLabel, and a child is created first
        // if the layout has none at index 0. The price comes from the product, not from the
        // config.
        dialog.bindItemForBook(0, product, "5256000", product.getPrice());
        // Marks option 0 as chosen and clears every other existing child.
        dialog.selectOption(0);
    }
}
